// Stand-in for the platform's archive-events command: turns its command-line arguments into an
// archive action on the event store.
package com.hp.opr.cli;

import com.hp.opr.common.cli.EventMaintenanceOperation;

public final class ArchiveEvents {
    private ArchiveEvents() {
    }

    public static EventMaintenanceOperation getAction(String[] args) {
        throw new UnsupportedOperationException("pending");
    }
}
