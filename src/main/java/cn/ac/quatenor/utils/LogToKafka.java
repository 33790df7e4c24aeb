/*
 * Sends lists of text messages as records to the Kafka topic named by
 * KnowledgeConfig.RESULTS_OUTPUT_TOPIC, through one process-wide producer created on first use.
 * getInstance builds the single instance under the class lock, and its constructor configures the
 * static producer before any send can happen. sendMessage queues each message with no key and then
 * flushes, so it returns only after every queued record has completed. A failed record is logged
 * from its callback and does not stop the others.
 */
package cn.ac.quatenor.utils;

import cn.ac.quatenor.common.KnowledgeConfig;

import java.util.List;
import java.util.Properties;

import org.apache.kafka.clients.producer.Callback;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.apache.log4j.Logger;

public class LogToKafka {
    private static Logger logger = Logger.getLogger(LogToKafka.class);
    private static Producer<String, String> kafkaProducer;
    private static LogToKafka logToKafka;

    private LogToKafka(){
        initKafkaProducer();
    }

    /**
     * The method is synchronized, so concurrent first calls still create only one instance and one
     * producer.
     */
    public static synchronized LogToKafka getInstance(){
        if (logToKafka==null){
            logToKafka = new LogToKafka();
        }
        return logToKafka;
    }

    public void sendMessage(List<String> list){
        int[] errorSum = {0};
        for (String message:list) {
            // send only queues the record. The callback runs later on the producer's I/O thread,
            // once the broker answers or the send fails.
            kafkaProducer.send(new ProducerRecord<String, String>(KnowledgeConfig.RESULTS_OUTPUT_TOPIC, message), new Callback() {
                @Override
                public void onCompletion(RecordMetadata metadata, Exception exception) {
                    if (exception != null) {
                        logger.error("写入" + KnowledgeConfig.RESULTS_OUTPUT_TOPIC + "出现异常", exception);
                        errorSum[0]++;
                    }
                }
            });
        }
        // flush blocks until every record queued by the loop has either been acknowledged or
        // failed.
        kafkaProducer.flush();
        logger.debug("Log sent to National Center successfully!!!!!");
    }

    private void initKafkaProducer() {
        Properties properties = new Properties();
        properties.put("bootstrap.servers", KnowledgeConfig.RESULTS_OUTPUT_SERVERS);
        properties.put("key.serializer", "org.apache.kafka.common.serialization.StringSerializer");
        properties.put("value.serializer", "org.apache.kafka.common.serialization.StringSerializer");
        // acks=1 waits only for the partition leader. linger.ms=2 lets a batch wait 2 ms to fill.
        // request.timeout.ms=30000 gives each request 30 s. batch.size=262144 is 256 KiB per
        // batch, and buffer.memory=33554432 is 32 MiB of send buffer in total.
        properties.put("acks", "1");
        properties.put("linger.ms", "2");
        properties.put("request.timeout.ms", 30000);
        properties.put("batch.size", 262144);
        properties.put("buffer.memory", 33554432);
        kafkaProducer = new KafkaProducer<>(properties);
    }

}
