/*
 * A Storm spout that reads the configured Kafka topic. Each spout task creates its own
 * KafkaConsumer in open and closes it in close. Every nextTuple call polls once and emits each
 * record's value as a one-field tuple. No message id is attached, so Storm neither tracks nor
 * replays these tuples, and offset handling is left to the consumer's defaults because no commit
 * settings are given.
 */
package cn.ac.quatenor.spout;

import cn.ac.quatenor.common.KnowledgeConfig;

import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.log4j.Logger;
import org.apache.storm.spout.SpoutOutputCollector;
import org.apache.storm.task.TopologyContext;
import org.apache.storm.topology.OutputFieldsDeclarer;
import org.apache.storm.topology.base.BaseRichSpout;
import org.apache.storm.tuple.Fields;
import org.apache.storm.tuple.Values;

public class CustomizedKafkaSpout extends BaseRichSpout {


    private static final long serialVersionUID = 2934528972182398950L;
    /**
     * Built in open, on the worker, rather than at construction. All tasks share GROUP_ID, so
     * Kafka splits the topic's partitions among them.
     */
    private KafkaConsumer<String, String> consumer;
    private SpoutOutputCollector collector = null;
    private TopologyContext context = null;

    private static final Logger logger = Logger.getLogger(CustomizedKafkaSpout.class);
    /**
     * Besides the configured servers, group and reset policy, the settings fix a 60-second session
     * timeout, at most 3000 records per poll, and 31457280 bytes (30 × 1024 × 1024) per partition
     * fetch.
     */
    private static Properties createConsumerConfig() {
        Properties props = new Properties();
        props.put("bootstrap.servers", KnowledgeConfig.BOOTSTRAP_SERVERS);
        props.put("group.id", KnowledgeConfig.GROUP_ID);
        props.put("auto.offset.reset", KnowledgeConfig.AUTO_OFFSET_RESET);
        props.put("session.timeout.ms", "60000");
        props.put("max.poll.records", 3000);
        props.put("max.partition.fetch.bytes", 31457280);
        props.put("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
        props.put("value.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
        return props;
    }
    @Override
    public void open(Map conf, TopologyContext context, SpoutOutputCollector collector) {
        this.collector = collector;
        this.context = context;
        Properties prop = createConsumerConfig();
        this.consumer = new KafkaConsumer<>(prop);
        this.consumer.subscribe(Arrays.asList(KnowledgeConfig.KAFKA_TOPIC));
    }

    @Override
    public void close() {
        consumer.close();
    }

    @Override
    public void nextTuple() {
        try {
            // The poll blocks the spout thread for up to 10 seconds when no data arrives, and
            // every call then sleeps a further 300 ms.
            ConsumerRecords<String, String> records = consumer.poll(10000L);
            Thread.sleep(300);
            for (ConsumerRecord<String, String> record : records) {
                collector.emit(new Values(record.value()));
            }

        } catch (Exception e) {

            // The error is only logged. The next nextTuple call polls again.
            logger.error("kfaka-spout 发送数据出现异常" + e);
            e.printStackTrace();
        }
    }

    @Override
    public void declareOutputFields(OutputFieldsDeclarer declarer) {
        // The single field is named "source". The bolt reads it by position 0.
        declarer.declare(new Fields("source"));
    }
}
