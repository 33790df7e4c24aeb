/*
 * Loads each file named in FILES into the matching slot of PROPERTIES once, when the class is
 * first used, and the getters read those slots by index. A file that cannot be read makes the
 * class load fail with UncheckedIOException.
 */
package cn.ac.quatenor.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Settings read from properties files on the classpath. The first argument of each getter is the
 * file's index in FILES.
 */
public final class KnowledgeConfigurations {
    private static final String[] FILES = {"/knowledge.properties"};
    private static final Properties[] PROPERTIES = new Properties[FILES.length];

    static {
        for (int i = 0; i < FILES.length; i++) {
            PROPERTIES[i] = new Properties();
            try (InputStream in = KnowledgeConfigurations.class.getResourceAsStream(FILES[i])) {
                PROPERTIES[i].load(in);
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read " + FILES[i], e);
            }
        }
    }

    private KnowledgeConfigurations() {}

    public static String getStringProperty(int index, String key) {
        return PROPERTIES[index].getProperty(key);
    }

    /**
     * Trims the text first, so " 500 " gives 500. Text that is not a whole number throws
     * NumberFormatException, and so does a missing key.
     */
    public static Integer getIntProperty(int index, String key) {
        return Integer.valueOf(getStringProperty(index, key).trim());
    }
}
