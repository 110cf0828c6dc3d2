// Stand-in for the platform's pipeline statistics MBean: per step of the event pipeline the events
// processed and their processing time, read from the platform home's conf/pipeline.properties on
// first use, kept in memory, reported as a table and set to zero by reset.
package com.hp.opr.standin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import com.hp.opr.platform.api.PlatformEnvironment;

public class PipelineStats implements PipelineStatsMBean {
    static final String FILE = "conf/pipeline.properties";

    private List<String> m_steps;
    private long[] m_events;
    private long[] m_millis;
    private long m_since;

    /** steps=the steps in order; step.&lt;step&gt;=&lt;events processed&gt;, &lt;processing time in ms&gt;. */
    private void load() {
        if (m_steps != null) {
            return;
        }
        Properties props = PlatformEnvironment.readProperties(FILE);
        List<String> steps = HomeConfig.list(props.getProperty("steps"), ",");
        m_events = new long[steps.size()];
        m_millis = new long[steps.size()];
        for (int i = 0; i < steps.size(); i++) {
            List<String> counters = HomeConfig.list(props.getProperty("step." + steps.get(i)), ",");
            if (counters.size() != 2) {
                throw new IllegalStateException(FILE + ": step." + steps.get(i) + " needs the events processed and their time in ms");
            }
            m_events[i] = Long.parseLong(counters.get(0));
            m_millis[i] = Long.parseLong(counters.get(1));
        }
        m_steps = steps;
        m_since = System.currentTimeMillis();
    }

    @Override
    public synchronized String getReport(String arg) {
        load();
        StringBuilder sb = new StringBuilder(String.format(Locale.ROOT, "%-24s %12s %14s %14s%n", "Step", "Events", "Time (ms)", "Average (ms)"));
        for (int i = 0; i < m_steps.size(); i++) {
            double average = m_events[i] == 0 ? 0 : (double) m_millis[i] / m_events[i];
            sb.append(String.format(Locale.ROOT, "%-24s %12d %14d %14.2f%n", m_steps.get(i), m_events[i], m_millis[i], average));
        }
        sb.append("Counted since ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(m_since)));
        return sb.toString();
    }

    @Override
    public synchronized String reset() {
        load();
        for (int i = 0; i < m_steps.size(); i++) {
            m_events[i] = 0;
            m_millis[i] = 0;
        }
        m_since = System.currentTimeMillis();
        return "Pipeline statistics reset: the counters of " + m_steps.size() + " steps are 0";
    }
}
