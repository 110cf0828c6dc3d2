// Stand-in for the platform's audit service: records what a tool changed in the audit log.
package com.hp.opr.common.audit;

import com.hp.opr.api.config.Configuration;

public interface Audit {
    enum AuditCategory {
        ALL
    }

    void setConfiguration(Configuration configuration);

    void init();

    void submitAuditEntry(String text, AuditOperation operation, AuditCategory category);
}
