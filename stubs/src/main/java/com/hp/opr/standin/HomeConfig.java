// Stand-in for the platform's service configuration: splits the list values of the properties files
// under the platform home that the service MBean stand-ins answer from.
package com.hp.opr.standin;

import java.util.ArrayList;
import java.util.List;

final class HomeConfig {

    private HomeConfig() {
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
