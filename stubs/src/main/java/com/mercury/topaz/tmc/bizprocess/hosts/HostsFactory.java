// Stand-in for the platform's hosts factory: reads the platform's host list from conf/hosts.properties
// of the platform home (host.<id>.name, host.<id>.roles: comma-separated gateway, processing).
package com.mercury.topaz.tmc.bizprocess.hosts;

import com.hp.opr.platform.api.PlatformEnvironment;
import com.mercury.topaz.tmc.bizobjects.host.HostTBO;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public final class HostsFactory {
    private static final int GATEWAY_ROLE = 0x2000000;
    private static final int PROCESSING_ROLE = 0x4000000;

    private HostsFactory() {
    }

    public static HostsTBP create() throws Exception {
        File file = new File(PlatformEnvironment.getPlatformHome(), "conf/hosts.properties");
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
        }
        Map<Integer, HostTBO> hosts = new TreeMap<>();
        Map<Integer, Integer> roles = new TreeMap<>();
        for (String key : props.stringPropertyNames()) {
            if (key.startsWith("host.") && key.endsWith(".name")) {
                int id = Integer.parseInt(key.substring("host.".length(), key.length() - ".name".length()));
                hosts.put(id, new HostTBO(id, props.getProperty(key).trim()));
                roles.put(id, parseRoles(props.getProperty("host." + id + ".roles", ""), file));
            }
        }
        return roleMask -> {
            List<HostTBO> matching = new ArrayList<>();
            for (Map.Entry<Integer, HostTBO> host : hosts.entrySet()) {
                if ((roles.get(host.getKey()) & roleMask) != 0) {
                    matching.add(host.getValue());
                }
            }
            return matching.toArray(new HostTBO[0]);
        };
    }

    private static int parseRoles(String roleNames, File file) throws IOException {
        int mask = 0;
        for (String role : roleNames.split(",")) {
            switch (role.trim()) {
                case "gateway":
                    mask |= GATEWAY_ROLE;
                    break;
                case "processing":
                    mask |= PROCESSING_ROLE;
                    break;
                case "":
                    break;
                default:
                    throw new IOException("Unknown host role '" + role.trim() + "' in " + file);
            }
        }
        return mask;
    }
}
