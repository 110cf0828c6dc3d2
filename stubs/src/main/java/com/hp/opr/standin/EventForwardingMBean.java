// Stand-in for the platform's event forwarding MBean interface
// (opr.forwarding:name=EventForwardingMBean in OPR): the operations the tools invoke.
package com.hp.opr.standin;

import java.util.Map;

public interface EventForwardingMBean {
    /** The connected target servers, by name. */
    String[] listTargetServers();

    /** The target's counters "new" (new events forwarded), "changes" (event changes forwarded), "failed" and "pending". */
    Map<String, Long> retrieveStatistics(String target);

    /** The forwarding processor that handles the target. */
    String retrieveProcessor(String target);
}
