// Stand-in for the platform's service configuration: reads the properties files under the platform
// home that the service MBean stand-ins answer from.
package com.hp.opr.standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import com.hp.opr.platform.api.PlatformEnvironment;

final class HomeConfig {

    private HomeConfig() {
    }

    /** The properties file at the path under the platform home; it must be there. */
    static Properties read(String path) {
        File file = new File(PlatformEnvironment.getPlatformHome(), path);
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file + ": " + e.getMessage());
        }
        return props;
    }

    /** The items of a list value, split at the separator and trimmed; none for a missing value. */
    static List<String> list(String value, String separator) {
        List<String> items = new ArrayList<>();
        if (value != null) {
            for (String item : value.split(separator)) {
                if (!item.trim().isEmpty()) {
                    items.add(item.trim());
                }
            }
        }
        return items;
    }
}
