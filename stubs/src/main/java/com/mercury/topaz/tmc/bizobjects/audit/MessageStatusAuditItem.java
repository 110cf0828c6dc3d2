// Stand-in for the platform's audit item with an outcome: an audit entry marked as success or
// failure.
package com.mercury.topaz.tmc.bizobjects.audit;

import java.util.UUID;

public abstract class MessageStatusAuditItem extends AuditItem {

    public enum AuditMessageStatus {
        SUCCESS,
        FAILURE
    }

    private AuditMessageStatus m_messageStatus;

    protected MessageStatusAuditItem(String text, UUID userId, int operation, int reporterEntityType) {
        super(text, userId, operation, reporterEntityType);
    }

    public AuditMessageStatus getMessageStatus() {
        return m_messageStatus;
    }

    public void setMessageStatus(AuditMessageStatus messageStatus) {
        m_messageStatus = messageStatus;
    }
}
