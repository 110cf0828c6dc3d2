// Stand-in for the platform's directory lookup: paths of the installation folders under the
// platform home (bin/, data/), optionally of a resource group (data/rg/<group>/).
package com.hp.ov.xpl.runtime;

import com.hp.opr.platform.api.PlatformEnvironment;

import java.io.File;

public final class Dir {

    private Dir() {
    }

    public static String path(DirKey key) {
        return new File(PlatformEnvironment.getPlatformHome(), key.getFolder()).getPath();
    }

    public static String path(DirKey key, String subPath) {
        return new File(path(key), subPath).getPath();
    }

    /** The folder of a resource group: <key folder>/rg/<group>/<subPath>. */
    public static String path(String resourceGroup, DirKey key, String subPath) {
        return new File(path(key), "rg/" + resourceGroup + "/" + subPath).getPath();
    }
}
