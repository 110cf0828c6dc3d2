package com.hp.opr.support.util;

/**
 * Shows event forwarding statistics and assignments per target server. A null target means all
 * targets.
 */
public class EventForwardingUtil {

    public EventForwardingUtil() {
    }

    public void showEventForwardingStatistics(String target, boolean details) {
        throw new UnsupportedOperationException("pending");
    }

    public void showCurrentForwardingProcessors(String target) {
        throw new UnsupportedOperationException("pending");
    }
}
