// Stand-in for the platform's event sorter: orders events by a chosen key (time received; an event
// without one comes first), ascending or descending.
package com.hp.opr.ws.event.store.impl;

import com.hp.opr.common.pipeline.EventWithServerList;

import java.util.Comparator;
import java.util.Date;

public class EventSorter implements Comparator<EventWithServerList> {
    public enum OrderByKey {
        time_received
    }

    private final OrderByKey m_key;
    private final boolean m_descending;

    public EventSorter(OrderByKey key, boolean descending) {
        m_key = key;
        m_descending = descending;
    }

    public int compare(EventWithServerList first, EventWithServerList second) {
        Date a = first.getTimeReceived();
        Date b = second.getTimeReceived();
        int order = a == null ? (b == null ? 0 : -1) : (b == null ? 1 : a.compareTo(b));
        return m_descending ? -order : order;
    }
}
