// Stand-in for the platform's agent communication (BBC) accessor: finds the communication port of
// a managed node.
package com.hp.opr.agent.impl;

public class BbcAccessor {
    public BbcAccessor() {
    }

    public int getPort(String nodeName, String coreId) {
        throw new UnsupportedOperationException("pending");
    }
}
