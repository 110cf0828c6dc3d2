// Stand-in for the platform's audit log: records audit items.
package com.mercury.topaz.tmc.bizprocess.audit;

import com.mercury.topaz.tmc.bizobjects.audit.AuditItem;

public final class Audit {

    private Audit() {
    }

    public static void write(AuditItem item) {
        throw new UnsupportedOperationException("pending");
    }
}
