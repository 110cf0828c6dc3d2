// Stand-in for the platform's environment: install type of this server, database access permission,
// local host name.
package com.hp.opr.platform.api;

public final class PlatformEnvironment {

    public enum InstallType {
        PROCESSING,
        GATEWAY,
        TYPICAL
    }

    private PlatformEnvironment() {
    }

    public static InstallType getInstallType() {
        throw new UnsupportedOperationException("pending");
    }

    public static boolean checkDbAccessPermission() {
        throw new UnsupportedOperationException("pending");
    }

    public static String getFullLocalHostNameFromInetAddress() {
        throw new UnsupportedOperationException("pending");
    }
}
