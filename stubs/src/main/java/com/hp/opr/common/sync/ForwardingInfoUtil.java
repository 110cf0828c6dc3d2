// Stand-in for the platform's forwarding helper: tells whether a forwarding info names this server
// itself, by the settings server.dns_name (default: the local host name) and server.core_id of the
// given (platform) configuration.
package com.hp.opr.common.sync;

import com.hp.opr.api.config.Configuration;
import com.hp.opr.common.model.ForwardingInfo;
import com.hp.opr.platform.api.PlatformEnvironment;

public class ForwardingInfoUtil {
    private final Configuration m_configuration;
    private String m_dnsName;
    private String m_coreId;

    public ForwardingInfoUtil(Configuration configuration) {
        m_configuration = configuration;
    }

    public void init() {
        m_dnsName = m_configuration.getString("server.dns_name", null);
        if (m_dnsName == null) {
            m_dnsName = PlatformEnvironment.getFullLocalHostNameFromInetAddress();
        }
        m_coreId = m_configuration.getString("server.core_id", null);
    }

    public boolean isSelf(ForwardingInfo forwardingInfo) {
        if (m_dnsName == null) {
            throw new IllegalStateException("The forwarding helper is not initialised");
        }
        return m_dnsName.equalsIgnoreCase(forwardingInfo.getDnsName())
                || (m_coreId != null && m_coreId.equals(forwardingInfo.getCoreId()));
    }
}
