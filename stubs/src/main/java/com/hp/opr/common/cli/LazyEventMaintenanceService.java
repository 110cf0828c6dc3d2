// Stand-in for the platform's event maintenance service: closes and archives events in the event
// store, set up on first use.
package com.hp.opr.common.cli;

public class LazyEventMaintenanceService {
    private final boolean m_verbose;
    private final boolean m_interactive;

    public LazyEventMaintenanceService(boolean verbose, boolean interactive) {
        m_verbose = verbose;
        m_interactive = interactive;
    }

    public void shutdown() {
        throw new UnsupportedOperationException("pending");
    }
}
