// Stand-in for the platform's event browser MBean interface (opr.ui:name=EventBrowserMBean in
// mercuryAS): the operations the tools invoke.
package com.hp.opr.standin;

import java.util.Map;

public interface EventBrowserMBean {
    /** One line per active session, oldest first: session id, user and since when (ms since 1970), separated by tabs. */
    String listActiveSessions();

    /** Counts of the sessions, by label. */
    Map<String, Integer> retrieveSessionStatistics();

    /** The events each session's browser cache holds, by cache. */
    Map<String, Integer> retrieveCacheSizes();
}
