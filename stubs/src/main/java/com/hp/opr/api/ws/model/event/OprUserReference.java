// Stand-in for the platform's REST event model: a reference to an operator (assigned user, author
// of a history line) by id and login name.
package com.hp.opr.api.ws.model.event;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "user_reference")
@XmlAccessorType(XmlAccessType.FIELD)
public class OprUserReference {
    @XmlElement(name = "id")
    private String m_id;
    @XmlElement(name = "login_name")
    private String m_loginName;

    public String getId() {
        return m_id;
    }

    public void setId(String id) {
        m_id = id;
    }

    public String getLoginName() {
        return m_loginName;
    }

    public void setLoginName(String loginName) {
        m_loginName = loginName;
    }
}
