package com.obnetix.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes small legacy GeoIP .dat files for the tests, as LookupService reads them: a search tree
 * of 3-byte records, then the city or organisation records, then the structure info.
 */
final class DatWriter {
    static final int JAPAN = 111;
    private static final int COUNTRY_BEGIN = 16776960;
    private final int edition;
    /** Each node's two records: a node index, -1 for nothing, or -2 - a country or record offset. */
    private final List<int[]> nodes = new ArrayList<>();
    private final ByteArrayOutputStream records = new ByteArrayOutputStream();

    /** Editions: 1 and 12 country, 2 and 30 city, 9 and 21 ASN. */
    DatWriter(int edition) {
        this.edition = edition;
        nodes.add(new int[]{-1, -1});
        records.write(0);
    }

    private boolean countryEdition() {
        return edition == 1 || edition == 12;
    }

    /**
     * Maps a network such as "192.0.2.0/24" to Japan in a country edition, to its text in an ASN
     * edition, or to a city record in Japan from (region, city, latitude, longitude).
     */
    DatWriter put(String network, Object... fields) throws IOException {
        MmdbWriter.insert(nodes, network, -2 - (countryEdition() ? JAPAN : records.size()));
        if (fields.length == 1) {
            text((String) fields[0]);
        } else if (fields.length > 1) {
            records.write(JAPAN);
            text((String) fields[0]);
            text((String) fields[1]);
            text("");
            angle((Double) fields[2]);
            angle((Double) fields[3]);
        }
        return this;
    }

    private void text(String text) throws IOException {
        records.write(text.getBytes(StandardCharsets.ISO_8859_1));
        records.write(0);
    }

    private void angle(double degrees) throws IOException {
        write3(records, (int) Math.round((degrees + 180) * 10000));
    }

    private static void write3(OutputStream out, int value) throws IOException {
        out.write(new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16)});
    }

    void write(File file) throws IOException {
        int segment = countryEdition() ? COUNTRY_BEGIN : nodes.size();
        try (OutputStream out = new FileOutputStream(file)) {
            for (int[] node : nodes) {
                for (int record : node) {
                    write3(out, record >= 0 ? record : record == -1 ? segment : segment - 2 - record);
                }
            }
            if (!countryEdition()) {
                records.writeTo(out);
            }
            out.write(new byte[]{-1, -1, -1, (byte) edition});
            if (!countryEdition()) {
                write3(out, segment);
            }
        }
    }
}
