// Stand-in for the platform's operator and workgroup cache manager: loads users and groups from the
// event database (entities OprUser and OprGroup, tables opr_user and opr_group).
package com.hp.opr.oas.cache;

import com.hp.opr.api.config.Configuration;
import com.hp.opr.db.store.hbn_impl.StoreSessionBuilderImpl;
import com.hp.opr.jms.api.JmsProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.hibernate.Session;

public class OasCacheManager {
    private final StoreSessionBuilderImpl m_sessionBuilder;
    private final JmsProvider m_jmsProvider;
    private Map<String, UUID> m_userIds;
    private Map<String, UUID> m_groupIds;

    public OasCacheManager(StoreSessionBuilderImpl sessionBuilder, JmsProvider jmsProvider) {
        m_sessionBuilder = sessionBuilder;
        m_jmsProvider = jmsProvider;
    }

    /** Loads the users and groups; listening for their changes needs a JMS provider. */
    public void init(Configuration configuration, boolean listenForChanges) {
        if (listenForChanges && m_jmsProvider == null) {
            throw new IllegalStateException("Listening for operator changes needs a JMS provider");
        }
        Session session = m_sessionBuilder.getSessionFactory().openSession();
        try {
            m_userIds = load(session, "OprUser", "loginName");
            m_groupIds = load(session, "OprGroup", "name");
        } finally {
            session.close();
        }
    }

    Map<String, UUID> getUserIds() {
        return m_userIds == null ? Collections.<String, UUID>emptyMap() : m_userIds;
    }

    Map<String, UUID> getGroupIds() {
        return m_groupIds == null ? Collections.<String, UUID>emptyMap() : m_groupIds;
    }

    private static Map<String, UUID> load(Session session, String entity, String nameProperty) {
        Map<String, UUID> ids = new HashMap<String, UUID>();
        for (Object row : (List<?>) session.createQuery("from " + entity).list()) {
            Map<?, ?> values = (Map<?, ?>) row;
            ids.put(((String) values.get(nameProperty)).toLowerCase(Locale.ROOT), (UUID) values.get("id"));
        }
        return Collections.unmodifiableMap(ids);
    }
}
