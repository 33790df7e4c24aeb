/*
 * Resolves addresses to country, city, coordinates and autonomous-system data, using GeoIP2 .mmdb
 * files read by DatabaseReader. The Builder takes either the default-directory flag or up to three
 * file paths, and build() runs init, which stores the readers in static fields shared by every
 * instance, each reader with its own CHMCache. Each lookup parses the string with
 * InetAddress.getByName, then queries one reader. An address absent from the database is logged
 * and yields null, or "" from the coordinate methods; any other exception, including one from a
 * reader never opened, becomes an IllegalArgumentException.
 */
package com.obnetix.utils;

import com.maxmind.db.CHMCache;
import com.maxmind.geoip2.DatabaseReader;
import com.maxmind.geoip2.exception.AddressNotFoundException;
import com.maxmind.geoip2.model.AsnResponse;
import com.maxmind.geoip2.model.CityResponse;
import com.maxmind.geoip2.model.CountryResponse;
import com.maxmind.geoip2.record.City;
import com.maxmind.geoip2.record.Country;
import com.maxmind.geoip2.record.Location;
import com.maxmind.geoip2.record.Subdivision;

import java.io.File;
import java.net.InetAddress;

public class IpLookupMmdb extends AbstractIpLookup {

    /**
     * Directory under user.dir that holds the three default .mmdb files.
     */
    public static final String DEFAULT_IP_DATABASE_PATH = "dat";
    private static DatabaseReader countryReader = null;
    private static DatabaseReader cityReader = null;
    private static DatabaseReader asnReader = null;


    /**
     * With the default flag set, the fixed country, city and ASN file names under user.dir/dat are
     * opened. Otherwise only readers whose path was given are opened, and the others stay as an
     * earlier build left them, or null.
     */
    synchronized void init(Builder builder) {
        // A failing file stops the remaining readers from opening, and the error is logged and
        // thrown as IllegalArgumentException, so build() fails.
        try {
            if (builder.isDefalultDB) {
                String datRootPath = System.getProperty("user.dir") + File.separator + DEFAULT_IP_DATABASE_PATH + File.separator;
                countryReader = new DatabaseReader.Builder(new File(datRootPath + "GeoLite2-Country.mmdb")).withCache(new CHMCache()).build();
                cityReader = new DatabaseReader.Builder(new File(datRootPath + "GeoLite2-City.mmdb")).withCache(new CHMCache()).build();
                asnReader = new DatabaseReader.Builder(new File(datRootPath + "GeoLite2-ASN.mmdb")).withCache(new CHMCache()).build();
            } else {
                if (builder.geoCountryFile != null) {
                    countryReader = new DatabaseReader.Builder(new File(builder.geoCountryFile)).withCache(new CHMCache()).build();
                }
                if (builder.geoCityFile != null) {
                    cityReader = new DatabaseReader.Builder(new File(builder.geoCityFile)).withCache(new CHMCache()).build();
                }
                if (builder.geoAsnFile != null) {
                    asnReader = new DatabaseReader.Builder(new File(builder.geoAsnFile)).withCache(new CHMCache()).build();
                }
            }
        } catch (Exception e) {
            logger.warn("Unknow\u3000GeoIP mmdb dat file , please check your dat path!");
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Private; instances come only from Builder.build(), which fails if a file cannot be opened.
     */
    private IpLookupMmdb(Builder builder) {
        init(builder);
    }

    public static final class Builder {
        String geoCountryFile;
        String geoCityFile;
        String geoAsnFile;
        /**
         * When true, init ignores the three paths above.
         */
        boolean isDefalultDB;

        /**
         * Default mmdb file
         */
        public Builder(boolean isDefalultDB) {
            this.isDefalultDB = isDefalultDB;
        }

        /**
         * Each setter records one path and returns this for chaining; a null path leaves that
         * reader unopened.
         */
        public IpLookupMmdb.Builder loadGeoCountryFile(String geoCountryFile) {
            this.geoCountryFile = geoCountryFile;
            return this;
        }

        public IpLookupMmdb.Builder loadGeoCityFile(String geoCityFile) {
            this.geoCityFile = geoCityFile;
            return this;
        }

        public IpLookupMmdb.Builder loadGeoAsnFile(String geoAsnFile) {
            this.geoAsnFile = geoAsnFile;
            return this;
        }

        public IpLookupMmdb build() {
            return new IpLookupMmdb(this);
        }
    }

    @Override
    public String countryLookup(String ip) {
        InetAddress ipAddress;
        String result = null;
        try {
            // getByName accepts both IPv4 and IPv6 literals, and it resolves host names, so no
            // per-family branch is needed as in the .dat version.
            ipAddress = InetAddress.getByName(ip);
            CountryResponse response = countryReader.country(ipAddress);
            Country country = response.getCountry();
            // A missing or empty name is replaced by "", so a found address returns "" rather than
            // null.
            result = StringUtil.setDefaultIfEmpty(country.getName(), "").toString();
        } catch (AddressNotFoundException ae) {
            logger.warn(ae.getMessage());
        } catch (Exception e) {
            throw new IllegalArgumentException("ip address :" + ip + ", parser error " + e);
        }
        return result;
    }

    @Override
    public String cityLookupDetail(String ip) {
        InetAddress ipAddress;
        String result = null;
        try {
            ipAddress = InetAddress.getByName(ip);
            CityResponse response = cityReader.city(ipAddress);
            Country country = response.getCountry();
            Subdivision subdivision = response.getMostSpecificSubdivision();
            City city = response.getCity();
            // Joins "city\tsubdivision\tcountry" with no trailing tab, unlike the .dat version,
            // and missing parts become "": a record with only a country gives "\t\t<country>".
            result = StringUtil.setDefaultIfEmpty(city.getName(), "") + "\t" +
                    StringUtil.setDefaultIfEmpty(subdivision.getName(), "") + "\t" +
                    StringUtil.setDefaultIfEmpty(country.getName(), "");
        } catch (AddressNotFoundException ae) {
            logger.warn(ae.getMessage());
        } catch (Exception e) {
            throw new IllegalArgumentException("ip address :" + ip + ", parser error " + e);
        }
        return result;
    }

    @Override
    public String cityLookup(String ip) {
        InetAddress ipAddress;
        String result = null;
        try {
            ipAddress = InetAddress.getByName(ip);
            CityResponse response = cityReader.city(ipAddress);
            City city = response.getCity();
            // Uses the city name first and falls back to the most specific subdivision, the
            // reverse of the .dat version, which prefers the region.
            result = StringUtil.setDefaultIfEmpty(city.getName(), "").toString();
            if (StringUtil.isBlank(result)) {
                Subdivision subdivision = response.getMostSpecificSubdivision();
                result = StringUtil.setDefaultIfEmpty(subdivision.getName(), "").toString();
            }
        } catch (AddressNotFoundException ae) {
            logger.warn(ae.getMessage());
        } catch (Exception e) {
            throw new IllegalArgumentException("ip address :" + ip + ", parser error " + e);
        }
        return result;
    }

    @Override
    public String latLngLookup(String ip) {
        InetAddress ipAddress;
        StringBuilder result = new StringBuilder(64);
        try {
            ipAddress = InetAddress.getByName(ip);
            CityResponse response = cityReader.city(ipAddress);
            Location location = response.getLocation();
            // Yields "latitude\tlongitude"; for an address that is not found the builder stays
            // empty, so "" is returned.
            result.append(location.getLatitude()).append("\t").append(location.getLongitude());
        } catch (AddressNotFoundException ae) {
            logger.warn(ae.getMessage());
        } catch (Exception e) {
            throw new IllegalArgumentException("ip address :" + ip + ", parser error " + e);
        }
        return result.toString();
    }

    @Override
    public String cityLatLngLookup(String ip) {
        InetAddress ipAddress;
        StringBuilder result = new StringBuilder(64);
        try {
            ipAddress = InetAddress.getByName(ip);
            CityResponse response = cityReader.city(ipAddress);
            City city = response.getCity();
            Location location = response.getLocation();
            // The subdivision is added only when the city name leaves the builder blank; the
            // coordinates then follow, e.g. "<city>\t<lat>\t<lng>".
            result.append(StringUtil.setDefaultIfEmpty(city.getName(), ""));
            if (StringUtil.isBlank(result.toString())) {
                Subdivision subdivision = response.getMostSpecificSubdivision();
                result.append(StringUtil.setDefaultIfEmpty(subdivision.getName(), ""));
            }
            result.append("\t").append(location.getLatitude()).append("\t").append(location.getLongitude());
        } catch (AddressNotFoundException ae) {
            logger.warn(ae.getMessage());
        } catch (Exception e) {
            throw new IllegalArgumentException("ip address :" + ip + ", parser error " + e);
        }
        return result.toString();
    }

    @Override
    public String asnLookupDetail(String ip) {
        InetAddress ipAddress;
        String result = null;
        try {
            ipAddress = InetAddress.getByName(ip);
            AsnResponse response = asnReader.asn(ipAddress);
            // Joins the AS number and the organization with a tab, and either one, if missing,
            // becomes "".
            result = StringUtil.setDefaultIfEmpty(response.getAutonomousSystemNumber(), "") + "\t" +
                    StringUtil.setDefaultIfEmpty(response.getAutonomousSystemOrganization(), "");
        } catch (AddressNotFoundException ae) {
            logger.warn(ae.getMessage());
        } catch (Exception e) {
            throw new IllegalArgumentException("ip address :" + ip + ", parser error " + e);
        }
        return result;
    }

    /**
     * The flag is ignored, so this is the same as asnLookupDetail(ip).
     */
    @Override
    public String asnLookupDetail(String ip, boolean isAsnDB) {
        return asnLookupDetail(ip);
    }

    @Override
    public String asnLookup(String ip) {
        InetAddress ipAddress;
        String result = null;
        try {
            ipAddress = InetAddress.getByName(ip);
            AsnResponse response = asnReader.asn(ipAddress);
            // Returns only the AS number, as text, or "" when the record has none.
            result = StringUtil.setDefaultIfEmpty(response.getAutonomousSystemNumber(), "").toString();
        } catch (AddressNotFoundException ae) {
            logger.warn(ae.getMessage());
        } catch (Exception e) {
            throw new IllegalArgumentException("ip address :" + ip + ", parser error " + e);
        }
        return result;
    }

    /**
     * The flag is ignored, so this is the same as asnLookup(ip).
     */
    @Override
    public String asnLookup(String ip, boolean isAsnDB) {
        return asnLookup(ip);
    }
}
