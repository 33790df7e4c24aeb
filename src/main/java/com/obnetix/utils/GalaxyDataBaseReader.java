package com.obnetix.utils;

import com.maxmind.db.NoCache;
import com.maxmind.db.NodeCache;
import com.maxmind.db.Reader;
import com.maxmind.geoip2.exception.AddressNotFoundException;
import com.obnetix.domain.LocationResponse;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;

/**
 * Reads the project's own mmdb files, whose records hold the LocationResponse keys.
 */
public final class GalaxyDataBaseReader {
    private final Reader reader;

    private GalaxyDataBaseReader(Builder builder) throws IOException {
        reader = new Reader(builder.database, builder.cache);
    }

    public static final class Builder {
        final File database;
        NodeCache cache = NoCache.getInstance();

        public Builder(File database) {
            this.database = database;
        }

        public Builder withCache(NodeCache cache) {
            this.cache = cache;
            return this;
        }

        public GalaxyDataBaseReader build() throws IOException {
            return new GalaxyDataBaseReader(this);
        }
    }

    /**
     * Throws AddressNotFoundException when the database holds no record for the address.
     */
    public LocationResponse location(InetAddress ipAddress) throws IOException, AddressNotFoundException {
        LocationResponse response = reader.get(ipAddress, LocationResponse.class);
        if (response == null) {
            throw new AddressNotFoundException("The address " + ipAddress.getHostAddress() + " is not in the database.");
        }
        return response;
    }
}
