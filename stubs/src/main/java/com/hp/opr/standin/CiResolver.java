// Stand-in for the platform's CI resolver MBean: contexts, their settings and the CI list from the
// platform home's conf/ciresolver.properties, read on each call; counts the CIs of a context per
// type and resolves a hint by comparing its parts with the names and host names of the CIs.
package com.hp.opr.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;

import com.hp.opr.platform.api.PlatformEnvironment;

public class CiResolver implements CiResolverMBean {
    static final String FILE = "conf/ciresolver.properties";
    private static final int LISTED = 5;

    /** ci.&lt;id&gt;=&lt;type&gt;, &lt;name&gt;, &lt;host names&gt;[, &lt;monitored indicators&gt;]; lists separated by spaces. */
    private static final class Ci {
        private final String m_id;
        private final String m_type;
        private final String m_name;
        private final List<String> m_hosts;
        private final List<String> m_indicators;
        private int m_matched;

        private Ci(String id, String value) {
            String[] fields = value.split(",", 4);
            if (fields.length < 3) {
                throw new IllegalStateException(FILE + ": ci." + id + " needs a type, a name and host names");
            }
            m_id = id;
            m_type = fields[0].trim();
            m_name = fields[1].trim();
            m_hosts = HomeConfig.list(fields[2], " ");
            m_indicators = HomeConfig.list(fields.length > 3 ? fields[3] : null, " ");
        }

        /** The hint part is the CI's name, one of its host names or the first label of one. */
        private boolean matches(String part) {
            for (String host : m_hosts) {
                if (host.equalsIgnoreCase(part) || host.split("\\.")[0].equalsIgnoreCase(part)) {
                    return true;
                }
            }
            return m_name.equalsIgnoreCase(part);
        }

        private boolean monitors(String indicator) {
            for (String monitored : m_indicators) {
                if (monitored.equalsIgnoreCase(indicator)) {
                    return true;
                }
            }
            return false;
        }
    }

    private static String prefix(Properties props, String context) {
        if (!HomeConfig.list(props.getProperty("contexts"), ",").contains(context)) {
            throw new IllegalArgumentException("No CI resolver context '" + context + "'");
        }
        return "context." + context + ".";
    }

    /** The CIs of the context's types, in the order of their ids. */
    private static List<Ci> cis(Properties props, String context) {
        List<String> types = HomeConfig.list(props.getProperty(prefix(props, context) + "ciTypes"), ",");
        List<Ci> cis = new ArrayList<>();
        for (String key : new TreeSet<>(props.stringPropertyNames())) {
            if (key.startsWith("ci.")) {
                Ci ci = new Ci(key.substring(3), props.getProperty(key));
                if (types.contains(ci.m_type)) {
                    cis.add(ci);
                }
            }
        }
        return cis;
    }

    @Override
    public String printContextList() {
        return "CI resolver contexts: " + HomeConfig.list(PlatformEnvironment.readProperties(FILE).getProperty("contexts"), ",") + "\n";
    }

    @Override
    public String printSettings(String context) {
        Properties props = PlatformEnvironment.readProperties(FILE);
        String prefix = prefix(props, context);
        StringBuilder sb = new StringBuilder("CI resolver settings {\ncontext = ").append(context);
        for (String key : new TreeSet<>(props.stringPropertyNames())) {
            if (key.startsWith(prefix)) {
                sb.append('\n').append(key.substring(prefix.length())).append(" = ").append(props.getProperty(key));
            }
        }
        return sb.append("}").toString();
    }

    /** Types by falling count, then by name. */
    @Override
    public String printCiTypeHistogram(String context) {
        List<Ci> cis = cis(PlatformEnvironment.readProperties(FILE), context);
        Map<String, Integer> counts = new TreeMap<>();
        for (Ci ci : cis) {
            counts.merge(ci.m_type, 1, Integer::sum);
        }
        List<Map.Entry<String, Integer>> types = new ArrayList<>(counts.entrySet());
        types.sort((a, b) -> b.getValue() - a.getValue());
        StringBuilder sb = new StringBuilder("CI type histogram of context '" + context + "' (" + cis.size() + " CIs)\n");
        for (Map.Entry<String, Integer> type : types) {
            sb.append(String.format("%-30s %8d%n", type.getKey(), type.getValue()));
        }
        return sb.toString();
    }

    /**
     * A CI scores the percentage of the hint's comma-separated parts it matches. The best CI
     * resolves when it reaches the context's minScore and no other CI scores as much; the ETI
     * hint's indicator (before its ':') counts as one more hint that the resolved CI matches when
     * it monitors that indicator.
     */
    @Override
    public String resolveHint(String context, String hint, String etiHint) {
        Properties props = PlatformEnvironment.readProperties(FILE);
        String prefix = prefix(props, context);
        int minScore = Integer.parseInt(props.getProperty(prefix + "minScore", "100").trim());
        List<String> parts = HomeConfig.list(hint, ",");
        List<Ci> matching = new ArrayList<>();
        for (Ci ci : cis(props, context)) {
            for (String part : parts) {
                ci.m_matched += ci.matches(part) ? 1 : 0;
            }
            if (ci.m_matched > 0) {
                matching.add(ci);
            }
        }
        String note = "Note: Hint parts are compared with the names, host names and short host names of the CIs of types "
                + props.getProperty(prefix + "ciTypes") + "\n";
        if (matching.isEmpty()) {
            return "Hint '" + hint + "' in context '" + context + "' gave no result: " + note;
        }
        matching.sort((a, b) -> b.m_matched - a.m_matched);
        Ci best = matching.get(0);
        int score = 100 * best.m_matched / parts.size();
        int tied = 0;
        while (tied < matching.size() && matching.get(tied).m_matched == best.m_matched) {
            tied++;
        }
        boolean success = score >= minScore && tied == 1;
        boolean ambiguous = score >= minScore && tied > 1;
        String indicator = etiHint == null || etiHint.trim().isEmpty() ? null : etiHint.split(":")[0].trim();
        boolean monitored = indicator != null && best.monitors(indicator);

        StringBuilder sb = new StringBuilder("Resolution Result\n");
        sb.append("HintCount: ").append(parts.size() + (indicator != null ? 1 : 0)).append('\n');
        sb.append("matchedHintCount: ").append(best.m_matched + (success && monitored ? 1 : 0)).append('\n');
        if (success) {
            sb.append("Ci Id: ").append(best.m_id).append(':').append(best.m_name).append('\n');
        }
        sb.append("Success: ").append(success).append('\n');
        sb.append("Ambiguous: ").append(ambiguous).append('\n');
        sb.append("Missing Monitor CI: ").append(success && indicator != null && !monitored).append('\n');
        if (success) {
            sb.append("Result Message: [Resolved to ").append(best.m_name).append(" with score ").append(score).append("]\n");
            sb.append("Result List: [");
            for (int i = 0; i < Math.min(LISTED, matching.size()); i++) {
                Ci ci = matching.get(i);
                sb.append(i > 0 ? ", {" : "{").append(ci.m_name).append(", id=").append(ci.m_id).append('(').append(ci.m_type)
                        .append("): ").append(100 * ci.m_matched / parts.size()).append('}');
            }
            sb.append("]\n");
        } else if (ambiguous) {
            sb.append("Result Message: [").append(tied).append(" CIs match the hint with score ").append(score).append("]\n");
            sb.append("AmbiguousResolution of hint '").append(hint).append("': ").append(tied).append(" matching CIs\n");
            for (int i = 0; i < Math.min(LISTED, tied); i++) {
                sb.append("Ambiguous Ci: ").append(matching.get(i).m_name).append(" (").append(matching.get(i).m_id).append(")\n");
            }
        } else {
            sb.append("Result Message: [Best match ").append(best.m_name).append(" scored ").append(score)
                    .append(", below the minimum score ").append(minScore).append(" of context '").append(context).append("']\n");
        }
        return sb.append(note).toString();
    }
}
