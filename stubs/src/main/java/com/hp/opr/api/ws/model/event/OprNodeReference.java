// Stand-in for the platform's REST event model: a reference from an event to its node CI by CMDB
// id and global id.
package com.hp.opr.api.ws.model.event;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "node_reference")
@XmlAccessorType(XmlAccessType.FIELD)
public class OprNodeReference {
    @XmlElement(name = "target_id")
    private String m_targetId;
    @XmlElement(name = "target_global_id")
    private String m_targetGlobalId;
    @XmlElement(name = "node")
    private OprConfigurationItem m_node;

    public String getTargetId() {
        return m_targetId;
    }

    public void setTargetId(String targetId) {
        m_targetId = targetId;
    }

    public String getTargetGlobalId() {
        return m_targetGlobalId;
    }

    public void setTargetGlobalId(String targetGlobalId) {
        m_targetGlobalId = targetGlobalId;
    }

    public OprConfigurationItem getNode() {
        return m_node;
    }

    public void setNode(OprConfigurationItem node) {
        m_node = node;
    }
}
