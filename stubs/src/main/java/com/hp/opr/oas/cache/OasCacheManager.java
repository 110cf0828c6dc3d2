// Stand-in for the platform's operator and workgroup cache manager: loads users and groups from the
// event database.
package com.hp.opr.oas.cache;

import com.hp.opr.api.config.Configuration;
import com.hp.opr.db.store.hbn_impl.StoreSessionBuilderImpl;
import com.hp.opr.jms.api.JmsProvider;

public class OasCacheManager {
    private final StoreSessionBuilderImpl m_sessionBuilder;
    private final JmsProvider m_jmsProvider;

    public OasCacheManager(StoreSessionBuilderImpl sessionBuilder, JmsProvider jmsProvider) {
        m_sessionBuilder = sessionBuilder;
        m_jmsProvider = jmsProvider;
    }

    public void init(Configuration configuration, boolean listenForChanges) {
        throw new UnsupportedOperationException("pending");
    }
}
