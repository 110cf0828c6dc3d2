// Stand-in for the platform's operator and workgroup cache implementation: serves users and groups
// from an OasCacheManager.
package com.hp.opr.oas.cache;

public class OperatorsWorkgroupsCacheImpl implements OperatorsWorkgroupsCache {
    private final OasCacheManager m_cacheManager;

    public OperatorsWorkgroupsCacheImpl(OasCacheManager cacheManager) {
        m_cacheManager = cacheManager;
    }

    public void init() {
        throw new UnsupportedOperationException("pending");
    }

    public void destroy() {
        throw new UnsupportedOperationException("pending");
    }
}
