// Stand-in for the platform's REST event model: one history line of an event (its id, the event it
// belongs to, when and by whom), listing the properties that changed.
package com.hp.opr.api.ws.model.event;

import com.hp.opr.api.ws.model.event.property.OprEventPropertyChange;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "history_line")
@XmlAccessorType(XmlAccessType.FIELD)
public class OprHistoryLine {
    @XmlElement(name = "id")
    private String m_id;
    @XmlElement(name = "event_ref")
    private OprEventReference m_eventRef;
    @XmlElement(name = "time_changed")
    private Date m_timeChanged;
    @XmlElement(name = "user")
    private OprUserReference m_user;
    @XmlElement(name = "property_change")
    private List<OprEventPropertyChange> m_changedProperties = new ArrayList<OprEventPropertyChange>();

    public String getId() {
        return m_id;
    }

    public void setId(String id) {
        m_id = id;
    }

    public OprEventReference getEventRef() {
        return m_eventRef;
    }

    public void setEventRef(OprEventReference eventRef) {
        m_eventRef = eventRef;
    }

    public Date getTimeChanged() {
        return m_timeChanged;
    }

    public void setTimeChanged(Date timeChanged) {
        m_timeChanged = timeChanged;
    }

    public OprUserReference getUser() {
        return m_user;
    }

    public void setUser(OprUserReference user) {
        m_user = user;
    }

    public List<OprEventPropertyChange> getChangedProperties() {
        return m_changedProperties;
    }

    public void setChangedProperties(List<OprEventPropertyChange> changedProperties) {
        m_changedProperties = changedProperties;
    }
}
