/*
 * Wraps JMX access to the Nanny manager MBean and to the JMX servers of the services it runs. The
 * Nanny connection is opened in the constructor on a cached URL built from the host and the fixed
 * port. Each Nanny query (getAllServices, getProcessJmxPort, isServiceRunning) retries that
 * connection while it is null and returns null or 0 instead of throwing. connectServiceMBeanServer
 * asks Nanny for a service's JMX port and builds a URL for it, adding realm credentials from
 * global settings for the JBOSS_SERVICE_NAME service. Errors are printed, not thrown.
 */
package com.hp.opr.support.util;

import com.mercury.infra.nanny.manager.serviceInfo.ServiceInfoGetter;
import com.mercury.infra.utils.jmx.MBeanUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class NannyProcessHelper {
    // The RMI JMX URL that follows the following structure:
    // <provider address>"/jmxrmi"
    // For e.g. service:jmx:rmi:///jndi/rmi://hostname:11020/jmxrmi
    private JMXServiceURL m_jmxUrl = null;

    //Nanny Process Helper variables
    private MBeanServerConnection m_nannyMBeanServerConnection = null;
    /**
     * Built lazily by getNannyMBeanName. It stays null while the name fails to parse, so every
     * call tries again.
     */
    private ObjectName m_nannyMgr = null;


    private static final String DEFAULT_JMX_URL = "service:jmx:rmi:///jndi/rmi://%1$s:%2$d/jmxrmi";
    private static final String JBOSS_REMOTING_JMX_URL = "service:jmx:remoting-jmx://%1$s:%2$d";
    private static final String JBOSS_SERVICE_NAME = "mercuryAS";
    private static final String JBOSS_CONFIG = "jboss_config";
    private static final String JBOSS_REMOTING_USER = "jboss.config.application_realm_user";
    private static final String JBOSS_REMOTING_PASSWORD = "jboss.config.application_realm_pwd";
    private static final String JMX_LOCALHOST = "localhost";
    private static final int NANNY_JMX_PORT = 11020;
    private static final String NANNY_MANAGER_MBEAN_NAME = "Foundations:type=NannyManager";

    /**
     * A failed connection leaves the field null; the query methods retry later instead of failing
     * here.
     */
    protected NannyProcessHelper() {
        m_nannyMBeanServerConnection = connectNannyMBeanServer(JMX_LOCALHOST);
    }

    protected NannyProcessHelper(final String host) {
        m_nannyMBeanServerConnection = connectNannyMBeanServer(host);
    }

    private void setNannyJmxServiceUrl(final String url) {
        try {
            m_jmxUrl = new JMXServiceURL(url);
        } catch (final MalformedURLException e) {
            System.out.println("The URL is malformed: '" + url + "' " + e.getMessage());
        }
    }

    private JMXServiceURL getNannyJmxServiceUrl(final String host) {
        // A null host falls back to localhost. The URL is only built while m_jmxUrl is null, so
        // once one is cached, any later host passed here is ignored and the first URL is reused.
        final String remoteHost = host != null ? host : JMX_LOCALHOST;
        final String jmxUrl = String.format(DEFAULT_JMX_URL, remoteHost, NANNY_JMX_PORT);
        if (m_jmxUrl == null) {
            setNannyJmxServiceUrl(jmxUrl);
        }
        return m_jmxUrl;
    }

    protected JMXServiceURL buildServiceJmxServiceURL(final String host, final String mappedProcessName) {
        JMXServiceURL jmxUrl = null;
        // Port 0 covers both a service Nanny reports no port for and a failed lookup. In either
        // case no URL is built and null is returned.
        final int port = getProcessJmxPort(mappedProcessName);
        if(port != 0) {

            String url = DEFAULT_JMX_URL;
            //JBoss Remoting JMX URL
            if (mappedProcessName.equals(JBOSS_SERVICE_NAME)) {
                url = JBOSS_REMOTING_JMX_URL;
            }
            url = String.format(url, host, port);
            try {
                jmxUrl = new JMXServiceURL(url);
            } catch (final MalformedURLException e) {
                System.out.println("The URL is malformed: '" + url + "' " + e.getMessage());
            }
        }
        return jmxUrl;
    }


    private String[] getRemotingJmxCredentials() {
        // Index 0 holds the user and index 1 the password; createJMXConnectionFactory reads them
        // in that order.
        final String[] creds = new String[2];
        final SettingUtil settingUtil = new SettingUtil();
        creds[0] = settingUtil.retrieveGlobalSetting(JBOSS_CONFIG, JBOSS_REMOTING_USER);
        creds[1] = settingUtil.retrieveGlobalSetting(JBOSS_CONFIG, JBOSS_REMOTING_PASSWORD);
        return creds;
    }

    protected ObjectName getNannyMBeanName() {
        if (m_nannyMgr == null) {
            setNannyMBeanName(NANNY_MANAGER_MBEAN_NAME);
        }
        return m_nannyMgr;
    }

    protected void setNannyMBeanName(final String name) {
        try {
            m_nannyMgr = new ObjectName(name);
        } catch (final Exception e) {
            System.out.println("The Bean Name is malformed: " + e.getMessage());
        }
    }

    //Connects to Nanny's MBeanServer once and reuses the connection afterwards.
    private MBeanServerConnection connectNannyMBeanServer(final String host) {

        if (m_nannyMBeanServerConnection == null) {
            try {
                // An IOException is printed and leaves the field null, so callers get null back.
                m_nannyMBeanServerConnection = JMXConnectorFactory.connect(this.getNannyJmxServiceUrl(host)).getMBeanServerConnection();
            } catch (final IOException e) {
                System.out.println("Error while connecting to MBeanServer " + e.getMessage());
            }
        }
        return m_nannyMBeanServerConnection;
    }

    protected MBeanServerConnection connectServiceMBeanServer(final String host, final String mappedProcessName) {
        MBeanServerConnection conn = null;

        boolean isRemotingJmx = false;

        if (mappedProcessName.equals(JBOSS_SERVICE_NAME)) {
            isRemotingJmx = true;
        }

        final String remoteHost = host != null ? host : JMX_LOCALHOST;

        // Get the JMX URl
        final JMXServiceURL jmxUrl = buildServiceJmxServiceURL(remoteHost, mappedProcessName);
        // Null means Nanny gave no port or the URL did not parse; no connection is attempted.
        if (jmxUrl == null) {
            return conn;
        }

        // The JMX service credentials
        String[] creds = null;
        // Credentials are read only for the JBOSS_SERVICE_NAME service. For every other service
        // creds stays null, so createJMXConnectionFactory sets none.
        if (isRemotingJmx) {
            creds = getRemotingJmxCredentials();
        }

        try {
            conn = createJMXConnectionFactory(jmxUrl, creds);
        } catch (final Exception e) {
            System.out.println("Error while connecting to MBeanServer on '" + remoteHost + "'. " + e.getMessage());
        }

        return conn;
    }

    /**
     * Connect to the given JMX service through {@link MBeanUtils} and return its MBeanServerConnection.
     * @param jmxUrl The JMX URL pointing to the MBean server.
     * @param creds The credentials used to authenticate with the MBeanServer, or null for none.
     * @return the connection to the MBean server
     */
    private MBeanServerConnection createJMXConnectionFactory(final JMXServiceURL jmxUrl, final String[] creds) throws Exception {
        if (creds != null) {
            final String username = creds[0];
            final String password = creds[1];
            MBeanUtils.setCredentials(username, password);
        }
        return MBeanUtils.getConnection(jmxUrl.toString()).getMBeanServerConnection();
    }

    /**
     * Returns a copy of Nanny's service names. It returns null when Nanny is unreachable or the
     * invoke throws; an empty list comes back only when Nanny reports no services.
     */
    protected List<String> getAllServices() {
        List<String> serviceList = null;
        try {
            // This retry reuses the URL cached by the first attempt, so the localhost argument
            // only matters if no URL was built yet. Unreached, it has printed why.
            if (m_nannyMBeanServerConnection == null) {
                connectNannyMBeanServer(JMX_LOCALHOST);
            }
            if (m_nannyMBeanServerConnection == null) {
                return serviceList;
            }


            final Collection<String> listAllServices = (Collection<String>) m_nannyMBeanServerConnection.invoke(getNannyMBeanName(), "listAllServicesNames", null, null);
            serviceList = new ArrayList<>(listAllServices);

        } catch (final Exception e) {
            System.out.println("Error: " + e.toString());
        }
        return serviceList;
    }

    /**
     * 0 is returned both when Nanny is unreachable and when the call throws, so callers read 0 as
     * having no usable port.
     */
    protected int getProcessJmxPort(final String mappedProcessName) {
        int port = 0;
        try {
            if (m_nannyMBeanServerConnection == null) {
                connectNannyMBeanServer(JMX_LOCALHOST);
            }
            if (m_nannyMBeanServerConnection == null) {
                return port;
            }
            final Object[] params = {mappedProcessName};
            final String[] signature = {"java.lang.String"};
            // Nanny's getServiceInfo takes the service name as its single String argument. The
            // signature array must match it for invoke to resolve the operation.
            final ServiceInfoGetter iGetter = (ServiceInfoGetter) m_nannyMBeanServerConnection.invoke(getNannyMBeanName(), "getServiceInfo", params, signature);
            port = iGetter.getProcessJmxPort();
        } catch (final Exception e) {
            System.out.println("Error: " + e.toString());
        }
        return port;
    }

    /**
     * params and signature are passed straight to Nanny's isServiceRunning; callers pass the
     * one-element name and java.lang.String arrays. Null means the state is unknown (unreachable
     * or error), which is distinct from FALSE.
     */
    protected Boolean isServiceRunning(final Object[] params, final String[] signature) {
        Boolean isRunning = null;
        try {
            if (m_nannyMBeanServerConnection == null) {
                connectNannyMBeanServer(JMX_LOCALHOST);
            }
            if (m_nannyMBeanServerConnection == null) {
                return isRunning;
            }

            isRunning = (Boolean) m_nannyMBeanServerConnection.invoke(getNannyMBeanName(), "isServiceRunning", params, signature);
            return isRunning;
        } catch (final Exception e) {
            System.out.println("Error: " + e.toString());
        }
        return isRunning;
    }


    //Finds the Nanny service whose name matches the given one, ignoring case
    protected String mapServiceName(final String serviceName) {
        String mappedServiceName = null;

        final List<String> serviceList = getAllServices();
        if ((serviceList != null) && !serviceList.isEmpty()) {
            for (final String service : serviceList) {
                // Every entry is checked and the last case-insensitive match wins. For example,
                // asking for "opr" when Nanny lists "OPR" returns "OPR". Null comes back if
                // nothing matches or the list is null or empty.
                if (service.equalsIgnoreCase(serviceName)) {
                    mappedServiceName = service;
                }
            }
        }
        return mappedServiceName;
    }

    protected MBeanServerConnection getNannyMBeanServerConnection() {
        // Passes localhost for a first connect, but returns the cached connection if the
        // constructor already connected to another host.
        return this.connectNannyMBeanServer(JMX_LOCALHOST);
    }

}
