/*
 * Connects to the MBean server of the mercuryAS service through NannyProcessHelper and calls
 * operations of the event browser MBean, printing active sessions, session statistics and cache
 * sizes to standard output. The three public methods all go through invoke, which reconnects while
 * the stored connection is null and returns null, making the caller return without output, when it
 * still cannot connect. Each public method catches any Exception and prints it instead of throwing
 * it, so a listing can stop partway with the rows printed so far left on screen.
 */
package com.hp.opr.support.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

/**
 * Reports sessions and cache size of the event browser on a gateway, read from the event browser
 * MBean of the mercuryAS service.
 */
public class UIBrowserUtil {
    private final boolean m_verbose;
    private NannyProcessHelper m_nannyProcessHelper = null;
    /**
     * Shared by all operations; stays null until a connection succeeds, either here in the
     * constructor or later in invoke.
     */
    private MBeanServerConnection m_mBeanServerConnection = null;
    private static final String MERCURYAS_SERVICE_NAME = "mercuryAS";
    private static final String EVENT_BROWSER_MBEAN = "opr.ui:name=EventBrowserMBean";

    public UIBrowserUtil(boolean verbose) {
        m_verbose = verbose;
        m_nannyProcessHelper = new NannyProcessHelper();
        // If the connection fails, the field stays null and each public method retries it.
        m_mBeanServerConnection = m_nannyProcessHelper.connectServiceMBeanServer(null, MERCURYAS_SERVICE_NAME);
    }

    public void showActiveSessions() {
        try {
            // One line per session, oldest first: session id, user and since (ms), separated by tabs.
            String sessions = (String) invoke("listActiveSessions");
            if (sessions == null) {
                return;
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The header uses the same widths as the rows, user padded to 20 and session id to 36,
            // so the columns line up.
            System.out.printf("%-20s %-36s %s%n", "User", "Session Id", "Since");
            int listed = 0;
            for (String line : sessions.split("\n")) {
                String[] fields = line.split("\t");
                // A line without exactly three tab-separated fields, such as "s1\tadmin" or a
                // trailing empty line, is skipped and not counted; a third field that is not a
                // number throws NumberFormatException, which ends the listing before the count
                // line.
                if (fields.length == 3) {
                    System.out.printf("%-20s %-36s %s%n", fields[1], fields[0], sdf.format(new Date(Long.parseLong(fields[2]))));
                    listed++;
                }
            }
            // Counts only the rows that were printed, not the lines the MBean returned.
            System.out.println("Active sessions: " + listed);
        } catch (Exception e) {
            System.out.println("Error: " + e.toString());
        }
    }

    public void getSessionStats() {
        try {
            // The cast is unchecked, so the types of the entries are only found out when printf
            // formats them.
            Map<String, Integer> stats = (Map<String, Integer>) invoke("retrieveSessionStatistics");
            if (stats == null) {
                return;
            }
            for (Map.Entry<String, Integer> stat : stats.entrySet()) {
                System.out.printf("%-28s: %d%n", stat.getKey(), stat.getValue());
            }
        } catch (Exception e) {
            System.out.println("Error: " + e.toString());
        }
    }

    public void getBrowserCacheSize() {
        try {
            Map<String, Integer> caches = (Map<String, Integer>) invoke("retrieveCacheSizes");
            if (caches == null) {
                return;
            }
            // The total is a long so that summing int counts cannot overflow: two caches of
            // 2,000,000,000 events give 4,000,000,000.
            long total = 0;
            System.out.printf("%-48s %10s%n", "Browser Cache", "Events");
            for (Map.Entry<String, Integer> cache : caches.entrySet()) {
                System.out.printf("%-48s %10d%n", cache.getKey(), cache.getValue());
                total += cache.getValue();
            }
            System.out.printf("%-48s %10d%n", "Total", total);
        } catch (Exception e) {
            System.out.println("Error: " + e.toString());
        }
    }

    /**
     * Null when there is no connection; the helper has printed why.
     */
    private Object invoke(String operation) throws Exception {
        if (m_mBeanServerConnection == null) {
            m_mBeanServerConnection = m_nannyProcessHelper.connectServiceMBeanServer(null, MERCURYAS_SERVICE_NAME);
        }
        if (m_mBeanServerConnection == null) {
            return null;
        }
        // Called with no parameters and no signature; the result is returned uncast, for the
        // caller to cast.
        return m_mBeanServerConnection.invoke(new ObjectName(EVENT_BROWSER_MBEAN), operation, null, null);
    }
}
