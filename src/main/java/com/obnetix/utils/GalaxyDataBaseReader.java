package com.obnetix.utils;

import com.maxmind.db.NoCache;
import com.maxmind.db.NodeCache;
import com.maxmind.db.Reader;
import com.maxmind.geoip2.exception.AddressNotFoundException;
import com.obnetix.domain.LocationResponse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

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
     * A classpath resource as a file the reader can open: the file itself, or a temporary copy of a
     * resource packed in a jar. A missing resource (null) throws NullPointerException.
     */
    public static File resourceFile(URL resource) throws IOException {
        if ("file".equals(resource.getProtocol())) {
            return new File(URI.create(resource.toString()));
        }
        File copy = File.createTempFile("galaxy", ".mmdb");
        copy.deleteOnExit();
        try (InputStream in = resource.openStream()) {
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return copy;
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
