/*
 * Console commands for Nanny-managed services: showing service info and status, starting, stopping
 * and restarting services, and producing thread and heap dumps. The constructor creates one
 * NannyProcessHelper and takes its Nanny connection, which the commands use to invoke operations
 * on Nanny's manager MBean. User-given names go through mapServiceName, which resolves them
 * case-insensitively to Nanny's own names; an unmatched name prints the list of known services. A
 * heap dump of a service other than Nanny goes over a separate connection to that service's own
 * JMX port, opened by connectServiceMBeanServer. Errors are printed, not thrown.
 */
package com.hp.opr.support.util;

import com.mercury.infra.nanny.manager.serviceInfo.ServiceInfoGetter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class NannyProcessUtil {
    private NannyProcessHelper m_nannyProcessHelper = null;
    /**
     * Nanny's connection from the helper. It is null if the constructor could not connect; the
     * all-services commands then retry, and the dump commands return early.
     */
    private MBeanServerConnection m_mBeanServerConnection = null;

    //Diagnostics
    private static final String HOTSPOT_DIAGNOSTIC_MBEAN_NAME = "com.sun.management:type=HotSpotDiagnostic";
    /**
     * Matched with case-sensitive equals, so only this exact lower-case name selects Nanny itself,
     * and no name mapping is done for it.
     */
    private static final String NANNY = "nanny";

    public NannyProcessUtil() {
        m_nannyProcessHelper = new NannyProcessHelper();
        m_mBeanServerConnection = m_nannyProcessHelper.getNannyMBeanServerConnection();
    }


    private void printNoSuchServiceExistsError(final String processName) {
        // Asks Nanny again for the full list instead of reusing one from mapServiceName.
        final Collection<String> services = m_nannyProcessHelper.getAllServices();
        // null: Nanny was not reached, and getAllServices has printed why.
        if (services == null) {
            return;
        }
        System.out.println("No service with name '" + processName + "' exists. Following services are available on this server:");
        for (final String serviceName : services) {
            System.out.println(serviceName);
        }
    }

    public void getServiceInfo(final String processName) {
        try {
            final String mappedProcessName = m_nannyProcessHelper.mapServiceName(processName);
            // Null here also covers an unreachable Nanny. In that case
            // printNoSuchServiceExistsError finds no list and prints nothing more.
            if (mappedProcessName == null) {
                printNoSuchServiceExistsError(processName);
                return;
            }

            final Object[] params = {mappedProcessName};
            final String[] signature = {"java.lang.String"};
            // The mapped name is sent, so the spelling is exactly the one Nanny listed, not the
            // user's.
            final ServiceInfoGetter iGetter = (ServiceInfoGetter) m_mBeanServerConnection.invoke(m_nannyProcessHelper.getNannyMBeanName(), "getServiceInfo", params, signature);

            System.out.println("");
            System.out.println("Service Name= " + iGetter.getServiceName());
            System.out.println("Process Name= " + iGetter.getProcessName());
            System.out.println("Actual Process Name= " + iGetter.getActualProcessName());
            System.out.println("Process Jmx Port= " + iGetter.getProcessJmxPort());
            System.out.println("Process Html Port= " + iGetter.getProcessHtmlPort());
            System.out.println("Process Status= " + iGetter.getProcessStatus().toString());
            System.out.println("Execution Order= " + iGetter.getExcutionOrder());
        } catch (final Exception e) {
            System.out.println("Error: " + e.toString());
        }
    }

    public void generateThreadDump(final String processName) {
        try {
            final String threadDump;
            // The Nanny branch needs no mapping, running check or port. Other services need all
            // three before Nanny is asked for their stack.
            final boolean ofNanny = NANNY.equals(processName);

            // No Nanny connection: the helper has already printed the connect failure, so this
            // returns without further output.
            if (m_mBeanServerConnection == null) {
                return;
            }
            if (ofNanny) {
                threadDump = (String) m_mBeanServerConnection.invoke(m_nannyProcessHelper.getNannyMBeanName(), "showOwnStackTrace", null, null);
            } else {
                final String mappedProcessName = m_nannyProcessHelper.mapServiceName(processName);
                if (mappedProcessName == null) {
                    printNoSuchServiceExistsError(processName);
                    return;
                }

                final Object[] params = {mappedProcessName};
                final String[] signature = {"java.lang.String"};

                final Boolean isRunning = m_nannyProcessHelper.isServiceRunning(params, signature);
                // An unknown state (null) does not stop the dump; only a definite FALSE does.
                if ((isRunning != null) && !isRunning) {
                    System.out.println("'" + mappedProcessName + "' service is not running!");
                    return;
                }

                final int port = m_nannyProcessHelper.getProcessJmxPort(mappedProcessName);
                // A service with no JMX port gets no dump. Here 0 can also mean the port lookup
                // failed.
                if (port == 0) {
                    System.out.println("Thread dump cannot be generated.No JMX port defined for '" + mappedProcessName + "'");
                    return;
                }
                // Nanny produces the stack text for the service; this process only prints the
                // returned string.
                threadDump = (String) m_mBeanServerConnection.invoke(m_nannyProcessHelper.getNannyMBeanName(), "showStackTrace", params, signature);
            }
            System.out.println("Thread dump generated at: " + (new Date()).toString());
            System.out.println(threadDump);
        } catch (final Exception e) {
            System.out.println("Error: " + e.toString());
        }
    }


    public void generateHeapDump(final String processName, final String filePath) {
        try {
            // Checked case-insensitively, so .HPROF is accepted too. Any other name is rejected
            // before anything is deleted.
            if (!filePath.toLowerCase().endsWith(".hprof")) {
                System.out.println("Error: Provide a file with .hprof extension. Example: <HPBSM>\\temp\\xyz.hprof");
                return;
            }
            final File file = new File(filePath);
            // An existing file is removed first because HotSpotDiagnostic dumpHeap fails with an
            // IOException when the output file already exists. This deletes the existing file even
            // if the dump later fails.
            if (file.exists()) {
                file.delete();
            }

            MBeanServerConnection mBeanConn = null;

            if (m_mBeanServerConnection == null) {
                return;
            }
            // For Nanny, the dump runs in Nanny's own JVM over the existing connection. For any
            // other service, a new connection to that service is opened on localhost.
            if (NANNY.equals(processName)) {
                mBeanConn = m_mBeanServerConnection;
            } else {
                final String mappedProcessName = m_nannyProcessHelper.mapServiceName(processName);

                if (mappedProcessName == null) {
                    printNoSuchServiceExistsError(processName);
                    return;
                }
                // A null host means localhost. The port comes from Nanny, and the
                // JBOSS_SERVICE_NAME service also gets realm credentials.
                mBeanConn = m_nannyProcessHelper.connectServiceMBeanServer(null, mappedProcessName);

                if (mBeanConn == null) {
                    System.out.println("Error: MBean server connection on process " + mappedProcessName + " failed.");
                    return;
                }
            }
            try {

                // The boolean is dumpHeap's live flag; true asks for only reachable objects to be
                // written.
                final Object[] params = {filePath, true};
                final String[] signature = {"java.lang.String", "boolean"};
                System.out.println("Heap dump is being created. Please wait...");
                // The target JVM writes the file itself, so a relative path is resolved against
                // that process's working directory.
                mBeanConn.invoke(new ObjectName(HOTSPOT_DIAGNOSTIC_MBEAN_NAME), "dumpHeap", params, signature);
                System.out.println("Successfully created heap dump on " + filePath);

            } catch (final MalformedObjectNameException e) {
                System.out.println("The Bean Name is malformed: " + e.getMessage());
            } catch (final IOException e) {
                System.out.println("Unable to create heap dump on : '" + filePath + "' ." + e.toString());
            }

        } catch (final Exception e) {
            System.out.println("An error occurred while generating heap dump: " + e.toString());
        }

    }


    public void listAllServicesStatus() {
        final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        try {
            // Re-creates the helper and retries the Nanny connection when either is missing, so
            // this command still works if the constructor failed to connect.
            if (m_nannyProcessHelper == null) {
                m_nannyProcessHelper = new NannyProcessHelper();
            }
            if (m_mBeanServerConnection == null) {
                m_mBeanServerConnection = m_nannyProcessHelper.getNannyMBeanServerConnection();
            }
            if (m_mBeanServerConnection == null) {
                return;
            }

            final Collection<ServiceInfoGetter> listServiceInfo = (Collection<ServiceInfoGetter>) m_mBeanServerConnection.invoke(m_nannyProcessHelper.getNannyMBeanName(), "listServiceInfo", null, null);

            // The HashSet drops entries that ServiceInfoGetter's equals and hashCode count as
            // equal. Its iteration order, not Nanny's list order, sets the print order.
            final HashSet<ServiceInfoGetter> hashSet = new HashSet<>(listServiceInfo);
            final Iterator<ServiceInfoGetter> itr = hashSet.iterator();
            while (itr.hasNext()) {
                final ServiceInfoGetter iGetter = itr.next();

                final long longTime = iGetter.getStatusTime();
                String timeString;
                // A status time of 0 prints as "--". Any other value is taken as epoch
                // milliseconds, which SimpleDateFormat accepts as a Number.
                if (longTime == 0) {
                    timeString = "--";
                } else {
                    timeString = sdf.format(longTime);
                }

                System.out.println("");
                System.out.println("Service Name    = " + iGetter.getServiceName());
                System.out.println("Process Name    = " + iGetter.getProcessName());
                System.out.println("Process Status  = " + iGetter.getProcessStatus().toString());
                System.out.println("Execution Order = " + iGetter.getExcutionOrder());
                System.out.println("Status Since    = " + timeString);
                System.out.println("-------------------------------------");
            }
        } catch (final Exception e) {
            System.out.println("Error: " + e.toString());
        }
    }

    public void startAllServices() {
        try {
            if (m_nannyProcessHelper == null) {
                m_nannyProcessHelper = new NannyProcessHelper();
            }
            // Same lazy reconnect as in listAllServicesStatus. A connection that is still null
            // returns silently after the helper's printed error.
            if (m_mBeanServerConnection == null) {
                m_mBeanServerConnection = m_nannyProcessHelper.getNannyMBeanServerConnection();
            }
            if (m_mBeanServerConnection == null) {
                return;
            }
            // A single call to Nanny starts every service; nothing is printed on success.
            m_mBeanServerConnection.invoke(m_nannyProcessHelper.getNannyMBeanName(), "startAllServices", null, null);
        } catch (final Exception e) {
            System.out.println("Error: " + e.toString());
        }
    }

    public void stopAllServices() {
        try {
            if (m_nannyProcessHelper == null) {
                m_nannyProcessHelper = new NannyProcessHelper();
            }
            if (m_mBeanServerConnection == null) {
                m_mBeanServerConnection = m_nannyProcessHelper.getNannyMBeanServerConnection();
            }
            if (m_mBeanServerConnection == null) {
                return;
            }
            m_mBeanServerConnection.invoke(m_nannyProcessHelper.getNannyMBeanName(), "stopAllServices", null, null);
        } catch (final Exception e) {
            System.out.println("Error: " + e.toString());
        }
    }

    public void startService(final String processName) {
        try {
            final String mappedProcessName = m_nannyProcessHelper.mapServiceName(processName);
            if (mappedProcessName == null) {
                printNoSuchServiceExistsError(processName);
                return;
            }

            final Object[] params = {mappedProcessName};
            final String[] signature = {"java.lang.String"};

            final Boolean isRunning = m_nannyProcessHelper.isServiceRunning(params, signature);
            // Only a definite TRUE skips the call; an unknown state (null) still sends
            // startService.
            if ((isRunning != null) && isRunning) {
                System.out.println("The service has already started!");
                return;
            }
            m_mBeanServerConnection.invoke(m_nannyProcessHelper.getNannyMBeanName(), "startService", params, signature);
        } catch (final Exception e) {
            System.out.println("Error: " + e.toString());
        }
    }

    public void stopService(final String processName) {
        try {
            final String mappedProcessName = m_nannyProcessHelper.mapServiceName(processName);

            if (mappedProcessName == null) {
                printNoSuchServiceExistsError(processName);
                return;
            }

            final Object[] params = {mappedProcessName};
            final String[] signature = {"java.lang.String"};

            final Boolean isRunning = m_nannyProcessHelper.isServiceRunning(params, signature);
            // Mirror of startService: only a definite FALSE skips the call, and null still sends
            // stopService.
            if ((isRunning != null) && !isRunning) {
                System.out.println("The service has already stopped!");
                return;
            }
            m_mBeanServerConnection.invoke(m_nannyProcessHelper.getNannyMBeanName(), "stopService", params, signature);
        } catch (final Exception e) {
            System.out.println("Error: " + e.toString());
        }
    }

    public void restartService(final String processName) {
        try {
            final String mappedProcessName = m_nannyProcessHelper.mapServiceName(processName);

            if (mappedProcessName == null) {
                printNoSuchServiceExistsError(processName);
                return;
            }

            final Object[] params = {mappedProcessName};
            final String[] signature = {"java.lang.String"};
            // There is no running check here, so Nanny's restartService is invoked whatever the
            // current state.
            m_mBeanServerConnection.invoke(m_nannyProcessHelper.getNannyMBeanName(), "restartService", params, signature);
        } catch (final Exception e) {
            System.out.println("Error: " + e.toString());
        }
    }
}
