// Stand-in for the platform's REST event model: the forwarding of an event to a connected server
// (server id and DNS name, core id, forwarding type, rule).
package com.hp.opr.api.ws.model.event;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "forwarding_info")
@XmlAccessorType(XmlAccessType.FIELD)
public class OprForwardingInfo {
    @XmlElement(name = "connected_server_id")
    private String m_connectedServerId;
    @XmlElement(name = "dns_name")
    private String m_dnsName;
    @XmlElement(name = "core_id")
    private String m_coreId;
    @XmlElement(name = "forwarding_type")
    private String m_forwardingType;
    @XmlElement(name = "rule_name")
    private String m_ruleName;

    public String getConnectedServerId() {
        return m_connectedServerId;
    }

    public void setConnectedServerId(String connectedServerId) {
        m_connectedServerId = connectedServerId;
    }

    public String getDnsName() {
        return m_dnsName;
    }

    public void setDnsName(String dnsName) {
        m_dnsName = dnsName;
    }

    public String getCoreId() {
        return m_coreId;
    }

    public void setCoreId(String coreId) {
        m_coreId = coreId;
    }

    public String getForwardingType() {
        return m_forwardingType;
    }

    public void setForwardingType(String forwardingType) {
        m_forwardingType = forwardingType;
    }

    public String getRuleName() {
        return m_ruleName;
    }

    public void setRuleName(String ruleName) {
        m_ruleName = ruleName;
    }
}
