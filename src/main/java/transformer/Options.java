/*
 * Keeps process-wide string options in one static Properties table: the static block stores
 * default values, then lets entries from conf/options.conf override them, and other code reads or
 * changes them through get and put.
 */
package transformer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * 
 * set options here
 *
 */
public class Options {

    public static final String ALGORITHM_FOR_PROJ_TIME_CONSTRAIN = "ALGORITHM_FOR_PROJ_TIME_CONSTRAIN";
    public static final String KEEP_SPACEEX_SOURCE_FILE = "KEEP_SPACEEX_SOURCE_FILE";

    final static Properties properties = new Properties();

    static {
        properties.put(ALGORITHM_FOR_PROJ_TIME_CONSTRAIN, "0");
        properties.put(KEEP_SPACEEX_SOURCE_FILE, "0");
        // Runs after the defaults are stored, so keys found in the file replace them, while a
        // missing or unreadable file leaves the defaults in place.
        loadOptions();
    }

    public static String get(String key) {
        // Returns null for a key that has neither a default nor a file entry.
        return properties.getProperty(key);
    }

    public static String put(String key, String value) {
        return (String) properties.put(key, value);
    }

    /**
     * A relative path, so it is resolved against the working directory of the running process.
     */
    public static final String OPTIONS_FILE = "conf/options.conf";

    private static final void loadOptions() {
        try (InputStream in = Files.newInputStream(Paths.get(OPTIONS_FILE))) {
            properties.load(in);
        } catch (IOException e) {
            System.out.println("can not load configuration file, using default settings.");
        }
    }

}
