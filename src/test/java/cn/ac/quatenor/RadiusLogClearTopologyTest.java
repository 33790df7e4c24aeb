/*
 * Runs the topology's main with no arguments on a daemon thread, so it does not keep the JVM alive
 * after the test. Meanwhile the test thread checks through KafkaTopics that a Start and a Stop
 * record come out cleaned within 180 seconds.
 */
package cn.ac.quatenor;

import cn.ac.quatenor.topology.RadiusLogClearTopology;

import java.util.UUID;

import org.junit.Test;

public class RadiusLogClearTopologyTest {

    @Test
    public void localTopologyTurnsInputRecordsIntoKnowledgeJson() {
        Thread topology = new Thread(() -> {
            try {
                RadiusLogClearTopology.main(new String[0]);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        topology.setDaemon(true);
        topology.start();
        KafkaTopics.assertStartAndStopCleaned("local-" + UUID.randomUUID(), 180_000);
    }
}
