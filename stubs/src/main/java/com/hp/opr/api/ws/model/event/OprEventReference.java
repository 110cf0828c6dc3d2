// Stand-in for the platform's REST event model: a reference to another event (such as the cause)
// by its id.
package com.hp.opr.api.ws.model.event;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "event_reference")
@XmlAccessorType(XmlAccessType.FIELD)
public class OprEventReference {
    @XmlElement(name = "target_id")
    private String m_targetId;

    public String getTargetId() {
        return m_targetId;
    }

    public void setTargetId(String targetId) {
        m_targetId = targetId;
    }
}
