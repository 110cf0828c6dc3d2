// Stand-in for the platform's web context roots: the context root of the platform's CMDB web
// application, the key main.context.root of <platform home>/conf/cmdb/cmdb.properties.
package com.mercury.topaz.util;

import com.hp.ucmdb.api.impl.CmdbServer;

public final class ContextRootUtil {

    private ContextRootUtil() {
    }

    public static String getMainContextRoot() {
        return CmdbServer.settings().getProperty("main.context.root");
    }
}
