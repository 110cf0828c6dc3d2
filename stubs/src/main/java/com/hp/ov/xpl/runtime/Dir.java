// Stand-in for the platform's directory lookup: paths of the installation folders, optionally of a
// resource group.
package com.hp.ov.xpl.runtime;

public final class Dir {

    private Dir() {
    }

    public static String path(DirKey key) {
        throw new UnsupportedOperationException("pending");
    }

    public static String path(DirKey key, String subPath) {
        throw new UnsupportedOperationException("pending");
    }

    public static String path(String resourceGroup, DirKey key, String subPath) {
        throw new UnsupportedOperationException("pending");
    }
}
