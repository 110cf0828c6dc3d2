package com.hp.opr.support.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.apache.commons.lang.time.DurationFormatUtils;

/**
 * Lists the High Availability Controller assignment of the services, read from the controller's
 * MBean in the mercuryAS service.
 */
public class HacStatusUtil {
    private NannyProcessHelper m_nannyProcessHelper = null;
    private MBeanServerConnection m_mBeanServerConnection = null;
    private static final String MERCURYAS_SERVICE_NAME = "mercuryAS";
    private static final String HAC_MBEAN = "Foundations:service=high-availability-controller";
    private static final String SINCE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DURATION_FORMAT = "d'd' H'h' m'm' s's'";

    public HacStatusUtil() {
        m_nannyProcessHelper = new NannyProcessHelper();
        // If the connection fails, the field stays null and listHacStatus retries it.
        m_mBeanServerConnection = m_nannyProcessHelper.connectServiceMBeanServer(null, MERCURYAS_SERVICE_NAME);
    }

    /**
     * Prints a block per service in the form LGAnalyzer reads back: service, process, and state
     * with the time since when and how long it has been so.
     */
    public void listHacStatus() {
        try {
            if (m_mBeanServerConnection == null) {
                m_mBeanServerConnection = m_nannyProcessHelper.connectServiceMBeanServer(null, MERCURYAS_SERVICE_NAME);
            }
            // The helper has printed why there is no connection.
            if (m_mBeanServerConnection == null) {
                return;
            }
            // One line per service: service, process, state and since (ms), separated by tabs.
            String assignments = (String) m_mBeanServerConnection.invoke(new ObjectName(HAC_MBEAN), "listServiceAssignments", null, null);
            long now = System.currentTimeMillis();
            SimpleDateFormat sdf = new SimpleDateFormat(SINCE_FORMAT);
            int listed = 0;
            for (String line : assignments.split("\n")) {
                String[] fields = line.split("\t");
                if (fields.length != 4) {
                    continue;
                }
                long since = Long.parseLong(fields[3]);
                System.out.println("Service                     : " + fields[0]);
                System.out.println("Process                     : " + fields[1]);
                System.out.println("State - [Since] - [Duration]:" + fields[2] + " - [" + sdf.format(new Date(since)) + "] - ["
                        + DurationFormatUtils.formatDuration(Math.max(0, now - since), DURATION_FORMAT) + "]");
                System.out.println("");
                listed++;
            }
            if (listed == 0) {
                System.out.println("No service is assigned by the High Availability Controller.");
            }
        } catch (Exception e) {
            System.out.println("Error: " + e.toString());
        }
    }
}
