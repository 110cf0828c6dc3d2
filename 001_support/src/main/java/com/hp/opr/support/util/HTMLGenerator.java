package com.hp.opr.support.util;

import java.util.List;

/**
 * Renders the agent status of nodes as an HTML report.
 */
public class HTMLGenerator {

    public static String generateAgentStatusHTML(List<AgentStatus> agentStatusList) {
        throw new UnsupportedOperationException("pending");
    }
}
