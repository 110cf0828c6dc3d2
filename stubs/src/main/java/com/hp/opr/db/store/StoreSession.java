// Stand-in for the platform's store session: one database session with its transaction.
package com.hp.opr.db.store;

import org.hibernate.Session;

public interface StoreSession {
    /** The Hibernate session, for the platform's data access classes. */
    Session getHibernateSession();

    void commit();

    void close();

    boolean isOpen();
}
