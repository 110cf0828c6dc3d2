// Stand-in for the platform's agent communication (BBC) accessor: finds the communication port of
// a managed node, the port of its agent in conf/agents.xml (0 for a node without a known agent).
package com.hp.opr.agent.impl;

import org.w3c.dom.Element;

public class BbcAccessor {
    public BbcAccessor() {
    }

    public int getPort(String nodeName, String coreId) {
        Element agent = nodeName == null ? null : AgentRegistry.load().getAgent(nodeName);
        return agent == null || agent.getAttribute("port").isEmpty() ? 0 : Integer.parseInt(agent.getAttribute("port"));
    }
}
