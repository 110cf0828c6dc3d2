// Stand-in for the platform's audit service implementation: writes the audit entries of the event
// tools.
package com.hp.opr.common.audit;

import com.hp.opr.api.config.Configuration;

public class AuditImpl implements Audit {
    private Configuration m_configuration;

    public AuditImpl() {
    }

    public void setConfiguration(Configuration configuration) {
        m_configuration = configuration;
    }

    public void init() {
        throw new UnsupportedOperationException("pending");
    }

    public void submitAuditEntry(String text, AuditOperation operation, AuditCategory category) {
        throw new UnsupportedOperationException("pending");
    }
}
