// Stand-in for the platform's web context roots: the context root of the platform's CMDB web
// application.
package com.mercury.topaz.util;

public final class ContextRootUtil {

    private ContextRootUtil() {
    }

    public static String getMainContextRoot() {
        throw new UnsupportedOperationException("pending");
    }
}
