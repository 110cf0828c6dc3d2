// Stand-in for the platform's event maintenance action: one close or archive run on the event
// store.
package com.hp.opr.common.cli;

public interface EventMaintenanceOperation {
    void executeOn(LazyEventMaintenanceService service);
}
