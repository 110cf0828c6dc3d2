// Stand-in for the platform's runtime information: the operating system this process runs on.
package com.hp.ov.xpl.runtime;

public final class Platform {

    private Platform() {
    }

    public static OSType getType() {
        throw new UnsupportedOperationException("pending");
    }
}
