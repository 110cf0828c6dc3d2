// Stand-in for the platform's event sorter: orders events by a chosen key, ascending or descending.
package com.hp.opr.ws.event.store.impl;

import com.hp.opr.common.pipeline.EventWithServerList;

import java.util.Comparator;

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
        throw new UnsupportedOperationException("pending");
    }
}
