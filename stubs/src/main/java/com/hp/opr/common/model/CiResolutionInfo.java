// Stand-in for the platform's event model: the outcome of resolving an event's CI hints. The
// converter records no resolution here, so the info holds no data and replacing it copies nothing.
package com.hp.opr.common.model;

import java.io.Serializable;

public class CiResolutionInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final CiResolutionInfo EMPTY = new CiResolutionInfo();

    public CiResolutionInfo() {
    }

    public void replace(CiResolutionInfo other) {
        if (other == null) {
            throw new IllegalArgumentException("No CI resolution info to take over");
        }
    }
}
