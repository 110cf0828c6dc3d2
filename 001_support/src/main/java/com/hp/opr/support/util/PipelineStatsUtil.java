/*
 * Reads and resets pipeline statistics by invoking the PipelineStatsMBean on the OPR service's own
 * JMX server, which NannyProcessHelper locates through the port Nanny reports for that service.
 * The constructor opens that connection and records the full local host name, which tags each
 * printed report. Both commands retry the connection while it is null and print any error instead
 * of throwing.
 */
package com.hp.opr.support.util;

import com.hp.opr.platform.api.PlatformEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

public class PipelineStatsUtil {
    private NannyProcessHelper m_nannyProcessHelper = null;
    private MBeanServerConnection m_mBeanServerConnection = null;
    private final String m_localhost;
    private static final String OPR_SERVICE_NAME = "OPR";
    private static final String PIPELINE_STATS = "opr.store:name=PipelineStatsMBean";

    public PipelineStatsUtil() {
        m_nannyProcessHelper = new NannyProcessHelper();
        // A null host means localhost. A failed lookup or connect leaves the field null, and each
        // command retries it.
        m_mBeanServerConnection = m_nannyProcessHelper.connectServiceMBeanServer(null, OPR_SERVICE_NAME);
        m_localhost = PlatformEnvironment.getFullLocalHostNameFromInetAddress();
    }

    public void getReport() {
        try {
            if (m_nannyProcessHelper == null) {
                m_nannyProcessHelper = new NannyProcessHelper();
            }
            if (m_mBeanServerConnection == null) {
                m_mBeanServerConnection = m_nannyProcessHelper.connectServiceMBeanServer(null, OPR_SERVICE_NAME);
            }

            // The signature array declares getReport with one String parameter, so a fixed
            // placeholder value is sent to match it.
            Object[] params = {"dummy"};
            String[] signature = {"java.lang.String"};
            String report = (String)m_mBeanServerConnection.invoke(new ObjectName(PIPELINE_STATS), "getReport", params, signature);
            Date now = new Date(System.currentTimeMillis());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
            String simpleDateTime = sdf.format(now);

            System.out.println("");
            System.out.println("Pipeline Report:");
            System.out.println("----------------");
            System.out.println(report);
            // The footer line is the local time with milliseconds (pattern yyyy-MM-dd
            // HH:mm:ss,SSS) followed by the host name, then a blank line.
            System.out.println(simpleDateTime + " " + m_localhost + "\n");

        } catch (Exception e) {
            System.out.println("Error: " + e.toString());
        }
    }


    public void reset() {
        try {
            if (m_nannyProcessHelper == null) {
                m_nannyProcessHelper = new NannyProcessHelper();
            }
            if (m_mBeanServerConnection == null) {
                m_mBeanServerConnection = m_nannyProcessHelper.connectServiceMBeanServer(null, OPR_SERVICE_NAME);
            }

            // reset takes no arguments and returns a String, which is printed as is.
            String result = (String) m_mBeanServerConnection.invoke(new ObjectName(PIPELINE_STATS), "reset", null, null);
            System.out.println("");
            System.out.println(result);
        } catch (Exception e) {
            System.out.println("Error: " + e.toString());
        }
    }
}
