// Stand-in for the platform's JMX helper: opens JMX connections to the platform's services.
package com.mercury.infra.utils.jmx;

import java.io.IOException;

import javax.management.remote.JMXConnector;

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
        throw new UnsupportedOperationException("pending");
    }
}
