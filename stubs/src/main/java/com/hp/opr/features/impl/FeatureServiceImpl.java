// Stand-in for the platform's feature service: tells which optional platform features are on.
package com.hp.opr.features.impl;

public class FeatureServiceImpl {
    public FeatureServiceImpl() {
    }

    public void initialize() {
        throw new UnsupportedOperationException("pending");
    }
}
