// Stand-in for the platform's REST event model: a change of one custom attribute, with its key and
// the operation (insert, update, delete).
package com.hp.opr.api.ws.model.event.property;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "custom_attribute_property_change")
@XmlAccessorType(XmlAccessType.FIELD)
public class OprCustomAttributePropertyChange extends OprEventPropertyChange {
    @XmlElement(name = "change_operation")
    private String m_changeOperation;
    @XmlElement(name = "key")
    private String m_key;

    public String getChangeOperation() {
        return m_changeOperation;
    }

    public void setChangeOperation(String changeOperation) {
        m_changeOperation = changeOperation;
    }

    public String getKey() {
        return m_key;
    }

    public void setKey(String key) {
        m_key = key;
    }
}
