/*
 * Holds one record decoded from the project's mmdb files. The MaxMind reader calls the annotated
 * constructor and matches each record key to the parameter with the same name. The getters then
 * return the stored text unchanged.
 */
package com.obnetix.domain;

import com.maxmind.db.MaxMindDbConstructor;
import com.maxmind.db.MaxMindDbParameter;

/**
 * One record of the project's own mmdb files. Every field is text, and a key missing from the
 * record leaves its field null.
 */
public class LocationResponse {
    private final String country;
    private final String province;
    private final String city;
    /**
     * The coordinates stay as text, just as they are stored in the record, so callers that need
     * numbers must parse them.
     */
    private final String latitude;
    private final String longitude;
    private final String asn;
    private final String isp;

    /**
     * The reader finds this constructor by its annotation. A record key is only read if it has a
     * parameter here, and that parameter needs a field and a getter to be of use.
     */
    @MaxMindDbConstructor
    public LocationResponse(@MaxMindDbParameter(name = "country") String country,
                            @MaxMindDbParameter(name = "province") String province,
                            @MaxMindDbParameter(name = "city") String city,
                            @MaxMindDbParameter(name = "latitude") String latitude,
                            @MaxMindDbParameter(name = "longitude") String longitude,
                            @MaxMindDbParameter(name = "asn") String asn,
                            @MaxMindDbParameter(name = "isp") String isp) {
        this.country = country;
        this.province = province;
        this.city = city;
        this.latitude = latitude;
        this.longitude = longitude;
        this.asn = asn;
        this.isp = isp;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getAsn() {
        return asn;
    }

    public String getIsp() {
        return isp;
    }
}
