// Stand-in for the platform's operator and workgroup cache implementation: serves users and groups
// from an OasCacheManager; names are compared without regard to case.
package com.hp.opr.oas.cache;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class OperatorsWorkgroupsCacheImpl implements OperatorsWorkgroupsCache {
    private final OasCacheManager m_cacheManager;
    private Map<String, UUID> m_userIds = Collections.emptyMap();
    private Map<String, UUID> m_groupIds = Collections.emptyMap();

    public OperatorsWorkgroupsCacheImpl(OasCacheManager cacheManager) {
        m_cacheManager = cacheManager;
    }

    public void init() {
        m_userIds = m_cacheManager.getUserIds();
        m_groupIds = m_cacheManager.getGroupIds();
    }

    public void destroy() {
        m_userIds = Collections.emptyMap();
        m_groupIds = Collections.emptyMap();
    }

    public UUID getUserId(String loginName) {
        return loginName == null ? null : m_userIds.get(loginName.toLowerCase(Locale.ROOT));
    }

    public UUID getGroupId(String name) {
        return name == null ? null : m_groupIds.get(name.toLowerCase(Locale.ROOT));
    }
}
