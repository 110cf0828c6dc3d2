// Stand-in for the platform's environment: the install type from the platform home's
// conf/install.properties, the settings-store permission check and the local host name.
package com.hp.opr.platform.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

public final class PlatformEnvironment {

    public enum InstallType {
        PROCESSING,
        GATEWAY,
        TYPICAL
    }

    private PlatformEnvironment() {
    }

    /** The platform home: system property topaz.home, else merc.home. */
    public static File getPlatformHome() {
        String home = System.getProperty("topaz.home", System.getProperty("merc.home"));
        if (home == null) {
            throw new IllegalStateException("The platform home is not set (system properties topaz.home and merc.home)");
        }
        return new File(home);
    }

    /** The properties file at the path under the platform home; it must be there. */
    public static Properties readProperties(String path) {
        File file = new File(getPlatformHome(), path);
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file + ": " + e.getMessage(), e);
        }
        return props;
    }

    public static InstallType getInstallType() {
        Properties props = readProperties("conf/install.properties");
        return InstallType.valueOf(props.getProperty("install.type", "").trim().toUpperCase());
    }

    /** The tools may use the database only when the settings store of the platform home is readable. */
    public static boolean checkDbAccessPermission() {
        File settings = new File(getPlatformHome(), "conf/settings");
        return settings.isDirectory() && settings.canRead() && settings.canExecute();
    }

    public static String getFullLocalHostNameFromInetAddress() {
        try {
            return InetAddress.getLocalHost().getCanonicalHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }
}
