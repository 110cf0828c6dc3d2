// Stand-in for the platform's event sync buffer access: reads, saves and deletes sync buffer
// entries in a store session.
package com.hp.opr.common.store;

import com.hp.opr.common.model.sync.EventSyncBuffer;
import com.hp.opr.db.store.StoreSession;

import java.util.List;

public abstract class EventSyncBufferAccess {
    public static EventSyncBufferAccess create(StoreSession session) {
        throw new UnsupportedOperationException("pending");
    }

    public abstract List<EventSyncBuffer> getByIdentifier(String identifier, int maxResults);

    public abstract void delete(EventSyncBuffer entry);

    public abstract void saveInstance(EventSyncBuffer entry);
}
