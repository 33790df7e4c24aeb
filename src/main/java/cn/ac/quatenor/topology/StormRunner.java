/*
 * Static helpers that run an already built topology. The local helper submits it to an in-process
 * LocalCluster, sleeps for the given number of seconds and shuts the cluster down. The remote
 * helper submits it through StormSubmitter.
 */
package cn.ac.quatenor.topology;

import org.apache.storm.Config;
import org.apache.storm.LocalCluster;
import org.apache.storm.StormSubmitter;
import org.apache.storm.generated.AlreadyAliveException;
import org.apache.storm.generated.AuthorizationException;
import org.apache.storm.generated.InvalidTopologyException;
import org.apache.storm.topology.TopologyBuilder;

public final class StormRunner {
  private static final int MILLS_IN_SEC = 1000;

  private StormRunner() {}

  public static void runTopologyLocally(TopologyBuilder builder, String topologyName, Config conf, int runtimeInSeconds) throws
      Exception {

    LocalCluster localCluster = new LocalCluster();
        localCluster.submitTopology(topologyName, conf, builder.createTopology());
        // The cast to long happens before the multiplication, so large values cannot overflow int.
        // For example, 600 seconds becomes 600000 ms. The caller's thread is blocked for the whole
        // run.
        Thread.sleep((long) runtimeInSeconds * MILLS_IN_SEC);
        localCluster.shutdown();

    }

  public static void runTopologyRemotely(TopologyBuilder builder, String topologyName, Config conf )
      throws AlreadyAliveException, InvalidTopologyException, AuthorizationException {

    // Submission fails with AlreadyAliveException when a topology with the same name is already
    // running.
    StormSubmitter.submitTopologyWithProgressBar(topologyName, conf, builder.createTopology());
  }
}
