// Stand-in for the platform's security helper: sets up the security core (certificates) that
// agent calls need.
package com.hp.opr.confdepl.impl;

import com.hp.ov.sec.core.SecCoreException;

public final class SecUtil {
    private SecUtil() {
    }

    public static void initializeSecCore() throws SecCoreException {
        throw new UnsupportedOperationException("pending");
    }
}
