// Stand-in for the platform's event browser MBean: the active sessions of the event browser, each
// with its user, login time and the events its browser cache holds, from the platform home's
// conf/eventbrowser.properties, read on each call; counts them per user and sums the caches.
package com.hp.opr.standin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.hp.opr.platform.api.PlatformEnvironment;

public class EventBrowser implements EventBrowserMBean {
    static final String FILE = "conf/eventbrowser.properties";
    private static final String SESSION = "session.";

    /** session.&lt;id&gt;=&lt;user&gt;, &lt;login time yyyy-MM-dd HH:mm:ss&gt;, &lt;events in its browser cache&gt;. */
    private static final class Session {
        private final String m_id;
        private final String m_user;
        private final long m_since;
        private final int m_events;

        private Session(String id, String value) {
            String[] fields = value.split(",");
            if (fields.length != 3) {
                throw new IllegalStateException(FILE + ": " + SESSION + id + " needs a user, a login time and the events cached");
            }
            m_id = id;
            m_user = fields[0].trim();
            try {
                m_since = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(fields[1].trim()).getTime();
            } catch (ParseException e) {
                throw new IllegalStateException(FILE + ": " + SESSION + id + ": " + e.getMessage());
            }
            m_events = Integer.parseInt(fields[2].trim());
        }
    }

    private static List<Session> sessions() {
        Properties props = PlatformEnvironment.readProperties(FILE);
        List<Session> sessions = new ArrayList<>();
        for (String key : props.stringPropertyNames()) {
            if (key.startsWith(SESSION)) {
                sessions.add(new Session(key.substring(SESSION.length()), props.getProperty(key)));
            }
        }
        sessions.sort(Comparator.comparingLong((Session s) -> s.m_since).thenComparing(s -> s.m_id));
        return sessions;
    }

    @Override
    public String listActiveSessions() {
        StringBuilder sb = new StringBuilder();
        for (Session session : sessions()) {
            sb.append(session.m_id).append('\t').append(session.m_user).append('\t').append(session.m_since).append('\n');
        }
        return sb.toString();
    }

    @Override
    public Map<String, Integer> retrieveSessionStatistics() {
        List<Session> sessions = sessions();
        Map<String, Integer> perUser = new HashMap<>();
        for (Session session : sessions) {
            perUser.merge(session.m_user, 1, Integer::sum);
        }
        Map<String, Integer> statistics = new LinkedHashMap<>();
        statistics.put("Active sessions", sessions.size());
        statistics.put("Users logged in", perUser.size());
        statistics.put("Most sessions of one user", perUser.values().stream().max(Integer::compare).orElse(0));
        return statistics;
    }

    @Override
    public Map<String, Integer> retrieveCacheSizes() {
        Map<String, Integer> caches = new LinkedHashMap<>();
        for (Session session : sessions()) {
            caches.put(session.m_id + " (" + session.m_user + ")", session.m_events);
        }
        return caches;
    }
}
