/*
 * Holds every constant the topology uses. Fixed RADIUS codes sit beside settings that
 * KnowledgeConfigurations reads from property source 0. The static finals are evaluated once, when
 * the class is first initialized in each JVM, so changed properties only take effect after a
 * restart. The spout, the bolt and the topology builder all read their settings from here.
 */
package cn.ac.quatenor.common;

import cn.ac.quatenor.utils.KnowledgeConfigurations;

import java.io.Serializable;

public class KnowledgeConfig implements Serializable {

    private static final long serialVersionUID = -8326385159484059324L;

    public static final String SEGMENTATION = ",";

    /**
     * Matched against radius_packet_type. Messages with any other packet type are skipped.
     */
    public static final int ACCOUNTING_REQUEST = 4;

    /**
     * Matched against radius_acct_status_type. Only start and stop records are kept, and every
     * other status is discarded.
     */
    public static final int START_BILLING = 1;
    public static final int STOP_BILLING = 2;


    /**
     * These Kafka settings are passed to the spout's consumer.
     */
    public static final String BOOTSTRAP_SERVERS = KnowledgeConfigurations.getStringProperty(0, "bootstrap.servers");

    public static final Integer SPOUT_PARALLELISM = KnowledgeConfigurations.getIntProperty(0, "spout.parallelism");
    public static final String GROUP_ID = KnowledgeConfigurations.getStringProperty(0, "group.id");
    public static final String KAFKA_TOPIC = KnowledgeConfigurations.getStringProperty(0, "kafka.topic");
    public static final String AUTO_OFFSET_RESET = KnowledgeConfigurations.getStringProperty(0, "auto.offset.reset");

    /**
     * Where the cleaned records are meant to be written.
     */
    public static final String RESULTS_OUTPUT_SERVERS = KnowledgeConfigurations.getStringProperty(0, "results.output.servers");
    public static final String RESULTS_OUTPUT_TOPIC = KnowledgeConfigurations.getStringProperty(0, "results.output.topic");

    /**
     * Read by RadiusLogClearTopology when it sizes and configures the topology.
     */
    public static final Integer TOPOLOGY_CONFIG_MAX_SPOUT_PENDING = KnowledgeConfigurations.getIntProperty(0, "topology.config.max.spout.pending");
    public static final Integer TOPOLOGY_NUM_ACKS = KnowledgeConfigurations.getIntProperty(0, "topology.num.acks");
    public static final Integer TOPOLOGY_WORKERS = KnowledgeConfigurations.getIntProperty(0, "topology.workers");
    public static final Integer FORMAT_BOLT_PARALLELISM = KnowledgeConfigurations.getIntProperty(0, "format.bolt.parallelism");

    /**
     * Sets the interval between the ticks that flush the bolt's partial batches.
     */
    public static final Integer TOPOLOGY_TICK_TUPLE_FREQ_SECS = KnowledgeConfigurations.getIntProperty(0, "topology.tick.tuple.freq.secs");

    /**
     * The bolt sends a batch when its buffer reaches exactly this size.
     */
    public static final Integer BATCH_INSERT_NUM = KnowledgeConfigurations.getIntProperty(0, "batch.insert.num");

}
