// Stand-in for the platform's connected server cache: the servers events are forwarded to, loaded
// from the event database (entity ConnectedServer, table opr_connected_server).
package com.hp.opr.connectedserver.api.cache;

import com.hp.opr.db.store.hbn_impl.StoreSessionBuilderImpl;
import com.hp.opr.jms.api.JmsProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.hibernate.Session;

public abstract class ConnectedServerCache {
    public static ConnectedServerCache createCache(final StoreSessionBuilderImpl sessionBuilder, JmsProvider jmsProvider) {
        return new ConnectedServerCache() {
            private final Map<String, UUID> m_serverIds = new HashMap<String, UUID>();

            public void init() {
                Session session = sessionBuilder.getSessionFactory().openSession();
                try {
                    m_serverIds.clear();
                    for (Object row : (List<?>) session.createQuery("from ConnectedServer").list()) {
                        Map<?, ?> server = (Map<?, ?>) row;
                        m_serverIds.put(((String) server.get("dnsName")).toLowerCase(Locale.ROOT), (UUID) server.get("id"));
                    }
                } finally {
                    session.close();
                }
            }

            public UUID getServerId(String dnsName) {
                return dnsName == null ? null : m_serverIds.get(dnsName.toLowerCase(Locale.ROOT));
            }
        };
    }

    public abstract void init();

    /** The id of the connected server with this DNS name, or null if there is none. */
    public abstract UUID getServerId(String dnsName);
}
