/*
 * Drives the topology from outside through Kafka. record builds one raw RADIUS accounting line,
 * send writes lines to the input topic named in KnowledgeConfig, and results reads the output
 * topic back. results keeps only rows whose account starts with the run prefix, which skips rows
 * left by other runs. assertStartAndStopCleaned chains the three steps and compares the cleaned
 * JSON with the expected records.
 */
package cn.ac.quatenor;

import cn.ac.quatenor.common.KnowledgeConfig;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;

/**
 * Puts records in the input topic and reads the results topic of the broker the build started.
 */
public final class KafkaTopics {
    private KafkaTopics() {}

    /**
     * Only the packet type, status type and account vary. The framed IP and event timestamp are
     * fixed, which lets tests compare whole output records.
     */
    public static String record(String account, int packetType, int statusType) {
        return "{\"radius_packet_type\":" + packetType + ",\"radius_acct_status_type\":" + statusType
                + ",\"radius_account\":\"" + account + "\",\"radius_framed_ip\":\"10.1.2.3\",\"radius_event_timestamp\":1700000000}";
    }

    public static void send(String... records) {
        Properties props = new Properties();
        props.put("bootstrap.servers", KnowledgeConfig.BOOTSTRAP_SERVERS);
        props.put("key.serializer", "org.apache.kafka.common.serialization.StringSerializer");
        props.put("value.serializer", "org.apache.kafka.common.serialization.StringSerializer");
        // Closing the producer at the end of the try block waits for the records still buffered,
        // so they have been sent when send returns.
        try (KafkaProducer<String, String> producer = new KafkaProducer<>(props)) {
            for (String record : records) {
                producer.send(new ProducerRecord<>(KnowledgeConfig.KAFKA_TOPIC, record));
            }
        }
    }

    /**
     * Results whose account starts with prefix, in topic order, once count of them are read or
     * the time is up.
     */
    public static List<JSONObject> results(String prefix, int count, long millis) {
        Properties props = new Properties();
        props.put("bootstrap.servers", KnowledgeConfig.RESULTS_OUTPUT_SERVERS);
        // Each call gets a new random group that starts at the earliest offset. It therefore reads
        // the topic from the start and still sees results written before the consumer joined.
        props.put("group.id", UUID.randomUUID().toString());
        props.put("auto.offset.reset", "earliest");
        props.put("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
        props.put("value.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
        List<JSONObject> found = new ArrayList<>();
        long end = System.currentTimeMillis() + millis;
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(props)) {
            consumer.subscribe(List.of(KnowledgeConfig.RESULTS_OUTPUT_TOPIC));
            // Each poll waits at most 500 ms, so the loop can run past millis by about one poll.
            // It can also return more than count rows when a single poll brings several matches.
            while (found.size() < count && System.currentTimeMillis() < end) {
                for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofMillis(500))) {
                    JSONObject json = JSONObject.parseObject(record.value());
                    if (json.getString("account").startsWith(prefix)) {
                        found.add(json);
                    }
                }
            }
        }
        return found;
    }

    /**
     * The job of the topology: a Start and a Stop record put in the input topic come out of the
     * results topic as Knowledge JSON.
     */
    public static void assertStartAndStopCleaned(String run, long millis) {
        send(record(run + "-start", 4, 1), record(run + "-stop", 4, 2));
        List<JSONObject> results = results(run, 2, millis);
        org.junit.Assert.assertEquals(JSON.parseArray("[{\"account\":\"" + run + "-start\",\"acct_status_type\":1,\"event_timestamp\":1700000000,\"framed_ip\":\"10.1.2.3\"}, "
                + "{\"account\":\"" + run + "-stop\",\"acct_status_type\":2,\"event_timestamp\":1700000000,\"framed_ip\":\"10.1.2.3\"}]"), results);
    }
}
