// Stand-in for the platform's close-events command: turns its command-line arguments into a close
// action on the event store.
package com.hp.opr.cli;

import com.hp.opr.common.cli.EventMaintenanceOperation;

public final class CloseEvents {
    private CloseEvents() {
    }

    public static EventMaintenanceOperation getAction(String[] args) {
        throw new UnsupportedOperationException("pending");
    }
}
