// Stand-in for the platform's REST event model: a reference to a correlation rule by its id.
package com.hp.opr.api.ws.model.event.correlation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "correlation_rule_reference")
@XmlAccessorType(XmlAccessType.FIELD)
public class OprCorrelationRuleReference {
    @XmlElement(name = "target_id")
    private String m_targetId;

    public String getTargetId() {
        return m_targetId;
    }

    public void setTargetId(String targetId) {
        m_targetId = targetId;
    }
}
