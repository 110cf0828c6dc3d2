// Stand-in for the platform's event model: where an event was forwarded (connected server, core id,
// DNS name, forwarding type, rule).
package com.hp.opr.common.model;

import java.io.Serializable;
import java.util.UUID;

public class ForwardingInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private UUID m_eventId;
    private UUID m_connectedServerId;
    private String m_coreId;
    private String m_dnsName;
    private ForwardingType m_forwardingType;
    private String m_ruleName;

    /** For Hibernate, which loads the stored rows. */
    private ForwardingInfo() {
    }

    public ForwardingInfo(UUID eventId) {
        m_eventId = eventId;
    }

    public UUID getEventId() {
        return m_eventId;
    }

    public void setEventId(UUID eventId) {
        m_eventId = eventId;
    }

    public UUID getConnectedServerId() {
        return m_connectedServerId;
    }

    public void setConnectedServerId(UUID connectedServerId) {
        m_connectedServerId = connectedServerId;
    }

    public String getCoreId() {
        return m_coreId;
    }

    public void setCoreId(String coreId) {
        m_coreId = coreId;
    }

    public String getDnsName() {
        return m_dnsName;
    }

    public void setDnsName(String dnsName) {
        m_dnsName = dnsName;
    }

    public ForwardingType getForwardingType() {
        return m_forwardingType;
    }

    public void setForwardingType(ForwardingType forwardingType) {
        m_forwardingType = forwardingType;
    }

    public String getRuleName() {
        return m_ruleName;
    }

    public void setRuleName(String ruleName) {
        m_ruleName = ruleName;
    }
}
