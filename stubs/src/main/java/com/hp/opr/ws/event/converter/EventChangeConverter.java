// Stand-in for the platform's event change converter: turns a REST history line into a stored
// history line: its id (a new one if the export has none), event, time, user (looked up by login
// name) and its property changes as text, one "name: previous -> current" line each.
package com.hp.opr.ws.event.converter;

import com.hp.opr.api.ws.model.event.OprHistoryLine;
import com.hp.opr.api.ws.model.event.correlation.OprCorrelationRuleReference;
import com.hp.opr.api.ws.model.event.property.OprCustomAttributePropertyChange;
import com.hp.opr.api.ws.model.event.property.OprEventPropertyChange;
import com.hp.opr.common.model.EventReference;
import com.hp.opr.common.model.historyline.HistoryLine;
import com.hp.opr.oas.cache.OperatorsWorkgroupsCache;

import java.util.UUID;

public final class EventChangeConverter {
    private EventChangeConverter() {
    }

    public static HistoryLine toHistoryLine(OprHistoryLine oprHistoryLine, OperatorsWorkgroupsCache operatorsCache) {
        if (oprHistoryLine.getEventRef() == null || oprHistoryLine.getEventRef().getTargetId() == null) {
            throw new IllegalArgumentException("History line " + oprHistoryLine.getId() + " names no event");
        }
        HistoryLine historyLine = new HistoryLine();
        historyLine.setId(oprHistoryLine.getId() == null ? UUID.randomUUID() : UUID.fromString(oprHistoryLine.getId()));
        historyLine.setEventRef(new EventReference(UUID.fromString(oprHistoryLine.getEventRef().getTargetId())));
        historyLine.setTimeChanged(oprHistoryLine.getTimeChanged());
        if (oprHistoryLine.getUser() != null) {
            historyLine.setUserId(operatorsCache.getUserId(oprHistoryLine.getUser().getLoginName()));
        }
        StringBuilder changes = new StringBuilder();
        for (OprEventPropertyChange change : oprHistoryLine.getChangedProperties()) {
            if (changes.length() > 0) {
                changes.append('\n');
            }
            changes.append(change.getPropertyName());
            if (change instanceof OprCustomAttributePropertyChange) {
                OprCustomAttributePropertyChange caChange = (OprCustomAttributePropertyChange) change;
                changes.append('[').append(caChange.getKey()).append("] ").append(caChange.getChangeOperation());
            }
            changes.append(": ").append(text(change.getPreviousValue())).append(" -> ").append(text(change.getCurrentValue()));
        }
        historyLine.setChanges(changes.toString());
        return historyLine;
    }

    private static String text(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof org.w3c.dom.Node) {
            return ((org.w3c.dom.Node) value).getTextContent();
        }
        if (value instanceof OprCorrelationRuleReference) {
            return ((OprCorrelationRuleReference) value).getTargetId();
        }
        return value.toString();
    }
}
