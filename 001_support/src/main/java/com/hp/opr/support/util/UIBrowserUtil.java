package com.hp.opr.support.util;

/**
 * Reports sessions and cache size of the event browser on a gateway.
 */
public class UIBrowserUtil {
    private final boolean m_verbose;

    public UIBrowserUtil(boolean verbose) {
        m_verbose = verbose;
    }

    public void showActiveSessions() {
        throw new UnsupportedOperationException("pending");
    }

    public void getSessionStats() {
        throw new UnsupportedOperationException("pending");
    }

    public void getBrowserCacheSize() {
        throw new UnsupportedOperationException("pending");
    }
}
