/*
 * Calls RadiusCleanBolt directly, outside any topology: prepare first, then execute with hand-made
 * tuples. The tests check what reaches the results topic through KafkaTopics. Each test instance
 * has its own random run prefix, so rows from earlier runs are filtered out. The tests expect
 * records to be held until a full batch builds up or a tick tuple arrives.
 */
package cn.ac.quatenor;

import static cn.ac.quatenor.KafkaTopics.record;
import static cn.ac.quatenor.KafkaTopics.results;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.ac.quatenor.bolt.RadiusCleanBolt;
import cn.ac.quatenor.common.KnowledgeConfig;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.storm.Constants;
import org.apache.storm.Testing;
import org.apache.storm.testing.MkTupleParam;
import org.apache.storm.tuple.Values;
import org.junit.Before;
import org.junit.Test;

public class RadiusCleanBoltTest {
    private final String run = UUID.randomUUID().toString();
    private final RadiusCleanBolt bolt = new RadiusCleanBolt();

    @Before
    public void prepare() {
        bolt.prepare(new HashMap<>(), null);
    }

    private void execute(String message) {
        // No output collector is passed, so the test reads what the bolt produces from the results
        // topic.
        bolt.execute(Testing.testTuple(new Values(message)), null);
    }

    private void tick() {
        MkTupleParam param = new MkTupleParam();
        param.setComponent(Constants.SYSTEM_COMPONENT_ID);
        param.setStream(Constants.SYSTEM_TICK_STREAM_ID);
        // The tick tuple carries no values. Only its system component and tick stream ids mark it
        // as a tick.
        bolt.execute(Testing.testTuple(new Values(), param), null);
    }

    @Test
    public void keepsOnlyStartAndStopOfAccountingRequests() {
        // Of these six inputs, only the Start record (type 4, status 1) and the Stop record (type
        // 4, status 2) are expected out. The interim status 3, the packet type 5, the blank text
        // and the record with no packet type are all dropped.
        execute(record(run + "-start", 4, 1));
        execute(record(run + "-interim", 4, 3));
        execute(record(run + "-reply", 5, 1));
        execute(" ");
        execute("{\"radius_acct_status_type\":1,\"radius_account\":\"" + run + "-untyped\"}");
        execute(record(run + "-stop", 4, 2));
        tick();
        List<JSONObject> kept = results(run, 2, 60_000);
        assertEquals(2, kept.size());
        assertEquals(run + "-start", kept.get(0).getString("account"));
        assertEquals(run + "-stop", kept.get(1).getString("account"));
        assertEquals(2, kept.get(1).getIntValue("acct_status_type"));
        assertEquals(1700000000L, kept.get(1).getLongValue("event_timestamp"));
    }

    @Test
    public void takesTheCurrentTimeInSecondsWithoutAnEventTimestamp() {
        // The stamp is in seconds, not milliseconds. It must fall between the time read before the
        // record was sent and the time after the result arrived.
        long before = System.currentTimeMillis() / 1000;
        execute("{\"radius_packet_type\":4,\"radius_acct_status_type\":1,\"radius_account\":\"" + run + "\"}");
        tick();
        long stamp = results(run, 1, 60_000).get(0).getLongValue("event_timestamp");
        assertTrue(stamp >= before && stamp <= System.currentTimeMillis() / 1000);
    }

    @Test
    public void sendsAFullBatchAtOnceAndAPartialOneOnTheTick() {
        for (int i = 0; i < KnowledgeConfig.BATCH_INSERT_NUM; i++) {
            execute(record(run + "-full", 4, 1));
        }
        assertEquals((int) KnowledgeConfig.BATCH_INSERT_NUM, results(run + "-full", KnowledgeConfig.BATCH_INSERT_NUM, 60_000).size());
        execute(record(run + "-partial", 4, 2));
        // No result within three seconds shows that the single record is held until the tick.
        assertEquals(0, results(run + "-partial", 1, 3_000).size());
        tick();
        assertEquals(1, results(run + "-partial", 1, 60_000).size());
    }
}
