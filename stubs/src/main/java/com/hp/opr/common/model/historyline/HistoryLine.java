// Stand-in for the platform's event model: one history line (a recorded change) of an event: when,
// by which user, and the property changes as text.
package com.hp.opr.common.model.historyline;

import com.hp.opr.common.model.EventReference;

import java.util.Date;
import java.util.UUID;

public class HistoryLine {
    private UUID m_id;
    private EventReference m_eventRef;
    private Date m_timeChanged;
    private UUID m_userId;
    private String m_changes;

    public UUID getId() {
        return m_id;
    }

    public void setId(UUID id) {
        m_id = id;
    }

    public EventReference getEventRef() {
        return m_eventRef;
    }

    public void setEventRef(EventReference eventRef) {
        m_eventRef = eventRef;
    }

    public Date getTimeChanged() {
        return m_timeChanged;
    }

    public void setTimeChanged(Date timeChanged) {
        m_timeChanged = timeChanged;
    }

    public UUID getUserId() {
        return m_userId;
    }

    public void setUserId(UUID userId) {
        m_userId = userId;
    }

    public String getChanges() {
        return m_changes;
    }

    public void setChanges(String changes) {
        m_changes = changes;
    }
}
