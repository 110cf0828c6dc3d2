// Stand-in for the platform's process manager and its service processes: one program that serves,
// on localhost only, the process manager's JMX on port 11020 (Foundations:type=NannyManager) and
// the own JMX port of each running service, with the MBeans ServiceMBeans names for it.
package com.hp.opr.standin;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

import com.hp.opr.platform.api.PlatformEnvironment;
import com.sun.management.HotSpotDiagnosticMXBean;

public final class PlatformServer {
    public static final int NANNY_JMX_PORT = 11020;
    public static final String SERVICES_FILE = "conf/services.properties";
    public static final String READY = "Platform stand-in server ready";

    private static final String JMX_URL = "service:jmx:rmi:///jndi/rmi://localhost:%d/jmxrmi";
    private static final RMIServerSocketFactory LOOPBACK =
            port -> new ServerSocket(port, 0, InetAddress.getLoopbackAddress());

    private final List<Service> m_services;
    private final Map<String, MBeanServer> m_serviceServers = new HashMap<>();
    private final Map<Integer, Registry> m_registries = new HashMap<>();
    private final Map<String, JMXConnectorServer> m_connectors = new HashMap<>();

    private PlatformServer(List<Service> services) {
        m_services = services;
    }

    /** Serves the services of the platform home's conf/services.properties until the JVM ends. */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.rmi.server.hostname", "localhost");
        // The tools invoke getters such as getIsLDAPConnected as operations.
        System.setProperty("jmx.invoke.getters", "true");
        File file = new File(PlatformEnvironment.getPlatformHome(), SERVICES_FILE);
        PlatformServer server = new PlatformServer(Service.read(file));
        NannyManager nanny = new NannyManager(server, server.m_services);
        MBeanServer platform = ManagementFactory.getPlatformMBeanServer();
        platform.registerMBean(nanny, new ObjectName("Foundations:type=NannyManager"));
        server.connect(NANNY_JMX_PORT, platform);
        nanny.startAllServices();
        System.out.println(READY + ": process manager on localhost:" + NANNY_JMX_PORT + ", services from " + file);
        Thread.currentThread().join();
    }

    /**
     * Starts a JMX connector for the MBean server, bound as "jmxrmi" in the RMI registry of the
     * port; the registry is made on first use and stays, so a stopped service's port answers that
     * its connector is not bound.
     */
    private JMXConnectorServer connect(int port, MBeanServer server) throws IOException {
        if (!m_registries.containsKey(port)) {
            m_registries.put(port, LocateRegistry.createRegistry(port, null, LOOPBACK));
        }
        Map<String, Object> env = new HashMap<>();
        env.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, LOOPBACK);
        JMXConnectorServer connector = JMXConnectorServerFactory.newJMXConnectorServer(
                new JMXServiceURL(String.format(JMX_URL, port)), env, server);
        connector.start();
        return connector;
    }

    /** A service's MBean server, made on first use: the JVM's HotSpotDiagnostic and its ServiceMBeans. */
    private MBeanServer serviceServer(Service service) throws JMException {
        MBeanServer server = m_serviceServers.get(service.getName());
        if (server == null) {
            server = MBeanServerFactory.newMBeanServer();
            server.registerMBean(ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class),
                    new ObjectName("com.sun.management:type=HotSpotDiagnostic"));
            for (Map.Entry<String, Object> mbean : ServiceMBeans.of(service, m_services).entrySet()) {
                server.registerMBean(mbean.getValue(), new ObjectName(mbean.getKey()));
            }
            m_serviceServers.put(service.getName(), server);
        }
        return server;
    }

    /** Opens the service's JMX port; a service with port 0 has none. */
    void openConnector(Service service) {
        if (service.getJmxPort() != 0) {
            try {
                m_connectors.put(service.getName(), connect(service.getJmxPort(), serviceServer(service)));
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot open the JMX port " + service.getJmxPort() + " of " + service.getName(), e);
            } catch (JMException e) {
                throw new IllegalStateException("Cannot register the MBeans of " + service.getName(), e);
            }
        }
    }

    void closeConnector(Service service) {
        JMXConnectorServer connector = m_connectors.remove(service.getName());
        if (connector != null) {
            try {
                connector.stop();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
