/*
 * Builds a self-contained HTML page with one table row per node's agent status and a closing line
 * that counts nodes and nodes with errors. Node names, error text and component names pass through
 * escape before insertion, which turns null into an empty cell.
 */
package com.hp.opr.support.util;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Renders the agent status of nodes as an HTML report.
 */
public class HTMLGenerator {

    /**
     * One row per node: name, OK or ERROR, the error category and text, the agent version (only
     * for a node without error) and each component with its state.
     */
    public static String generateAgentStatusHTML(List<AgentStatus> agentStatusList) {
        StringBuilder html = new StringBuilder();
        int errors = 0;

        html.append("<html>\n<head>\n<meta charset=\"UTF-8\">\n<title>Agent Status Report</title>\n</head>\n<body>\n");
        html.append("<h2>Agent Status Report</h2>\n<table border=\"1\">\n");
        html.append("<tr><th>Node</th><th>Status</th><th>Error</th><th>Version</th><th>Components</th></tr>\n");
        for (AgentStatus agentStatus : agentStatusList) {
            String error = "";
            String version = "";
            StringBuilder components = new StringBuilder();

            // Only error rows add to the error count. The error cell stays empty unless a code is
            // present: a code of 12 prints "12: " followed by its text.
            if (agentStatus.isErrorStatus()) {
                errors++;
                if (agentStatus.getAgentErrorStatusCode() != null) {
                    error = agentStatus.getAgentErrorStatusCode() + ": " + agentStatus.getAgentErrorStatusCodeString();
                }
            } else {
                // Joins the three version parts with dots, so 12, 1 and 0 give "12.1.0". Error
                // rows leave this cell empty.
                version = agentStatus.getAgentMajorVersion() + "." + agentStatus.getAgentMinorVersion() + "."
                    + agentStatus.getAgentMinorMinorVersion();
            }
            // Copying the components into a TreeMap lists them sorted by name, so their order in
            // the cell does not depend on the map the status returns.
            for (Map.Entry<String, AgentStatus.SubAgentStatusCode> entry
                    : new TreeMap<String, AgentStatus.SubAgentStatusCode>(agentStatus.getSubAgentStatusCodes()).entrySet()) {
                components.append(escape(entry.getKey())).append(": ").append(entry.getValue()).append("<br>");
            }
            html.append("<tr><td>").append(escape(agentStatus.getNodeName()))
                .append("</td><td>").append(agentStatus.isErrorStatus() ? "ERROR" : "OK")
                .append("</td><td>").append(escape(error))
                .append("</td><td>").append(version)
                .append("</td><td>").append(components).append("</td></tr>\n");
        }
        // The node count is the size of the input list, so it equals the number of rows written
        // above.
        html.append("</table>\n<p>Nodes: ").append(agentStatusList.size()).append(", with errors: ").append(errors);
        html.append("</p>\n</body>\n</html>\n");
        return html.toString();
    }

    private static String escape(String text) {
        // Null becomes an empty string, so a missing name or error text renders as an empty cell.
        return text == null ? "" : StringEscapeUtils.escapeHtml(text);
    }
}
