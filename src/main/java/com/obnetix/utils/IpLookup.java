/*
 * Looks up country, province, city, coordinates, ASN and ISP for IPv4 and IPv6 address text
 * through four cached database readers in MaxMind format. The Builder collects either a flag for
 * the bundled databases or explicit file paths, and build() runs init, which opens the readers
 * into static fields. Because those fields are static, every instance uses the readers from the
 * most recent init. Each public lookup goes through getResponse, which validates the address,
 * picks the IPv4 or IPv6 reader from the location or ASN set, and turns an address missing from
 * the database into null. The lookups then build tab-separated text and use N/A for missing
 * values.
 */
package com.obnetix.utils;

import com.maxmind.db.CHMCache;
import com.maxmind.geoip2.exception.AddressNotFoundException;
import com.obnetix.domain.LocationResponse;

import java.io.File;
import java.net.InetAddress;

public final class IpLookup extends AbstractIpLookup {


    /**
     * Folder name used both under the working directory and at the classpath root when the bundled
     * databases are loaded.
     */
    public static final String DEFAULT_IP_DATABASE_PATH = "dat";

    /**
     * Static, so init on any instance replaces the readers that all instances use; a reader stays
     * null until some init builds it.
     */
    private static GalaxyDataBaseReader ipLocationReaderV4;
    private static GalaxyDataBaseReader ipLocationReaderV6;
    private static GalaxyDataBaseReader asnLocationReaderV4;
    private static GalaxyDataBaseReader asnLocationReaderV6;


    /**
     * A file that cannot be read is logged and thrown as IllegalArgumentException, so build() fails.
     * Readers built before the failure keep their new value.
     */
    synchronized void init(Builder builder) {

        try {
            // With the default flag all four files are loaded, and any paths given through the
            // load* setters are ignored.
            if (builder.isDefalultDB) {
                // v4位置库
                File dbV4File = new File(System.getProperty("user.dir") + File.separator + DEFAULT_IP_DATABASE_PATH + File.separator + "all_ip_info_v4.mmdb");
                // A file in the dat folder under the working directory wins; the copy bundled on
                // the classpath is used only when that file is absent, through
                // GalaxyDataBaseReader.resourceFile.
                if (!dbV4File.exists()) {
                    dbV4File = GalaxyDataBaseReader.resourceFile(IpLookup.class.getResource("/" + DEFAULT_IP_DATABASE_PATH + "/all_ip_info_v4.mmdb"));
                }
                // v6位置库
                File dbV6File = new File(System.getProperty("user.dir") + File.separator + DEFAULT_IP_DATABASE_PATH + File.separator + "all_ip_info_v6.mmdb");
                if (!dbV6File.exists()) {
                    dbV6File = GalaxyDataBaseReader.resourceFile(IpLookup.class.getResource("/" + DEFAULT_IP_DATABASE_PATH + "/all_ip_info_v6.mmdb"));
                }

                // v4ASN库
                File asnDbV4File = new File(System.getProperty("user.dir") + File.separator + DEFAULT_IP_DATABASE_PATH + File.separator + "asn_v4.mmdb");
                if (!asnDbV4File.exists()) {
                    asnDbV4File = GalaxyDataBaseReader.resourceFile(IpLookup.class.getResource("/" + DEFAULT_IP_DATABASE_PATH + "/asn_v4.mmdb"));
                }
                // v6ASN库
                File asnDbV6File = new File(System.getProperty("user.dir") + File.separator + DEFAULT_IP_DATABASE_PATH + File.separator + "asn_v6.mmdb");
                if (!asnDbV6File.exists()) {
                    asnDbV6File = GalaxyDataBaseReader.resourceFile(IpLookup.class.getResource("/" + DEFAULT_IP_DATABASE_PATH + "/asn_v6.mmdb"));
                }

                // Each reader gets its own CHMCache, the MaxMind library's concurrent in-memory
                // cache, so repeat reads of a record can be served from memory.
                ipLocationReaderV4 = new GalaxyDataBaseReader.Builder(dbV4File).withCache(new CHMCache()).build();
                ipLocationReaderV6 = new GalaxyDataBaseReader.Builder(dbV6File).withCache(new CHMCache()).build();
                asnLocationReaderV4 = new GalaxyDataBaseReader.Builder(asnDbV4File).withCache(new CHMCache()).build();
                asnLocationReaderV6 = new GalaxyDataBaseReader.Builder(asnDbV6File).withCache(new CHMCache()).build();


            } else {
                // Only the paths that were set are opened. A reader whose path was not given keeps
                // its earlier value, which may be null, and a lookup that reaches a null reader
                // fails in getResponse with IllegalArgumentException.
                if (builder.ipDatabaseFileV4 != null) {
                    ipLocationReaderV4 = new GalaxyDataBaseReader.Builder(new File(builder.ipDatabaseFileV4)).withCache(new CHMCache()).build();
                }
                if (builder.ipDatabaseFileV6 != null) {
                    ipLocationReaderV6 = new GalaxyDataBaseReader.Builder(new File(builder.ipDatabaseFileV6)).withCache(new CHMCache()).build();
                }
                if (builder.asnDatabaseFileV4 != null) {
                    asnLocationReaderV4 = new GalaxyDataBaseReader.Builder(new File(builder.asnDatabaseFileV4)).withCache(new CHMCache()).build();
                }
                if (builder.asnDatabaseFileV6 != null) {
                    asnLocationReaderV6 = new GalaxyDataBaseReader.Builder(new File(builder.asnDatabaseFileV6)).withCache(new CHMCache()).build();
                }
            }
        } catch (Exception e) {
            logger.warn("Unknow mmdb dat file , please check your dat path!");
            // The cause is kept inside the IllegalArgumentException, so the original file error
            // stays visible to the caller of build().
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The constructor is private, so instances come only from Builder.build(), and the databases
     * are open once it returns.
     */
    private IpLookup(Builder builder) {
        init(builder);
    }

    /**
     * Collects the database choice before construction; each setter returns the builder so calls
     * can be chained.
     */
    public static final class Builder {
        String ipDatabaseFileV4;
        String ipDatabaseFileV6;
        String asnDatabaseFileV4;
        String asnDatabaseFileV6;
        boolean isDefalultDB;


        /**
         * When isDefalultDB is true, init ignores the four load* paths.
         */
        public Builder(boolean isDefalultDB) {

            this.isDefalultDB = isDefalultDB;
        }

        public Builder loadDataFileV4(String ipDatabaseFileV4) {
            this.ipDatabaseFileV4 = ipDatabaseFileV4;
            return this;
        }

        public Builder loadDataFileV6(String ipDatabaseFileV6) {
            this.ipDatabaseFileV6 = ipDatabaseFileV6;
            return this;
        }

        public Builder loadAsnDataFileV4(String asnDatabaseFileV4) {
            this.asnDatabaseFileV4 = asnDatabaseFileV4;
            return this;
        }

        public Builder loadAsnDataFileV6(String asnDatabaseFileV6) {
            this.asnDatabaseFileV6 = asnDatabaseFileV6;
            return this;
        }

        /**
         * Each call creates a new instance and reloads the readers, replacing the shared static
         * ones.
         */
        public IpLookup build() {
            return new IpLookup(this);
        }
    }

    /**
     * 获取IP所在国家
     *
     * @param ip ip地址
     * @return 国家
     */
    @Override
    public String countryLookup(String ip) {
        // N/A comes back only when no record is found. A found record's country goes through
        // StringUtil.setDefaultIfEmpty with an empty default, so that path never produces N/A.
        String result = "N/A";
        LocationResponse response = getResponse(ip);
        if (StringUtil.isNotEmpty(response)) {
            result = StringUtil.setDefaultIfEmpty(response.getCountry(), "").toString();
        }
        return result;
    }

    /**
     * 获取IP所在城市、省份、国家，以制表符分隔，缺失项为N/A
     *
     * @param ip ip地址
     * @return 城市 省份 国家
     */
    @Override
    public String cityLookupDetail(String ip) {
        // The result always has three tab-separated fields, city, province and country, and each
        // blank field becomes N/A, for example N/A\tProvinceX\tCountryX. An address with no record
        // gives N/A three times.
        StringBuffer result = new StringBuffer(64);
        try {
            LocationResponse response = getResponse(ip);
            if (StringUtil.isNotEmpty(response)) {
                if (StringUtil.isBlank(response.getCity())) {
                    result.append("N/A").append("\t");
                } else {
                    result.append(response.getCity()).append("\t");
                }
                if (StringUtil.isBlank(response.getProvince())) {
                    result.append("N/A").append("\t");
                } else {
                    result.append(response.getProvince()).append("\t");
                }
                if (StringUtil.isBlank(response.getCountry())) {
                    result.append("N/A");
                } else {
                    result.append(response.getCountry());
                }
            } else {
                result.append("N/A").append("\t").append("N/A").append("\t").append("N/A");
            }
        } catch (Exception e) {
            // An IllegalArgumentException from getResponse is caught here as well and wrapped
            // again, with its text included in the new message.
            throw new IllegalArgumentException("ip address :" + ip + ", parser error " + e);
        }
        return result.toString();
    }

    /**
     * 获取IP所在省份，省份为空时返回城市
     *
     * @param ip ip地址
     * @return 省份或城市
     */
    @Override
    public String cityLookup(String ip) {
        String result = "N/A";
        LocationResponse response = getResponse(ip);
        if (StringUtil.isNotEmpty(response)) {
            // Province comes first; when it is blank, the city is returned as it is, even if that
            // is blank or null, so N/A appears only when no record is found.
            result = StringUtil.isNotBlank(response.getProvince()) ? response.getProvince() : response.getCity();
        }
        return result;
    }

    /**
     * 获取IP所在经纬度
     *
     * @param ip ip地址
     * @return 纬度在前，经度在后
     */
    @Override
    public String latLngLookup(String ip) {
        // Two tab-separated fields, latitude then longitude, and each becomes N/A when blank.
        StringBuilder result = new StringBuilder(64);
        try {
            LocationResponse response = getResponse(ip);
            if (StringUtil.isNotEmpty(response)) {
                if (StringUtil.isBlank(response.getLatitude())) {
                    result.append("N/A").append("\t");
                } else {
                    result.append(response.getLatitude()).append("\t");
                }
                if (StringUtil.isBlank(response.getLongitude())) {
                    result.append("N/A");
                } else {
                    result.append(response.getLongitude());
                }
            } else {
                result.append("N/A").append("\t").append("N/A");
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("ip address :" + ip + ", parser error " + e);
        }
        return result.toString();
    }

    /**
     * 获取IP所在城市及经纬度
     *
     * @param ip ip地址
     * @return cityLookup结果 + 经纬度 纬度在前，经度在后
     */
    @Override
    public String cityLatLngLookup(String ip) {
        StringBuilder result = new StringBuilder(64);
        try {
            // cityLookup runs its own getResponse, so this method queries the location database
            // twice for one address.
            result.append(cityLookup(ip)).append("\t");
            LocationResponse response = getResponse(ip);
            if (StringUtil.isNotEmpty(response)) {
                if (StringUtil.isBlank(response.getLatitude())) {
                    result.append("N/A").append("\t");
                } else {
                    result.append(response.getLatitude()).append("\t");
                }
                if (StringUtil.isBlank(response.getLongitude())) {
                    result.append("N/A");
                } else {
                    result.append(response.getLongitude());
                }
            } else {
                // With no record, the line is cityLookup's N/A followed by two more N/A fields.
                result.append("N/A").append("\t").append("N/A");
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("ip address :" + ip + ", parser error " + e);
        }
        return result.toString();
    }

    /**
     * 获取IP所在autonomous_system_number
     *
     * @param ip ip地址
     * @return autonomous_system_number
     */
    @Override
    public String asnLookup(String ip) {
        // Passing false reads the ASN from the location databases, not from the ASN databases;
        // asnLookup(ip, true) uses the ASN readers.
        return asnLookup(ip, false);
    }

    @Override
    public String asnLookup(String ip, boolean isAsnDB) {
        String result = "N/A";
        LocationResponse response = getResponse(ip, isAsnDB);
        if (StringUtil.isNotEmpty(response)) {
            // A record with a blank ASN is reported as N/A, the same as a missing record.
            result = StringUtil.isNotBlank(response.getAsn()) ? response.getAsn() : "N/A";
        }
        return result;
    }

    /**
     * 获取IP所在autonomous_system_number及ISP
     *
     * @param ip ip地址
     * @return ASN 与 ISP，以制表符分隔
     */
    @Override
    public String asnLookupDetail(String ip) {
        // As with asnLookup(ip), the location databases are queried here, not the ASN databases.
        return asnLookupDetail(ip, false);
    }

    /**
     * 获取IP所在autonomous_system_number及ISP
     *
     * @param ip ip地址
     * @return ASN 与 ISP，以制表符分隔
     */
    @Override
    public String asnLookupDetail(String ip, boolean isAsnDB) {
        String result = "N/A";
        LocationResponse response = getResponse(ip, isAsnDB);
        if (StringUtil.isNotEmpty(response)) {
            // A found record gives the ASN and ISP joined by a tab, each defaulting to N/A, for
            // example N/A\tIspX; no record gives a single N/A with no tab.
            result = StringUtil
                    .setDefaultIfEmpty(response.getAsn(), "N/A") + "\t"
                    + StringUtil.setDefaultIfEmpty(response.getIsp(), "N/A");
        }
        return result;
    }

    private LocationResponse getResponse(String ip, boolean isAsnDB) {
        LocationResponse response = null;
        // Text that neither IPUtil check accepts throws IllegalArgumentException, so malformed
        // input fails instead of returning N/A.
        if (IPUtil.isIP(ip) || IPUtil.isIPv6Address(ip)) {
            try {
                // InetAddress.getByName parses a literal IP address without a DNS query.
                InetAddress ipAddress = InetAddress.getByName(ip);
                if (isAsnDB) {
                    // The IPv4 check runs first, so text that both checks accept goes to the V4
                    // reader.
                    if (IPUtil.isIP(ip)) {
                        response = asnLocationReaderV4.location(ipAddress);
                    } else if (IPUtil.isIPv6Address(ip)) {
                        response = asnLocationReaderV6.location(ipAddress);
                    }
                } else {
                    if (IPUtil.isIP(ip)) {
                        response = ipLocationReaderV4.location(ipAddress);
                    } else if (IPUtil.isIPv6Address(ip)) {
                        response = ipLocationReaderV6.location(ipAddress);
                    }
                }
            } catch (AddressNotFoundException e) {
                // An address absent from the database yields null, and every lookup in this class
                // turns that null into N/A.
                response = null;
            } catch (Exception e) {
                // Other failures, including a reader that was never built, come back as
                // IllegalArgumentException carrying the address.
                throw new IllegalArgumentException("ip address :" + ip + ", parser error " + e);
            }
        } else {
            throw new IllegalArgumentException("unknown ip format :" + ip);
        }

        return response;
    }


    private LocationResponse getResponse(String ip) {
        // Uses the location databases, not the ASN databases.
        return getResponse(ip, false);
    }

}
