// Stand-in for the platform's multithreaded agent client: runs an operation on many managed nodes
// at once and prints each node's reply to System.out. The agents are those of conf/agents.xml;
// STATUS_AGENT replies with the status line "node:port: OK" and one line per component (the
// parameter "components" may name some, comma separated), or "node:port: ERROR" and the reason.
package com.hp.opr.confdepl;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.w3c.dom.Element;

import com.hp.opr.agent.impl.AgentRegistry;

public class LcoreMultithreadClient {
    private final int m_threadCount;
    private final boolean m_printOutput;

    public LcoreMultithreadClient(int threadCount, boolean printOutput) {
        m_threadCount = threadCount;
        m_printOutput = printOutput;
    }

    public void triggerCalls(ConfBase.Operation operation, Map<String, String> nodesWithTargetId,
            Map<String, String> params) {
        AgentRegistry registry = AgentRegistry.load();
        String components = params == null ? null : params.get("components");
        List<String> wanted = components == null || components.isEmpty() ? null : Arrays.asList(components.split(","));
        ExecutorService pool = Executors.newFixedThreadPool(Math.max(1, Math.min(m_threadCount, nodesWithTargetId.size())));
        try {
            List<Future<String>> replies = new ArrayList<Future<String>>();
            for (String node : nodesWithTargetId.keySet()) {
                replies.add(pool.submit(() -> status(registry, node, wanted)));
            }
            for (Future<String> reply : replies) {
                if (m_printOutput) {
                    System.out.print(reply.get());
                }
            }
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException("The agent calls failed", e);
        } finally {
            pool.shutdown();
        }
    }

    private static String status(AgentRegistry registry, String node, List<String> wanted) {
        int colon = node.lastIndexOf(':');
        String name = colon < 0 ? node : node.substring(0, colon);
        int port = colon < 0 ? registry.getDefaultPort() : Integer.parseInt(node.substring(colon + 1));
        Element agent = registry.getAgent(name);
        String head = name + ":" + port + ": ";
        if (agent == null) {
            try {
                InetAddress.getByName(name);
                return head + "ERROR\nThe OM agent is not running on " + name + "\n\n";
            } catch (UnknownHostException e) {
                return head + "ERROR\nUnknown Host: " + name + "\n\n";
            }
        }
        if (!String.valueOf(port).equals(agent.getAttribute("port"))) {
            return head + "ERROR\nConnectionHandlerRequest: connection to " + name + ":" + port + " refused\n\n";
        }
        StringBuilder reply = new StringBuilder(head + "OK\n");
        for (Element component : AgentRegistry.children(agent, "component")) {
            if (wanted == null || wanted.contains(component.getAttribute("name"))) {
                String pid = component.getAttribute("pid").isEmpty() ? "" : "(" + component.getAttribute("pid") + ")";
                reply.append(String.format("%-12s%-30s%-10s%-9s%s%n", component.getAttribute("name"),
                        component.getAttribute("label"), component.getAttribute("category"), pid,
                        component.getAttribute("state")));
            }
        }
        return reply.append("Agent version: ").append(agent.getAttribute("version")).append("\n\n").toString();
    }
}
