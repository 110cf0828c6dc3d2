// Stand-in for the platform's message bus configuration: port, password and live server of the bus,
// kept in conf/bus.properties of the platform home; the bus hosts are the platform's hosts.
package com.mercury.infra.bus;

import com.hp.opr.platform.api.PlatformEnvironment;
import com.mercury.infra.db.exceptions.DBException;
import com.mercury.topaz.tmc.bizobjects.host.HostTBO;
import com.mercury.topaz.tmc.bizprocess.hosts.HostsFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

public final class BusData {
    private static final BusData s_instance = new BusData();
    private static final int ALL_SERVERS = 0x2000000 | 0x4000000;

    private BusData() {
    }

    public static BusData getInstance() {
        return s_instance;
    }

    public int getPort() throws DBException {
        String port = read().getProperty("port");
        if (port == null) {
            throw new DBException("No bus port is configured");
        }
        return Integer.parseInt(port.trim());
    }

    public boolean setPort(int port) {
        return port > 0 && port < 65536 && store("port", Integer.toString(port));
    }

    public boolean generatePasswd() {
        byte[] bytes = new byte[18];
        new SecureRandom().nextBytes(bytes);
        return store("password", Base64.getEncoder().encodeToString(bytes));
    }

    public String getLiveServer() throws DBException {
        String server = read().getProperty("live.server");
        if (server == null) {
            throw new DBException("No bus live server is set");
        }
        return server;
    }

    public void resetLiveServer() throws DBException {
        if (!store("live.server", null)) {
            throw new DBException("Cannot write " + file());
        }
    }

    public List<String> getBusHosts() {
        List<String> hosts = new ArrayList<>();
        try {
            for (HostTBO host : HostsFactory.create().getHosts(ALL_SERVERS)) {
                hosts.add(host.getName());
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the platform's hosts", e);
        }
        return hosts;
    }

    public boolean setLiveServer(String server, Object context) throws DBException {
        return store("live.server", server);
    }

    private static File file() {
        return new File(PlatformEnvironment.getPlatformHome(), "conf/bus.properties");
    }

    private static Properties read() throws DBException {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(file())) {
            props.load(in);
        } catch (IOException e) {
            throw new DBException("Cannot read " + file() + ": " + e.getMessage());
        }
        return props;
    }

    private static synchronized boolean store(String key, String value) {
        try {
            Properties props = read();
            if (value == null) {
                props.remove(key);
            } else {
                props.setProperty(key, value);
            }
            try (OutputStream out = new FileOutputStream(file())) {
                props.store(out, "Bus configuration");
            }
            return true;
        } catch (DBException | IOException e) {
            return false;
        }
    }
}
