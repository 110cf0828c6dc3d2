// Stand-in for the platform's feature service: tells which optional platform features are on; no
// optional feature is on here, so initializing only marks the service ready for its users.
package com.hp.opr.features.impl;

public class FeatureServiceImpl {
    private boolean m_initialized;

    public FeatureServiceImpl() {
    }

    public void initialize() {
        m_initialized = true;
    }

    public boolean isInitialized() {
        return m_initialized;
    }
}
