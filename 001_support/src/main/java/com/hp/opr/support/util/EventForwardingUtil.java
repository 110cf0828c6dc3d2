/*
 * Prints event forwarding figures per target server by calling operations of one MBean in the OPR
 * service. The constructor connects through NannyProcessHelper, and getTargets reconnects when
 * that connection is still null. Both public methods first resolve the target list with getTargets
 * and stop quietly when it returns null. They then invoke one MBean operation per server and print
 * a block for it. Any exception is caught and printed as one error line, which ends the loop for
 * the remaining servers.
 */
package com.hp.opr.support.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

/**
 * Shows event forwarding statistics and assignments per target server, read from the event
 * forwarding MBean of the OPR service. A null target means all targets.
 */
public class EventForwardingUtil {
    private NannyProcessHelper m_nannyProcessHelper = null;
    private MBeanServerConnection m_mBeanServerConnection = null;
    private static final String OPR_SERVICE_NAME = "OPR";
    private static final String FORWARDING_MBEAN = "opr.forwarding:name=EventForwardingMBean";
    /**
     * Parameter types for retrieveStatistics and retrieveProcessor, whose single argument is the
     * server name; invoke needs them to pick the operation.
     */
    private static final String[] SIGNATURE = {"java.lang.String"};

    public EventForwardingUtil() {
        m_nannyProcessHelper = new NannyProcessHelper();
        // May leave the connection null; getTargets retries it before each command.
        m_mBeanServerConnection = m_nannyProcessHelper.connectServiceMBeanServer(null, OPR_SERVICE_NAME);
    }

    public void showEventForwardingStatistics(String target, boolean details) {
        try {
            List<String> targets = getTargets(target);
            if (targets == null) {
                return;
            }
            for (String server : targets) {
                Map<String, Long> stats = (Map<String, Long>) m_mBeanServerConnection.invoke(new ObjectName(FORWARDING_MBEAN),
                        "retrieveStatistics", new Object[] {server}, SIGNATURE);
                // The values are unboxed into long, so a key missing from the map throws a
                // NullPointerException, which is caught below and printed as an error.
                long newEvents = stats.get("new");
                long changes = stats.get("changes");
                long failed = stats.get("failed");
                System.out.println("Target Server        : " + server);
                // Forwarded counts both new events and changes: with new 8 and changes 2 it prints
                // 10.
                System.out.println("Forwarded            : " + (newEvents + changes));
                System.out.println("Failed               : " + failed);
                System.out.println("Pending              : " + stats.get("pending"));
                if (details) {
                    System.out.println("  New Events         : " + newEvents);
                    System.out.println("  Event Changes      : " + changes);
                    // The share of failed among all attempts, 0 when there was none.
                    long attempts = newEvents + changes + failed;
                    // Locale.ROOT keeps a dot as the decimal separator, and "%%" prints a literal
                    // percent sign. With new 8, changes 2 and failed 10 there are 20 attempts,
                    // which prints "50.0 %".
                    System.out.println("  Failure Rate       : " + String.format(Locale.ROOT, "%.1f %%", attempts == 0 ? 0.0 : 100.0 * failed / attempts));
                }
                System.out.println("");
            }
        } catch (Exception e) {
            System.out.println("Error: " + e.toString());
        }
    }

    public void showCurrentForwardingProcessors(String target) {
        try {
            List<String> targets = getTargets(target);
            if (targets == null) {
                return;
            }
            for (String server : targets) {
                String processor = (String) m_mBeanServerConnection.invoke(new ObjectName(FORWARDING_MBEAN),
                        "retrieveProcessor", new Object[] {server}, SIGNATURE);
                System.out.println("Target Server        : " + server);
                System.out.println("Forwarding Processor : " + processor);
                System.out.println("");
            }
        } catch (Exception e) {
            System.out.println("Error: " + e.toString());
        }
    }

    /**
     * All connected target servers for a null target, else the one whose name matches the target
     * ignoring case. Null, after saying why, when there is no connection or no such target.
     */
    private List<String> getTargets(String target) throws Exception {
        if (m_mBeanServerConnection == null) {
            m_mBeanServerConnection = m_nannyProcessHelper.connectServiceMBeanServer(null, OPR_SERVICE_NAME);
        }
        // The helper has printed why there is no connection.
        if (m_mBeanServerConnection == null) {
            return null;
        }
        // A no-argument operation, so both the parameter array and the signature are null.
        String[] servers = (String[]) m_mBeanServerConnection.invoke(new ObjectName(FORWARDING_MBEAN), "listTargetServers", null, null);
        if (servers.length == 0) {
            System.out.println("No target server is connected for event forwarding.");
            return null;
        }
        if (target == null) {
            // Every connected server, in the order the MBean lists them.
            return Arrays.asList(servers);
        }
        for (String server : servers) {
            // The first case-insensitive match wins, and the server's own spelling is what gets
            // passed to the MBean.
            if (server.equalsIgnoreCase(target)) {
                return Collections.singletonList(server);
            }
        }
        // Lists the valid names so the user can retry with one of them.
        System.out.println("No target server with name '" + target + "' is connected. Following target servers are connected:");
        for (String server : servers) {
            System.out.println(server);
        }
        return null;
    }
}
