// Stand-in for the platform's multithreaded agent client: runs an operation on many managed nodes
// at once and prints each node's reply to System.out.
package com.hp.opr.confdepl;

import java.util.Map;

public class LcoreMultithreadClient {
    private final int m_threadCount;
    private final boolean m_printOutput;

    public LcoreMultithreadClient(int threadCount, boolean printOutput) {
        m_threadCount = threadCount;
        m_printOutput = printOutput;
    }

    public void triggerCalls(ConfBase.Operation operation, Map<String, String> nodesWithTargetId,
            Map<String, String> params) {
        throw new UnsupportedOperationException("pending");
    }
}
