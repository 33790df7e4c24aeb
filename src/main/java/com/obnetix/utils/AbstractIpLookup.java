package com.obnetix.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description: 获取Ip地址位置信息抽象类
 */
public abstract class AbstractIpLookup {
    /**
     * getClass() gives the runtime class, so log lines name the concrete lookup rather than this
     * base class.
     */
    protected final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Value subclasses can return when a lookup finds nothing. AsnLookup keeps its own constant
     * with the same value.
     */
    protected static final String UNKNOW = "N/A";

    /**
     * 返回国家信息
     *
     * @param ip 待查询ip地址
     * @return country 国家中文名称
     */
    public abstract String countryLookup(String ip);

    /**
     * 获取城市信息
     *
     * @param ip 待查询ip地址
     * @return city 城市中文名称
     */
    public abstract String cityLookupDetail(String ip);

    /**
     * 获取省级行政区信息
     *
     * @param ip 待查询ip地址
     * @return province 省级行政区中文名称
     */
    public abstract String cityLookup(String ip);

    /**
     * 获取经纬度信息
     *
     * @param ip 待查询ip地址
     *           Latitude  纬度
     *           Longitude 经度
     * @return ew | ns  格式
     */
    public abstract String latLngLookup(String ip);

    public abstract String cityLatLngLookup(String ip);

    /**
     * 获取ASN信息
     *
     * @param ip 待查询ip
     * @return String 格式
     */
    public abstract String asnLookup(String ip);

    public abstract String asnLookup(String ip, boolean isAsnDB);

    /**
     * 获取ASN信息
     *
     * @param ip 待查询ip
     * @return JSON 格式
     */
    public abstract String asnLookupDetail(String ip);

    public abstract String asnLookupDetail(String ip, boolean isAsnDB);
}
