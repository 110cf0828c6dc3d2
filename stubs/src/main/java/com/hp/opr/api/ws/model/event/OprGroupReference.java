// Stand-in for the platform's REST event model: a reference to a workgroup (assigned group) by id
// and name.
package com.hp.opr.api.ws.model.event;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "group_reference")
@XmlAccessorType(XmlAccessType.FIELD)
public class OprGroupReference {
    @XmlElement(name = "id")
    private String m_id;
    @XmlElement(name = "name")
    private String m_name;

    public String getId() {
        return m_id;
    }

    public void setId(String id) {
        m_id = id;
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }
}
