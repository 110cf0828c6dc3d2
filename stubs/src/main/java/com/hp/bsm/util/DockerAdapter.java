// Stand-in for the platform's container detection: tells whether the platform runs in a container.
package com.hp.bsm.util;

public final class DockerAdapter {
    private static final DockerAdapter s_instance = new DockerAdapter();

    private DockerAdapter() {
    }

    public static DockerAdapter getInstance() {
        return s_instance;
    }

    public boolean isDockerEnvironment() {
        throw new UnsupportedOperationException("pending");
    }
}
