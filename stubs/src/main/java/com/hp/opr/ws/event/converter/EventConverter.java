// Stand-in for the platform's event converter: turns a REST event into a stored event with its
// forwarding infos.
package com.hp.opr.ws.event.converter;

import com.hp.opr.api.ws.model.event.OprEvent;
import com.hp.opr.common.pipeline.EventWithServerList;
import com.hp.opr.connectedserver.api.cache.ConnectedServerCache;
import com.hp.opr.oas.cache.OperatorsWorkgroupsCache;

public class EventConverter {
    private final boolean m_import;

    public EventConverter(boolean isImport) {
        m_import = isImport;
    }

    public EventWithServerList toEvent(OprEvent oprEvent, ConnectedServerCache serverCache,
            OperatorsWorkgroupsCache operatorsCache) {
        throw new UnsupportedOperationException("pending");
    }
}
