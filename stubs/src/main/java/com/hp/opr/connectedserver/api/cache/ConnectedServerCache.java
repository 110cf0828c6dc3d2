// Stand-in for the platform's connected server cache: the servers events are forwarded to, loaded
// from the event database.
package com.hp.opr.connectedserver.api.cache;

import com.hp.opr.db.store.hbn_impl.StoreSessionBuilderImpl;
import com.hp.opr.jms.api.JmsProvider;

public abstract class ConnectedServerCache {
    public static ConnectedServerCache createCache(StoreSessionBuilderImpl sessionBuilder, JmsProvider jmsProvider) {
        throw new UnsupportedOperationException("pending");
    }

    public abstract void init();
}
