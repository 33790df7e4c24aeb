/*
 * Resolves IPv4 and IPv6 addresses to country, region or city, coordinates and AS organization,
 * using legacy GeoIP .dat files opened through LookupService. The Builder collects either the
 * default-directory flag or single file paths, and build() runs init, which stores six services in
 * static fields: every instance shares them, and a later build replaces them for all. Each lookup
 * uses the IPv4 service when IPUtil.isIP accepts the string and the v6 service when
 * IPUtil.isIPv6Address does. Any exception, including a NullPointerException from a service never
 * opened, becomes an IllegalArgumentException naming the address, and close() releases the shared
 * services.
 */
package com.obnetix.utils;

import com.maxmind.geoip.Country;
import com.maxmind.geoip.Location;
import com.maxmind.geoip.LookupService;
import com.maxmind.geoip.regionName;

import java.io.File;

public class IpLookupDat extends AbstractIpLookup {

    /**
     * Directory under the process working directory (user.dir) from which the default .dat files
     * are read.
     */
    public static final String DEFAULT_IP_DATABASE_PATH = "dat";
    /**
     * Captures the text between "AS" and the first following space, so against "AS64500 Example
     * Net" group 1 is "64500".
     */
    private static final String ASN_PATTERN = "AS(.*?) ";
    /**
     * Static, so shared by every instance; each stays null until init opens a file for it.
     */
    private static LookupService countryService;
    private static LookupService cityService;
    private static LookupService asnService;
    private static LookupService countryServicev6;
    private static LookupService cityServicev6;
    private static LookupService asnServicev6;


    /**
     * With the default flag set, all six fixed file names under user.dir/dat are opened and any
     * given paths are ignored. Otherwise only services whose path was given are opened, and the
     * rest keep whatever an earlier build set, or null. Every LookupService gets the same options
     * value 3.
     */
    synchronized void init(Builder builder) {
        // One try covers every open, so a failing file leaves the services listed after it
        // unassigned. The failure is logged and thrown as IllegalArgumentException, so build() fails.
        try {
            if (builder.isDefalultDB) {
                String datRootPath = System.getProperty("user.dir") + File.separator + DEFAULT_IP_DATABASE_PATH + File.separator;
                countryService = new LookupService(datRootPath + "GeoIP.dat", 3);
                cityService = new LookupService(datRootPath + "GeoLiteCity.dat", 3);
                asnService = new LookupService(datRootPath + "GeoIPASNum.dat", 3);
                countryServicev6 = new LookupService(datRootPath + "GeoIPv6.dat", 3);
                cityServicev6 = new LookupService(datRootPath + "GeoLiteCityv6.dat", 3);
                asnServicev6 = new LookupService(datRootPath + "GeoIPASNumv6.dat", 3);
            } else {
                if (builder.geoIPFile != null) {
                    countryService = new LookupService(builder.geoIPFile, 3);
                }
                if (builder.geoLiteCityFile != null) {
                    cityService = new LookupService(builder.geoLiteCityFile, 3);
                }
                if (builder.geoIPASNumFile != null) {
                    asnService = new LookupService(builder.geoIPASNumFile, 3);
                }
                if (builder.geoIPv6File != null) {
                    countryServicev6 = new LookupService(builder.geoIPv6File, 3);
                }
                if (builder.geoLiteCityv6File != null) {
                    cityServicev6 = new LookupService(builder.geoLiteCityv6File, 3);
                }
                if (builder.geoIPASNumv6File != null) {
                    asnServicev6 = new LookupService(builder.geoIPASNumv6File, 3);
                }
            }
        } catch (Exception e) {
            logger.warn("Unknow GeoIP dat file ,please check your dat path!");
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Private, so instances come only from Builder.build(); the files are opened here, so build()
     * throws if one cannot be read.
     */
    private IpLookupDat(IpLookupDat.Builder builder) {
        init(builder);
    }

    public static final class Builder {
        /**
         * When true, init uses the fixed file names and never reads the path fields below.
         */
        boolean isDefalultDB;
        String geoIPFile;
        String geoLiteCityFile;
        String geoIPASNumFile;
        String geoIPv6File;
        String geoLiteCityv6File;
        String geoIPASNumv6File;

        /**
         * 默认DAT文件
         */
        public Builder(boolean isDefalultDB) {
            this.isDefalultDB = isDefalultDB;
        }

        /**
         * Each load setter records one path and returns this for chaining; a path left null means
         * that service is not opened.
         */
        public IpLookupDat.Builder loadGeoIPFile(String geoIPFile) {
            this.geoIPFile = geoIPFile;
            return this;
        }

        public IpLookupDat.Builder loadGeoLiteCityFile(String geoLiteCityFile) {
            this.geoLiteCityFile = geoLiteCityFile;
            return this;
        }

        public IpLookupDat.Builder loadGeoIPASNumFile(String geoIPASNumFile) {
            this.geoIPASNumFile = geoIPASNumFile;
            return this;
        }

        public IpLookupDat.Builder loadGeoIPv6File(String geoIPv6File) {
            this.geoIPv6File = geoIPv6File;
            return this;
        }

        public IpLookupDat.Builder loadGeoLiteCityv6File(String geoLiteCityv6File) {
            this.geoLiteCityv6File = geoLiteCityv6File;
            return this;
        }

        public IpLookupDat.Builder loadGeoIPASNumv6File(String geoIPASNumv6File) {
            this.geoIPASNumv6File = geoIPASNumv6File;
            return this;
        }

        public IpLookupDat build() {
            return new IpLookupDat(this);
        }
    }

    @Override
    public String countryLookup(String ip) {
        // Kept as "N/A" when the string is neither address form, or when StringUtil.isNotEmpty
        // rejects the lookup result.
        String result = "N/A";
        try {
            Country country = null;
            if (IPUtil.isIP(ip)) {
                country = countryService.getCountry(ip);
            } else if (IPUtil.isIPv6Address(ip)) {
                country = countryServicev6.getCountryV6(ip);
            }
            if (StringUtil.isNotEmpty(country)) {
                // A name equal to the string "null" is returned as Java null, so callers can get
                // "N/A", null or a country name.
                result = country.getName().equals("null") ? null : country.getName();
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("ip address :" + ip + ", parser error " + e);
        }
        return result;
    }

    @Override
    public String cityLookupDetail(String ip) {
        // Builds "city\tregion\tcountry\t" with a trailing tab, and each missing part becomes
        // "N/A": a location with only a country gives "N/A\tN/A\t<country>\t", and no location
        // gives "".
        StringBuffer result = new StringBuffer(64);
        try {
            Location location = null;
            if (IPUtil.isIP(ip)) {
                location = cityService.getLocation(ip);
            } else if (IPUtil.isIPv6Address(ip)) {
                location = cityServicev6.getLocationV6(ip);
            }
            if (StringUtil.isNotEmpty(location)) {
                if (StringUtil.isEmpty(location.city)) {
                    result.append("N/A").append("\t");
                } else {
                    result.append(location.city).append("\t");
                }
                if (StringUtil.isEmpty(location.region)) {
                    result.append("N/A").append("\t");
                } else {
                    // The location holds the region as a code, so it is turned into a name
                    // together with the location's country code.
                    result.append(regionName.regionNameByCode(location.countryCode, location.region)).append("\t");
                }
                if (StringUtil.isEmpty(location.countryName)) {
                    result.append("N/A").append("\t");
                } else {
                    result.append(location.countryName).append("\t");
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("ip address :" + ip + ", parser error " + e);
        }
        return result.toString();
    }

    @Override
    public String cityLookup(String ip) {
        String result = "N/A";
        try {
            Location location = null;
            if (IPUtil.isIP(ip)) {
                // Addresses that IPUtil.internalIp accepts are answered "N/A" without a lookup;
                // IPv6 addresses get no such check.
                if (IPUtil.internalIp(ip)) {
                    return "N/A";
                }
                location = cityService.getLocation(ip);
            } else if (IPUtil.isIPv6Address(ip)) {
                location = cityServicev6.getLocationV6(ip);
            }
            if (StringUtil.isNotEmpty(location)) {
                // Prefers the region name; when that is blank or the string "null", the city is
                // used instead, and the city may be null.
                result = regionName.regionNameByCode(location.countryCode, location.region);
                if (StringUtil.isBlank(result) || result.equals("null")) {
                    result = location.city;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("ip address :" + ip + ", parser error " + e);
        }
        return result;
    }

    @Override
    public String latLngLookup(String ip) {
        // Yields "latitude\tlongitude", or "" when no location is found.
        StringBuilder result = new StringBuilder(64);
        try {
            Location location = null;
            if (IPUtil.isIP(ip)) {
                location = cityService.getLocation(ip);
            } else if (IPUtil.isIPv6Address(ip)) {
                location = cityServicev6.getLocationV6(ip);
            }
            if (StringUtil.isNotEmpty(location)) {
                result.append(location.latitude)
                        .append("\t")
                        .append(location.longitude);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("ip address :" + ip + ", parser error " + e);
        }
        return result.toString();
    }

    @Override
    public String cityLatLngLookup(String ip) {
        StringBuilder result = new StringBuilder(64);
        try {
            Location location = null;
            if (IPUtil.isIP(ip)) {
                location = cityService.getLocation(ip);
            } else if (IPUtil.isIPv6Address(ip)) {
                location = cityServicev6.getLocationV6(ip);
            }
            if (StringUtil.isNotEmpty(location)) {
                // Region name first, empty if missing; the city is appended only when that leaves
                // the builder blank, and the coordinates follow after tabs, e.g.
                // "<region>\t<lat>\t<lng>".
                result.append(StringUtil.setDefaultIfEmpty(regionName.regionNameByCode(location.countryCode, location.region), ""));
                if (StringUtil.isBlank(result.toString())) {
                    result.append(location.city);
                }
                result.append("\t").append(location.latitude)
                        .append("\t")
                        .append(location.longitude);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("ip address :" + ip + ", parser error " + e);
        }
        return result.toString();
    }

    /**
     * 通过正则从ASN库的组织信息中提取ASN，结果为字符串null时先赋值空字符。
     *
     * @param ip IP address to be resolved.
     */
    @Override
    public String asnLookup(String ip) {
        // Stays null when the string is neither address form.
        String result = null;
        try {
            if (IPUtil.isIP(ip)) {
                result = asnService.getOrg(ip);
            } else if (IPUtil.isIPv6Address(ip)) {
                result = asnServicev6.getOrgV6(ip);
            }
            if (StringUtil.isNotBlank(result)) {
                // An organization equal to "null" becomes "" before the regex runs. The value
                // returned is the number captured by ASN_PATTERN; when nothing matches, it is
                // whatever StringUtil.getFromRegEx returns.
                result = result.equals("null") ? "" : result;
                result = StringUtil.getFromRegEx(result, ASN_PATTERN, 1);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("ip address :" + ip + ", parser error " + e);
        }
        return result;
    }

    /**
     * The flag is ignored, so both overloads do the same lookup.
     */
    @Override
    public String asnLookup(String ip, boolean isAsnDB) {
        return asnLookup(ip);
    }

    /**
     * 返回ASN库的组织信息，结果为字符串null时返回null。
     *
     * @param ip IP address to be resolved.
     */
    @Override
    public String asnLookupDetail(String ip) {
        // Returns the whole organization text without parsing it. It is null when neither address
        // form matches, and the string "null" becomes Java null, whereas asnLookup turns it into
        // "".
        String result = null;
        try {
            if (IPUtil.isIP(ip)) {
                result = asnService.getOrg(ip);
            } else if (IPUtil.isIPv6Address(ip)) {
                result = asnServicev6.getOrgV6(ip);
            }
            if (StringUtil.isNotBlank(result)) {
                result = result.equals("null") ? null : result;
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("ip address :" + ip + ", parser error " + e);
        }
        return result;
    }

    @Override
    public String asnLookupDetail(String ip, boolean isAsnDB) {
        return asnLookupDetail(ip);
    }

    /**
     * Closes each service that was opened. The fields are static, so this affects every instance,
     * and they are not reset to null afterwards.
     */
    public synchronized void close() {
        if (countryService != null) {
            countryService.close();
        }
        if (cityService != null) {
            cityService.close();
        }
        if (asnService != null) {
            asnService.close();
        }
        if (countryServicev6 != null) {
            countryServicev6.close();
        }
        if (cityServicev6 != null) {
            cityServicev6.close();
        }
        if (asnServicev6 != null) {
            asnServicev6.close();
        }
    }
}
