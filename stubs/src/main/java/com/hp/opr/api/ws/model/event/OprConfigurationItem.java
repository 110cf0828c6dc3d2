// Stand-in for the platform's REST event model: the CI an event reference points at, with its CI
// type.
package com.hp.opr.api.ws.model.event;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "configuration_item")
@XmlAccessorType(XmlAccessType.FIELD)
public class OprConfigurationItem {
    @XmlElement(name = "ci_type")
    private String m_ciType;

    public String getCiType() {
        return m_ciType;
    }

    public void setCiType(String ciType) {
        m_ciType = ciType;
    }
}
