/*
 * Cleans raw RADIUS JSON messages. Only accounting requests whose status is start or stop are
 * kept, and each one is rewritten as a Knowledge JSON string and buffered. The buffer is sent
 * through LogToKafka and then cleared, either when it reaches BATCH_INSERT_NUM entries or when a
 * tick tuple arrives. The bolt emits nothing downstream.
 */
package cn.ac.quatenor.bolt;

import cn.ac.quatenor.bean.Knowledge;
import cn.ac.quatenor.common.KnowledgeConfig;
import cn.ac.quatenor.utils.LogToKafka;
import cn.ac.quatenor.utils.TupleUtils;

import com.alibaba.fastjson.JSONObject;
import com.obnetix.utils.StringUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.storm.Config;
import org.apache.storm.task.TopologyContext;
import org.apache.storm.topology.BasicOutputCollector;
import org.apache.storm.topology.OutputFieldsDeclarer;
import org.apache.storm.topology.base.BaseBasicBolt;
import org.apache.storm.tuple.Tuple;

public class RadiusCleanBolt extends BaseBasicBolt {
    private static final long serialVersionUID = -7099293750085572832L;
    /**
     * Pending serialized records. The list is created in prepare, so it is null until the executor
     * starts, and each bolt task has its own buffer.
     */
    private List<String> list;
    private LogToKafka logToKafka;
    private static Logger logger = Logger.getLogger(RadiusCleanBolt.class);

    @Override
    public void prepare(Map stormConf, TopologyContext context) {
        list = new LinkedList<>();
        logToKafka = LogToKafka.getInstance();
    }

    @Override
    public void execute(Tuple tuple, BasicOutputCollector basicOutputCollector) {

        try {
            // Tick tuples arrive every TOPOLOGY_TICK_TUPLE_FREQ_SECS, as requested in
            // getComponentConfiguration. They flush whatever is buffered, including a partial
            // batch or an empty list.
            if (TupleUtils.isTick(tuple)) {
                logToKafka.sendMessage(list);
                list.clear();
            } else {
                    String message = tuple.getString(0);
                    if (StringUtil.isNotBlank(message)) {
                        JSONObject jsonObject = JSONObject.parseObject(message);
                        // getInteger returns an Integer, so a message without this key fails on
                        // unboxing. The exception is caught below and the message is dropped.
                        int packetType = jsonObject.getInteger("radius_packet_type");
                        if(KnowledgeConfig.ACCOUNTING_REQUEST == packetType){
                            int statusType = jsonObject.getInteger("radius_acct_status_type");
                            if (KnowledgeConfig.START_BILLING == statusType || KnowledgeConfig.STOP_BILLING == statusType) {
                                Knowledge knowledge = new Knowledge();
                                knowledge.setFramed_ip(jsonObject.getString("radius_framed_ip"));
                                knowledge.setAccount(jsonObject.getString("radius_account"));
                                knowledge.setAcct_status_type(statusType);
                                if (jsonObject.containsKey("radius_event_timestamp")) {
                                    // The timestamp is read as an int and widened to long.
                                    knowledge.setEvent_timestamp(jsonObject.getInteger("radius_event_timestamp"));
                                }else {
                                    knowledge.setEvent_timestamp(System.currentTimeMillis()/1000);
                                }
                                list.add(JSONObject.toJSONString(knowledge));
                            }
                        }
                        // The size is checked after every non-blank message, kept or not. The list
                        // grows by at most one entry per message, so an exact equality test
                        // reaches the threshold. For example, with a value of 500 the 500th kept
                        // record triggers the send.
                        if (list.size() == KnowledgeConfig.BATCH_INSERT_NUM) {
                            logToKafka.sendMessage(list);
                            list.clear();
                        }
                    }
            }
        }catch (Exception e){
            // Parse and send errors are logged and the tuple is dropped. BaseBasicBolt still acks
            // it once execute returns. If sendMessage throws, the clear after it is skipped and
            // the buffer keeps its entries.
            logger.error("Radius日志解析异常",e);
        }
    }

    @Override
    public Map<String, Object> getComponentConfiguration() {
        Map<String, Object> conf = new HashMap<String, Object>(16);
        conf.put(Config.TOPOLOGY_TICK_TUPLE_FREQ_SECS, KnowledgeConfig.TOPOLOGY_TICK_TUPLE_FREQ_SECS);
        return conf;
    }

    /**
     * No output fields are declared, because this bolt ends the stream.
     */
    @Override
    public void declareOutputFields(OutputFieldsDeclarer outputFieldsDeclarer) {

    }
}
