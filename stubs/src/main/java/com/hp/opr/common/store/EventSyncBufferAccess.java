// Stand-in for the platform's event sync buffer access: reads, saves and deletes sync buffer
// entries (table opr_event_sync_buffer) in a store session; the changes count when the session
// commits.
package com.hp.opr.common.store;

import com.hp.opr.common.model.sync.EventSyncBuffer;
import com.hp.opr.db.store.StoreSession;

import java.util.List;

import org.hibernate.Session;

public abstract class EventSyncBufferAccess {
    public static EventSyncBufferAccess create(StoreSession storeSession) {
        Session session = storeSession.getHibernateSession();
        return new EventSyncBufferAccess() {
            /** The entries of the identifier, lowest sequence number first, at most maxResults. */
            @SuppressWarnings("unchecked")
            public List<EventSyncBuffer> getByIdentifier(String identifier, int maxResults) {
                return session.createQuery("from EventSyncBuffer where identifier = :identifier order by seqNumber")
                        .setString("identifier", identifier).setMaxResults(maxResults).list();
            }

            public void delete(EventSyncBuffer entry) {
                session.delete(entry);
            }

            public void saveInstance(EventSyncBuffer entry) {
                session.save(entry);
            }
        };
    }

    public abstract List<EventSyncBuffer> getByIdentifier(String identifier, int maxResults);

    public abstract void delete(EventSyncBuffer entry);

    public abstract void saveInstance(EventSyncBuffer entry);
}
