// Stand-in for the platform's store session builder: opens Hibernate sessions on the event
// database described by a DBConfigForProduction (one session factory from init to destroy).
package com.hp.opr.db.store.hbn_impl;

import com.hp.opr.db.store.StoreSession;
import com.hp.opr.db.store.hbm2ddl.DBConfigForProduction;

import org.hibernate.Interceptor;
import org.hibernate.SessionFactory;

public class StoreSessionBuilderImpl {
    /**
     * What session() returns: creates one store session.
     */
    public interface SessionSpec {
        StoreSession create();
    }

    private final DBConfigForProduction m_dbConfig;
    private final Interceptor m_interceptor;
    private SessionFactory m_sessionFactory;

    public StoreSessionBuilderImpl(DBConfigForProduction dbConfig) {
        this(dbConfig, null);
    }

    public StoreSessionBuilderImpl(DBConfigForProduction dbConfig, Interceptor interceptor) {
        m_dbConfig = dbConfig;
        m_interceptor = interceptor;
    }

    public void init() {
        org.hibernate.cfg.Configuration cfg = m_dbConfig.getConfiguration();
        if (m_interceptor != null) {
            cfg.setInterceptor(m_interceptor);
        }
        m_sessionFactory = cfg.buildSessionFactory();
    }

    public void destroy() {
        if (m_sessionFactory != null) {
            m_sessionFactory.close();
            m_sessionFactory = null;
        }
    }

    public SessionFactory getSessionFactory() {
        if (m_sessionFactory == null) {
            throw new IllegalStateException("The store session builder is not initialised");
        }
        return m_sessionFactory;
    }

    public SessionSpec session() {
        throw new UnsupportedOperationException("pending");
    }
}
