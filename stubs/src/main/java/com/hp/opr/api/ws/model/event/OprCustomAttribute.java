// Stand-in for the platform's REST event model: one custom attribute (name and value) of an event.
package com.hp.opr.api.ws.model.event;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "custom_attribute")
@XmlAccessorType(XmlAccessType.FIELD)
public class OprCustomAttribute {
    @XmlElement(name = "name")
    private String m_name;
    @XmlElement(name = "value")
    private String m_value;

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public String getValue() {
        return m_value;
    }

    public void setValue(String value) {
        m_value = value;
    }
}
