/*
 * Stand-in for a Storm cluster, for submitting the topology in remote mode on this machine. It is
 * not a real cluster: storm-server's in-process LocalCluster with its Nimbus daemon, which takes
 * submissions on localhost:6627 and runs them in this JVM, with the project's classes on its
 * classpath. It runs until it is stopped.
 */
import org.apache.storm.LocalCluster;

public class StormStandIn {
    public static void main(String[] args) throws Exception {
        try (LocalCluster cluster = new LocalCluster.Builder().withNimbusDaemon().build()) {
            Thread.currentThread().join();
        }
    }
}
