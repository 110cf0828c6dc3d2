// Stand-in for the platform's audit item: text, user, operation and reporter of one audit entry.
package com.mercury.topaz.tmc.bizobjects.audit;

import java.util.UUID;

public abstract class AuditItem {
    private final String m_text;
    private final UUID m_userId;
    private final int m_operation;
    private final int m_reporterEntityType;

    protected AuditItem(String text, UUID userId, int operation, int reporterEntityType) {
        m_text = text;
        m_userId = userId;
        m_operation = operation;
        m_reporterEntityType = reporterEntityType;
    }

    public String getText() {
        return m_text;
    }

    public UUID getUserId() {
        return m_userId;
    }

    public int getOperation() {
        return m_operation;
    }

    public int getReporterEntityType() {
        return m_reporterEntityType;
    }
}
