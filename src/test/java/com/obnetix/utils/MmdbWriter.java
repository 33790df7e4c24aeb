package com.obnetix.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.function.ThrowingRunnable;

/**
 * Writes small MaxMind DB files for the tests: a search tree of 32-bit records, the data section
 * and the metadata. Records may hold maps, lists, strings, doubles, Integer (uint16), Long
 * (uint32) and BigInteger (uint64).
 */
final class MmdbWriter {
    private final Map<String, Object> metadata;
    /** Each node's two records: a node index, -1 for no data, or -2 - the data offset. */
    private final List<int[]> nodes = new ArrayList<>();
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream data = new DataOutputStream(bytes);

    MmdbWriter(int ipVersion, String databaseType) {
        metadata = map("ip_version", ipVersion, "database_type", databaseType, "record_size", 32,
                "binary_format_major_version", 2, "binary_format_minor_version", 0,
                "build_epoch", BigInteger.ONE, "languages", List.of("en"), "description", map("en", "test"));
        nodes.add(new int[]{-1, -1});
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Maps a network such as "192.0.2.0/24" to the record. */
    MmdbWriter put(String network, Object record) throws IOException {
        insert(nodes, network, -2 - data.size());
        encode(record);
        return this;
    }

    /**
     * Adds the network to a binary search tree whose nodes hold two records each, a node index
     * or a leaf below -1, and sets its last record to leaf.
     */
    static void insert(List<int[]> nodes, String network, int leaf) throws IOException {
        byte[] address = InetAddress.getByName(network.split("/")[0]).getAddress();
        int bits = Integer.parseInt(network.split("/")[1]);
        int[] node = nodes.get(0);
        for (int i = 0; i < bits - 1; i++) {
            int bit = (address[i / 8] >> (7 - i % 8)) & 1;
            if (node[bit] < 0) {
                node[bit] = nodes.size();
                nodes.add(new int[]{-1, -1});
            }
            node = nodes.get(node[bit]);
        }
        node[(address[(bits - 1) / 8] >> (7 - (bits - 1) % 8)) & 1] = leaf;
    }

    /** Runs the test with user.dir set to dir, as the lookups' default mode reads it. */
    static void withUserDir(File dir, ThrowingRunnable test) throws Throwable {
        String userDir = System.getProperty("user.dir");
        System.setProperty("user.dir", dir.getPath());
        try {
            test.run();
        } finally {
            System.setProperty("user.dir", userDir);
        }
    }

    void write(File file) throws IOException {
        int count = nodes.size();
        metadata.put("node_count", (long) count);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            for (int[] node : nodes) {
                for (int record : node) {
                    out.writeInt(record >= 0 ? record : record == -1 ? count : count + 16 - 2 - record);
                }
            }
            out.write(new byte[16]);
            bytes.writeTo(out);
            out.write(new byte[]{(byte) 0xAB, (byte) 0xCD, (byte) 0xEF});
            out.write("MaxMind.com".getBytes(StandardCharsets.US_ASCII));
            bytes.reset();
            encode(metadata);
            bytes.writeTo(out);
        }
    }

    private void encode(Object value) throws IOException {
        if (value instanceof String) {
            byte[] text = ((String) value).getBytes(StandardCharsets.UTF_8);
            header(2, text.length);
            data.write(text);
        } else if (value instanceof Double) {
            header(3, 8);
            data.writeDouble((Double) value);
        } else if (value instanceof Integer) {
            header(5, 2);
            data.writeShort((Integer) value);
        } else if (value instanceof Long) {
            header(6, 4);
            data.writeInt(((Long) value).intValue());
        } else if (value instanceof Map) {
            header(7, ((Map<?, ?>) value).size());
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                encode(entry.getKey());
                encode(entry.getValue());
            }
        } else if (value instanceof BigInteger) {
            header(9, 8);
            data.writeLong(((BigInteger) value).longValue());
        } else {
            header(11, ((List<?>) value).size());
            for (Object element : (List<?>) value) {
                encode(element);
            }
        }
    }

    private void header(int type, int size) throws IOException {
        data.write((type > 7 ? 0 : type << 5) | Math.min(size, 29));
        if (type > 7) {
            data.write(type - 7);
        }
        if (size >= 29) {
            data.write(size - 29);
        }
    }
}
