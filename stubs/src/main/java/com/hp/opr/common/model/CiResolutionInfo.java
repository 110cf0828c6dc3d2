// Stand-in for the platform's event model: the outcome of resolving an event's CI hints.
package com.hp.opr.common.model;

public class CiResolutionInfo {
    public static final CiResolutionInfo EMPTY = new CiResolutionInfo();

    public CiResolutionInfo() {
    }

    public void replace(CiResolutionInfo other) {
        throw new UnsupportedOperationException("pending");
    }
}
