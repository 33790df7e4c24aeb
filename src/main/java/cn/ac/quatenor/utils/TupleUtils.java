package cn.ac.quatenor.utils;

import org.apache.storm.tuple.Tuple;

public final class TupleUtils {
    private TupleUtils() {}

    /**
     * True for the tick tuples Storm sends from the system component on the tick stream.
     */
    public static boolean isTick(Tuple tuple) {
        return org.apache.storm.utils.TupleUtils.isTick(tuple);
    }
}
