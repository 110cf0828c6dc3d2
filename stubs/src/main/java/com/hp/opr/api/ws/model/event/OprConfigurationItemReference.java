// Stand-in for the platform's REST event model: a reference from an event to a CI (related or
// source CI) by CMDB id and global id.
package com.hp.opr.api.ws.model.event;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "configuration_item_reference")
@XmlAccessorType(XmlAccessType.FIELD)
public class OprConfigurationItemReference {
    @XmlElement(name = "target_id")
    private String m_targetId;
    @XmlElement(name = "target_global_id")
    private String m_targetGlobalId;
    @XmlElement(name = "configuration_item")
    private OprConfigurationItem m_configurationItem;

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

    public OprConfigurationItem getConfigurationItem() {
        return m_configurationItem;
    }

    public void setConfigurationItem(OprConfigurationItem configurationItem) {
        m_configurationItem = configurationItem;
    }
}
