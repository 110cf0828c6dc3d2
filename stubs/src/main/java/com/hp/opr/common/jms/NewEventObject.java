// Stand-in for the platform's new-event synchronisation message: announces a new event to the
// listed target servers.
package com.hp.opr.common.jms;

import com.hp.opr.common.pipeline.EventWithServerList;
import com.hp.opr.common.sync.ForwardingInfoCollection;

public class NewEventObject extends OmSyncObject {
    private final EventWithServerList m_event;
    private final ForwardingInfoCollection m_targetServers;

    public NewEventObject(EventWithServerList event, ForwardingInfoCollection targetServers) {
        m_event = event;
        m_targetServers = targetServers;
    }

    public EventWithServerList getEvent() {
        return m_event;
    }

    public ForwardingInfoCollection getTargetServers() {
        return m_targetServers;
    }
}
