// Stand-in for the platform's forwarding info builder: fills a new forwarding info field by field.
package com.hp.opr.common.model.builders;

import com.hp.opr.common.model.ForwardingInfo;
import com.hp.opr.common.model.ForwardingType;

import java.util.UUID;

public final class ForwardingInfoBuilder {
    private final ForwardingInfo m_forwardingInfo;

    private ForwardingInfoBuilder(UUID eventId) {
        m_forwardingInfo = new ForwardingInfo(eventId);
    }

    public static ForwardingInfoBuilder forwardingInfo(UUID eventId) {
        return new ForwardingInfoBuilder(eventId);
    }

    public ForwardingInfoBuilder withConnectedServerId(UUID connectedServerId) {
        m_forwardingInfo.setConnectedServerId(connectedServerId);
        return this;
    }

    public ForwardingInfoBuilder withCoreId(String coreId) {
        m_forwardingInfo.setCoreId(coreId);
        return this;
    }

    public ForwardingInfoBuilder withDnsName(String dnsName) {
        m_forwardingInfo.setDnsName(dnsName);
        return this;
    }

    public ForwardingInfoBuilder withForwardingType(ForwardingType forwardingType) {
        m_forwardingInfo.setForwardingType(forwardingType);
        return this;
    }

    public ForwardingInfoBuilder withRuleName(String ruleName) {
        m_forwardingInfo.setRuleName(ruleName);
        return this;
    }

    public ForwardingInfo build() {
        return m_forwardingInfo;
    }
}
