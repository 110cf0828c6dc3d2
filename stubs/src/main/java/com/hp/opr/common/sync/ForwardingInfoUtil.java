// Stand-in for the platform's forwarding helper: tells whether a forwarding info names this server
// itself, from the platform settings.
package com.hp.opr.common.sync;

import com.hp.opr.api.config.Configuration;
import com.hp.opr.common.model.ForwardingInfo;

public class ForwardingInfoUtil {
    private final Configuration m_configuration;

    public ForwardingInfoUtil(Configuration configuration) {
        m_configuration = configuration;
    }

    public void init() {
        throw new UnsupportedOperationException("pending");
    }

    public boolean isSelf(ForwardingInfo forwardingInfo) {
        throw new UnsupportedOperationException("pending");
    }
}
