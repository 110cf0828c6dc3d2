// Stand-in for the platform's event forwarding MBean: the target servers, their counters and the
// number of forwarding processors from the platform home's conf/forwarding.properties, read on each
// call; the targets, by name, are handed to the processors in turn.
package com.hp.opr.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import com.hp.opr.platform.api.PlatformEnvironment;

public class EventForwarding implements EventForwardingMBean {
    static final String FILE = "conf/forwarding.properties";
    private static final String TARGET = "target.";
    private static final String[] COUNTERS = {"new", "changes", "failed", "pending"};

    /** processors=&lt;count&gt;; target.&lt;server&gt;=&lt;new events&gt;, &lt;changes&gt;, &lt;failed&gt;, &lt;pending&gt;. */
    private static List<String> targets(Properties props) {
        List<String> targets = new ArrayList<>();
        for (String key : new TreeSet<>(props.stringPropertyNames())) {
            if (key.startsWith(TARGET)) {
                targets.add(key.substring(TARGET.length()));
            }
        }
        return targets;
    }

    private static Properties target(String target) {
        Properties props = PlatformEnvironment.readProperties(FILE);
        if (!props.containsKey(TARGET + target)) {
            throw new IllegalArgumentException("No forwarding target server '" + target + "'");
        }
        return props;
    }

    @Override
    public String[] listTargetServers() {
        return targets(PlatformEnvironment.readProperties(FILE)).toArray(new String[0]);
    }

    @Override
    public Map<String, Long> retrieveStatistics(String target) {
        List<String> values = HomeConfig.list(target(target).getProperty(TARGET + target), ",");
        if (values.size() != COUNTERS.length) {
            throw new IllegalStateException(FILE + ": " + TARGET + target + " needs " + String.join(", ", COUNTERS));
        }
        Map<String, Long> statistics = new LinkedHashMap<>();
        for (int i = 0; i < COUNTERS.length; i++) {
            statistics.put(COUNTERS[i], Long.valueOf(values.get(i)));
        }
        return statistics;
    }

    @Override
    public String retrieveProcessor(String target) {
        Properties props = target(target);
        int processors = Integer.parseInt(props.getProperty("processors", "1").trim());
        return "ForwardingProcessor-" + (targets(props).indexOf(target) % processors + 1);
    }
}
