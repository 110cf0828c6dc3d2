// Stand-in for the platform's store session: one database session with its transaction.
package com.hp.opr.db.store;

public interface StoreSession {
    void commit();

    void close();

    boolean isOpen();
}
