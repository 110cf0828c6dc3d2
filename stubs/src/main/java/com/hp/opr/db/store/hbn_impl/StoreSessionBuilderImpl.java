// Stand-in for the platform's store session builder: opens Hibernate sessions on the event
// database described by a DBConfigForProduction.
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

    public StoreSessionBuilderImpl(DBConfigForProduction dbConfig) {
        this(dbConfig, null);
    }

    public StoreSessionBuilderImpl(DBConfigForProduction dbConfig, Interceptor interceptor) {
        m_dbConfig = dbConfig;
        m_interceptor = interceptor;
    }

    public void init() {
        throw new UnsupportedOperationException("pending");
    }

    public void destroy() {
        throw new UnsupportedOperationException("pending");
    }

    public SessionFactory getSessionFactory() {
        throw new UnsupportedOperationException("pending");
    }

    public SessionSpec session() {
        throw new UnsupportedOperationException("pending");
    }
}
