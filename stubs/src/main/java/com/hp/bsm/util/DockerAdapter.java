// Stand-in for the platform's container detection: tells whether this process runs in a container,
// from the marker files and control groups of the running system.
package com.hp.bsm.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class DockerAdapter {
    private static final DockerAdapter s_instance = new DockerAdapter();

    private DockerAdapter() {
    }

    public static DockerAdapter getInstance() {
        return s_instance;
    }

    public boolean isDockerEnvironment() {
        if (Files.exists(Paths.get("/.dockerenv")) || Files.exists(Paths.get("/run/.containerenv"))) {
            return true;
        }
        Path cgroup = Paths.get("/proc/1/cgroup");
        try {
            String groups = Files.exists(cgroup) ? new String(Files.readAllBytes(cgroup)) : "";
            return groups.contains("docker") || groups.contains("kubepods") || groups.contains("containerd");
        } catch (IOException e) {
            return false;
        }
    }
}
