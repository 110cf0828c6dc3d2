// Stand-in for the platform's event change converter: turns a REST history line into a stored
// history line.
package com.hp.opr.ws.event.converter;

import com.hp.opr.api.ws.model.event.OprHistoryLine;
import com.hp.opr.common.model.historyline.HistoryLine;
import com.hp.opr.oas.cache.OperatorsWorkgroupsCache;

public final class EventChangeConverter {
    private EventChangeConverter() {
    }

    public static HistoryLine toHistoryLine(OprHistoryLine oprHistoryLine, OperatorsWorkgroupsCache operatorsCache) {
        throw new UnsupportedOperationException("pending");
    }
}
