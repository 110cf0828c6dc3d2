// Stand-in for the platform's operator and workgroup cache: looks up users and groups for event
// conversion and filters.
package com.hp.opr.oas.cache;

public interface OperatorsWorkgroupsCache {
    void init();

    void destroy();
}
