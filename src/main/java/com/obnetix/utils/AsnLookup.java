/*
 * Returns the ASN text for an IPv4 or IPv6 address by reading two MaxMind-format databases, one
 * for each address family. A Builder holds either default mode or explicit file paths, and build
 * runs init. init replaces the static readers, so every instance uses whichever readers were
 * loaded last. asnLookup checks the address format, sends the address to the reader for its
 * family, and returns "N/A" when there is no match or the ASN is blank.
 */
package com.obnetix.utils;

import com.maxmind.db.CHMCache;
import com.maxmind.geoip2.exception.AddressNotFoundException;
import com.obnetix.domain.LocationResponse;

import java.io.File;
import java.net.InetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsnLookup {
    protected static final String UNKNOW = "N/A";
    private final Logger logger = LoggerFactory.getLogger(getClass());

    public static final String DEFAULT_IP_DATABASE_PATH = "dat";

    /**
     * These readers are static and shared by all instances. Each stays null until some init loads
     * it, so a lookup for a family whose reader was never loaded fails in getResponse with
     * IllegalArgumentException.
     */
    private static GalaxyDataBaseReader locationReaderV4;
    private static GalaxyDataBaseReader locationReaderV6;

    /**
     * In default mode the ./dat folder under the working directory is tried first, then /dat on
     * the classpath. Otherwise only non-null paths replace a reader. Any failure is logged and
     * thrown as IllegalArgumentException, so build() fails, and a failure on the v4 file also skips
     * v6.
     */
    synchronized void init(Builder builder) {
        try {
            if (builder.isDefalultDB) {
                /**
                 * 加载默认ip地址库
                 */
                File dbV4File = new File(System.getProperty("user.dir") + File.separator + DEFAULT_IP_DATABASE_PATH + File.separator + "asn_v4.mmdb");
                if (!dbV4File.exists()) {
                    // A classpath resource packed in a jar is read from a temporary copy. A
                    // missing resource makes getResource return null, and the catch below handles
                    // that.
                    dbV4File = GalaxyDataBaseReader.resourceFile(IpLookup.class.getResource("/dat/asn_v4.mmdb"));
                }
                File dbV6File = new File(System.getProperty("user.dir") + File.separator + DEFAULT_IP_DATABASE_PATH + File.separator + "asn_v6.mmdb");
                if (!dbV6File.exists()) {
                    dbV6File = GalaxyDataBaseReader.resourceFile(IpLookup.class.getResource("/dat/asn_v6.mmdb"));
                }
                // Each reader gets its own CHMCache of decoded records.
                locationReaderV4 = new GalaxyDataBaseReader.Builder(dbV4File).withCache(new CHMCache()).build();
                locationReaderV6 = new GalaxyDataBaseReader.Builder(dbV6File).withCache(new CHMCache()).build();
            } else {
                if (builder.databaseFileV4 != null)
                    locationReaderV4 = new GalaxyDataBaseReader.Builder(new File(builder.databaseFileV4)).withCache(new CHMCache()).build();
                if (builder.databaseFileV6 != null)
                    locationReaderV6 = new GalaxyDataBaseReader.Builder(new File(builder.databaseFileV6)).withCache(new CHMCache()).build();
            }
        } catch (Exception e) {
            logger.warn("Unknow mmdb dat file , please check your dat path!");
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The constructor is private, so build is the only way to create an instance, and every build
     * reloads the shared readers.
     */
    private AsnLookup(Builder builder) {
        init(builder);
    }

    public static final class Builder {
        String databaseFileV4;
        String databaseFileV6;
        boolean isDefalultDB;

        /**
         * When isDefalultDB is true, init ignores any paths set through loadDataFileV4 or
         * loadDataFileV6.
         */
        public Builder(boolean isDefalultDB) {
            this.isDefalultDB = isDefalultDB;
        }

        public Builder loadDataFileV4(String databaseFileV4) {
            this.databaseFileV4 = databaseFileV4;
            return this;
        }

        public Builder loadDataFileV6(String databaseFileV6) {
            this.databaseFileV6 = databaseFileV6;
            return this;
        }

        public AsnLookup build() {
            return new AsnLookup(this);
        }
    }

    /**
     * 获取ASN信息
     *
     * @param ip 待查询ip
     * @return text 格式
     */
    public String asnLookup(String ip) {
        String result = UNKNOW;
        LocationResponse response = getResponse(ip);
        // getResponse returns null for an address with no database entry, and that case falls
        // through to "N/A".
        if (StringUtil.isNotEmpty(response)) {
            result = StringUtil.isNotBlank(response.getAsn()) ? response.getAsn() : UNKNOW;
        }
        return result;
    }

    private LocationResponse getResponse(String ip) {
        LocationResponse response = null;
        // A string that passes neither IPUtil check is rejected here, before
        // InetAddress.getByName, which would otherwise try to resolve it as a host name.
        if (!IPUtil.isIP(ip) && !IPUtil.isIPv6Address(ip)) {
            throw new IllegalArgumentException("unknown ip format :" + ip);
        }
        try {
            InetAddress ipAddress = InetAddress.getByName(ip);
            // The IPv4 check runs first, so any string accepted by IPUtil.isIP goes to the v4
            // reader.
            if (IPUtil.isIP(ip)) {
                response = locationReaderV4.location(ipAddress);
            } else if (IPUtil.isIPv6Address(ip)) {
                response = locationReaderV6.location(ipAddress);
            }
        } catch (AddressNotFoundException addressNotFoundException) {
            // A missing entry becomes a null response rather than an exception, so asnLookup
            // returns "N/A" for it.
            response = null;
        } catch (Exception e) {
            // Every other failure, including a reader that was never loaded, becomes an
            // IllegalArgumentException. The cause appears only in the message text and is not
            // chained.
            throw new IllegalArgumentException("ip address :" + ip + ", parser error " + e);
        }
        return response;
    }
}
