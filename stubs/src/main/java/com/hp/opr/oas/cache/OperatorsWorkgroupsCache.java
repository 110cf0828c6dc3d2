// Stand-in for the platform's operator and workgroup cache: looks up users and groups for event
// conversion and filters.
package com.hp.opr.oas.cache;

import java.util.UUID;

public interface OperatorsWorkgroupsCache {
    void init();

    void destroy();

    /** The id of the operator with this login name, or null if there is none. */
    UUID getUserId(String loginName);

    /** The id of the workgroup with this name, or null if there is none. */
    UUID getGroupId(String name);
}
