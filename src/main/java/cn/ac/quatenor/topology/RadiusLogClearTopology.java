/*
 * Entry point that wires the Kafka spout to RadiusCleanBolt and runs the result. main chooses the
 * mode from its arguments: either an in-process LocalCluster that runs for 600 seconds, or
 * submission to a cluster. buildTopology must be called before runLocally or runRemotely, because
 * those methods read the builder it creates. The shared Config is prepared in the constructor, and
 * each run method adds its own mode-specific settings.
 */
package cn.ac.quatenor.topology;

import cn.ac.quatenor.bolt.RadiusCleanBolt;
import cn.ac.quatenor.common.KnowledgeConfig;
import cn.ac.quatenor.spout.CustomizedKafkaSpout;

import org.apache.storm.Config;
import org.apache.storm.generated.AlreadyAliveException;
import org.apache.storm.generated.AuthorizationException;
import org.apache.storm.generated.InvalidTopologyException;
import org.apache.storm.topology.TopologyBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RadiusLogClearTopology {

    private static final Logger logger = LoggerFactory.getLogger(RadiusLogClearTopology.class);

    private final String topologyName;
    private final Config topologyConfig;
    /**
     * Assigned only by buildTopology and null before that call.
     */
    private TopologyBuilder builder;

    /**
     * In local mode the simple class name serves as the topology name.
     */
    public RadiusLogClearTopology() {
        this(RadiusLogClearTopology.class.getSimpleName());
    }

    public RadiusLogClearTopology(String topologyName) {
        this.topologyName = topologyName;
        topologyConfig = createTopologConfig();
    }

    private Config createTopologConfig() {
        Config conf = new Config();
        conf.setDebug(false);
        // Tuples not fully processed within 120 seconds time out. Each worker gets a 500 MB
        // maximum heap.
        conf.setMessageTimeoutSecs(120);
        conf.setTopologyWorkerMaxHeapSize(500);

        conf.setMaxSpoutPending(KnowledgeConfig.TOPOLOGY_CONFIG_MAX_SPOUT_PENDING);
        // Ackers are disabled only when the configured count is 0. Any other value leaves Storm's
        // default acker count in place.
        if (KnowledgeConfig.TOPOLOGY_NUM_ACKS == 0) {
            conf.setNumAckers(0);
        }
        return conf;
    }

    public void runLocally() throws Exception {
        // In local mode each component is capped at one task, whatever parallelism the
        // configuration asks for.
        topologyConfig.setMaxTaskParallelism(1);
        StormRunner.runTopologyLocally(builder, topologyName, topologyConfig, 600);
    }

    public void runRemotely() throws AlreadyAliveException, InvalidTopologyException, AuthorizationException {
        topologyConfig.setNumWorkers(KnowledgeConfig.TOPOLOGY_WORKERS);
        // Sets the executor receive buffer to 8 entries.
        topologyConfig.put(Config.TOPOLOGY_EXECUTOR_RECEIVE_BUFFER_SIZE, 8);
        StormRunner.runTopologyRemotely(builder, topologyName, topologyConfig);
    }

    //构建拓扑
    private void buildTopology() {
        builder = new TopologyBuilder();
        builder.setSpout("CustomizedKafkaSpout", new CustomizedKafkaSpout(), KnowledgeConfig.SPOUT_PARALLELISM);
        // localOrShuffleGrouping sends tuples to bolt tasks in the same worker when there are any,
        // and otherwise shuffles them across all bolt tasks.
        builder.setBolt("RadiusCleanBolt", new RadiusCleanBolt(), KnowledgeConfig.FORMAT_BOLT_PARALLELISM).localOrShuffleGrouping("CustomizedKafkaSpout");
    }


    public static void main(String[] args) throws Exception {

        RadiusLogClearTopology topology = null;
        boolean runLocally = true;
        // Remote mode needs at least two arguments with "remote" second, in any case, and takes
        // the topology name from the first. For example, "radius remote" submits a topology named
        // radius. A single argument, or any other second argument, gives local mode under the
        // default name.
        if (args.length >= 2 && "remote".equalsIgnoreCase(args[1])) {
            runLocally = false;
            topology = new RadiusLogClearTopology(args[0]);
        } else {
            topology = new RadiusLogClearTopology();
        }

        topology.buildTopology();
        if (runLocally) {
            logger.info("执行本地模式...");
            topology.runLocally();
        } else {
            logger.info("执行远程部署模式...");
            topology.runRemotely();
        }

    }
}
