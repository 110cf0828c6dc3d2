// Stand-in for the platform's settings audit item: the audit entry of a setting change.
package com.mercury.topaz.tmc.bizobjects.audit;

import java.util.UUID;

public class SettingsAuditItem extends MessageStatusAuditItem {

    public SettingsAuditItem(String text, UUID userId, int operation, int reporterEntityType) {
        super(text, userId, operation, reporterEntityType);
    }
}
