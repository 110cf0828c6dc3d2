// Stand-in for the platform's container detection: the key "container" of the platform home's
// conf/install.properties when set, else the marker files and control groups of the running system.
package com.hp.bsm.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import com.hp.opr.platform.api.PlatformEnvironment;

public final class DockerAdapter {
    private static final DockerAdapter s_instance = new DockerAdapter();

    private DockerAdapter() {
    }

    public static DockerAdapter getInstance() {
        return s_instance;
    }

    public boolean isDockerEnvironment() {
        File install = new File(PlatformEnvironment.getPlatformHome(), "conf/install.properties");
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(install)) {
            props.load(in);
        } catch (IOException e) {
            // no install configuration: detect
        }
        if (props.getProperty("container") != null) {
            return Boolean.parseBoolean(props.getProperty("container").trim());
        }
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
