// Stand-in for the platform's event model: one history line (a recorded change) of an event.
package com.hp.opr.common.model.historyline;

import com.hp.opr.common.model.EventReference;

public class HistoryLine {
    private EventReference m_eventRef;

    public EventReference getEventRef() {
        return m_eventRef;
    }

    public void setEventRef(EventReference eventRef) {
        m_eventRef = eventRef;
    }
}
