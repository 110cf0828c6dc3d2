// Stand-in for the platform's JMX helper: opens JMX connections to the platform's services, with
// the credentials set last; the application server's remoting-jmx URL goes to the RMI connector
// that the stand-in server (com.hp.opr.standin.PlatformServer) opens on the same host and port.
package com.mercury.infra.utils.jmx;

import java.io.IOException;
import java.rmi.NotBoundException;
import java.rmi.registry.LocateRegistry;
import java.util.HashMap;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnector;
import javax.management.remote.rmi.RMIServer;

public final class MBeanUtils {
    private static volatile String s_user;
    private static volatile String s_password;

    private MBeanUtils() {
    }

    public static void setCredentials(String user, String password) {
        s_user = user;
        s_password = password;
    }

    public static JMXConnector getConnection(String url) throws IOException {
        Map<String, Object> env = new HashMap<>();
        if (s_user != null) {
            env.put(JMXConnector.CREDENTIALS, new String[] {s_user, s_password});
        }
        JMXServiceURL jmxUrl = new JMXServiceURL(url);
        if (!"remoting-jmx".equals(jmxUrl.getProtocol())) {
            return JMXConnectorFactory.connect(jmxUrl, env);
        }
        // Looked up in the port's RMI registry itself, not through JNDI: the settings client names
        // the application server's naming factory as JNDI default, which is not here.
        try {
            RMIServer server = (RMIServer) LocateRegistry.getRegistry(jmxUrl.getHost(), jmxUrl.getPort()).lookup("jmxrmi");
            JMXConnector connector = new RMIConnector(server, env);
            connector.connect(env);
            return connector;
        } catch (NotBoundException e) {
            throw new IOException("No JMX connector bound on " + url, e);
        }
    }
}
