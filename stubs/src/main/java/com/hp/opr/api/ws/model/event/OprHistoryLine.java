// Stand-in for the platform's REST event model: one history line of an event, listing the
// properties that changed.
package com.hp.opr.api.ws.model.event;

import com.hp.opr.api.ws.model.event.property.OprEventPropertyChange;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "history_line")
@XmlAccessorType(XmlAccessType.FIELD)
public class OprHistoryLine {
    @XmlElement(name = "property_change")
    private List<OprEventPropertyChange> m_changedProperties = new ArrayList<OprEventPropertyChange>();

    public List<OprEventPropertyChange> getChangedProperties() {
        return m_changedProperties;
    }

    public void setChangedProperties(List<OprEventPropertyChange> changedProperties) {
        m_changedProperties = changedProperties;
    }
}
