// Stand-in for the platform's pipeline event: an event together with the forwarding infos of the
// servers it goes to.
package com.hp.opr.common.pipeline;

import com.hp.opr.common.model.Event;
import com.hp.opr.common.model.LifecycleState;
import com.hp.opr.common.sync.ForwardingInfoCollection;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class EventWithServerList implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Event m_event;
    private ForwardingInfoCollection m_fwInfos;

    public EventWithServerList(Event event, ForwardingInfoCollection fwInfos) {
        m_event = event;
        m_fwInfos = fwInfos;
    }

    public Event getEvent() {
        return m_event;
    }

    public UUID getId() {
        return m_event.getId();
    }

    public Date getTimeReceived() {
        return m_event.getTimeReceived();
    }

    public Date getTimeFirstReceived() {
        return m_event.getTimeFirstReceived();
    }

    public Date getTimeCreated() {
        return m_event.getTimeCreated();
    }

    public Date getTimeStateChanged() {
        return m_event.getTimeStateChanged();
    }

    public LifecycleState getState() {
        return m_event.getState();
    }

    public ForwardingInfoCollection getFwInfos() {
        return m_fwInfos;
    }

    public void setFwInfos(ForwardingInfoCollection fwInfos) {
        m_fwInfos = fwInfos;
    }
}
