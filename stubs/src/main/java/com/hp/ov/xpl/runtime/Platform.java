// Stand-in for the platform's runtime information: the operating system this process runs on,
// from the os.name system property.
package com.hp.ov.xpl.runtime;

public final class Platform {

    private Platform() {
    }

    public static OSType getType() {
        String name = System.getProperty("os.name", "").toLowerCase();
        if (name.startsWith("linux")) {
            return OSType.Linux;
        }
        return name.startsWith("windows") ? OSType.Windows : OSType.Other;
    }
}
