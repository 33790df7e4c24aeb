package cn.ac.quatenor;

import cn.ac.quatenor.topology.RadiusLogClearTopology;

import java.net.Socket;
import java.util.UUID;

import org.junit.Test;

/**
 * Submits the topology to the Storm stand-in that the build starts, with storm.jar set to the
 * built jar by the failsafe configuration.
 */
public class RadiusLogClearTopologyIT {

    @Test
    public void remoteTopologyTurnsInputRecordsIntoKnowledgeJson() throws Exception {
        for (int i = 0; ; i++) {
            try (Socket nimbus = new Socket("localhost", 6627)) {
                break;
            } catch (java.io.IOException e) {
                if (i == 120) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
        String run = "remote-" + UUID.randomUUID();
        RadiusLogClearTopology.main(new String[]{run, "remote"});
        KafkaTopics.assertStartAndStopCleaned(run, 240_000);
    }
}
