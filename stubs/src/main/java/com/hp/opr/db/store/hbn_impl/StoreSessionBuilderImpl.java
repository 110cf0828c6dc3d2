// Stand-in for the platform's store session builder: opens Hibernate sessions on the event
// database described by a DBConfigForProduction (initialised by init when its user did not; one
// session factory from init to destroy). A store session runs in a transaction from its creation;
// commit commits it and begins the next, close rolls back what is not committed.
package com.hp.opr.db.store.hbn_impl;

import com.hp.opr.db.store.StoreSession;
import com.hp.opr.db.store.hbm2ddl.DBConfigForProduction;

import org.hibernate.Interceptor;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;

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
        m_dbConfig.init();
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
        return () -> new HibernateStoreSession(getSessionFactory().openSession());
    }

    private static final class HibernateStoreSession implements StoreSession {
        private final Session m_session;
        private Transaction m_transaction;

        HibernateStoreSession(Session session) {
            m_session = session;
            m_transaction = session.beginTransaction();
        }

        public Session getHibernateSession() {
            return m_session;
        }

        public void commit() {
            m_transaction.commit();
            m_transaction = m_session.beginTransaction();
        }

        public void close() {
            if (m_transaction.isActive()) {
                m_transaction.rollback();
            }
            m_session.close();
        }

        public boolean isOpen() {
            return m_session.isOpen();
        }
    }
}
