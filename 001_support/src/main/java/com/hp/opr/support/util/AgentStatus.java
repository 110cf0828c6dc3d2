/*
 * Holds the parsed state of one agent status report: whether the node reported OK, the node name,
 * the agent version, and either the state of each subagent or a classified error. parseAgentStatus
 * reads the text line by line. It takes the first line, or the second when the first is empty, as
 * the status line, and treats the lines after it as subagent rows or, on error, as an error
 * message line. Callers can also fill the same fields through the no-argument constructor and the
 * setters. Parsing writes into the existing fields without clearing them, so values from earlier
 * calls or setters remain unless overwritten.
 */
package com.hp.opr.support.util;

import com.hp.opr.util.api.logger.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AgentStatus {

    public enum AgentErrorStatusCode {
        /**
         * Set only when the status line is not OK, by substring-matching the following line;
         * GENERIC is the fallback when no listed text matches.
         */
        CERTIFICATE, NOEXIST, NOAGENT, UNKNOWNHOST, NOTAUTHORIZED, TIMEOUT, NOROUTE, CONNECTION, EOF, HOSTNAME, UNAVAILABLE, AUTHENTICATE, GENERIC
    }

    public enum SubAgentStatusCode {
        /**
         * Matched against the last word of a subagent row after upper-casing, so a row ending in
         * "Running" maps to RUNNING.
         */
        ABORTED, STOPPED, INITIALIZING, STARTING, STOPPING, RUNNING

    }


    private boolean m_bErrorStatus = false;
    /**
     * Keyed by subagent name; a repeated name overwrites the earlier entry, and entries from a
     * previous parse are kept.
     */
    private Map<String, SubAgentStatusCode> m_subAgentStatusCodes = new HashMap<String, SubAgentStatusCode>();
    //Agent version
    private int m_iAgentMajorVersion = 12;
    /**
     * Parsing only ever changes the major version, lowering it from 12 to 11; the minor parts
     * change only through their setters.
     */
    private int m_iAgentMinorVersion = 0;
    private int m_iAgentMinorMinorVersion = 0;

    private AgentErrorStatusCode m_agentErrorStatusCode;
    /**
     * Raw text of the line after the status line, kept even when it is classified as GENERIC.
     */
    private String m_strAgentErrorStatusCode;
    //Node name
    private String m_strNodeName;

    private final static Logger s_log = Logger.get(CheckNodes.class);

    //Constructor
    public AgentStatus() {}

    /**
     * Parses immediately, so a null argument throws NullPointerException from split inside
     * parseAgentStatus.
     */
    public AgentStatus(String strAgentStatus) {
        parseAgentStatus(strAgentStatus);
    }

    public int getAgentMajorVersion() {
        return m_iAgentMajorVersion;
    }

    public void setAgentMajorVersion(int iAgentMajorVersion) {
        m_iAgentMajorVersion = iAgentMajorVersion;
    }

    public Map<String, SubAgentStatusCode> getSubAgentStatusCodes() {
        return m_subAgentStatusCodes;
    }

    public void setSubAgentStatusCodes(Map<String, SubAgentStatusCode> subAgentStatusCodes) {
        // Replaces the map outright, and later parses put their entries into the map given here.
        m_subAgentStatusCodes = subAgentStatusCodes;
    }

    public boolean isErrorStatus() {
        return m_bErrorStatus;
    }

    public void setErrorStatus(boolean bErrorStatus) {
        m_bErrorStatus = bErrorStatus;
    }

    public String getNodeName() {
        return m_strNodeName;
    }

    public void setNodeName(String strNodeName) {
        m_strNodeName = strNodeName;
    }

    public int getAgentMinorVersion() {
        return m_iAgentMinorVersion;
    }

    public void setAgentMinorVersion(int iAgentMinorVersion) {
        m_iAgentMinorVersion = iAgentMinorVersion;
    }

    public int getAgentMinorMinorVersion() {
        return m_iAgentMinorMinorVersion;
    }

    public void setAgentMinorMinorVersion(int iAgentMinorMinorVersion) {
        m_iAgentMinorMinorVersion = iAgentMinorMinorVersion;
    }


    public AgentErrorStatusCode getAgentErrorStatusCode() {
        return m_agentErrorStatusCode;
    }

    public void setAgentErrorStatusCode(AgentErrorStatusCode agentErrorStatusCode) {
        this.m_agentErrorStatusCode = agentErrorStatusCode;
    }

    public String getAgentErrorStatusCodeString() {
        return m_strAgentErrorStatusCode;
    }

    public void setAgentErrorStatusCodeString(String strAgentErrorStatusCode) {
        this.m_strAgentErrorStatusCode = strAgentErrorStatusCode;
    }

    public void parseAgentStatus(String strAgentStatus) {
        String[] subAgtStatus;
        String[] nodeName;
        String[] nodeStatus;

        // Accepts both LF and CRLF endings; split drops trailing empty strings, so input made only
        // of line breaks yields no elements and fails the size check below.
        List<String> agtStatusAll = Arrays.asList(strAgentStatus.split("\\r?\\n"));
        // Agent status output may start with an empty line which is skipped
        if (agtStatusAll.size() > 0) {
            int iIndex = 0;
            //First line is empty

            if (agtStatusAll.get(0).length() == 0) {
                iIndex = 1;
            }
            // Empty output has no status line: nothing to parse
            if (iIndex >= agtStatusAll.size()) {
                // For example, an empty input splits to one empty element, so the index becomes 1
                // and equals the size.
                return;
            }
            //Node status line: OK or error
            nodeStatus = Util.findString("^.+:\\d+: (.+)$", agtStatusAll.get(iIndex), false, 1);
            if (nodeStatus.length > 0) {
                if (nodeStatus[0].equals("OK")) {
                    m_bErrorStatus = false;
                } else {
                    m_bErrorStatus = true;
                }
            }
            //Get node name
            nodeName = Util.findString("^\\w.+?:", agtStatusAll.get(iIndex), false, 0);
            if (nodeName.length > 0) {
                // The lazy match stops at the first colon, so "node1:383: OK" yields "node1:" and
                // then "node1".
                m_strNodeName = nodeName[0].replace(":", "");
            }
            // if error status false parse subagentstatuscodes else parse agtErrorStatusCode
            if (!m_bErrorStatus) {
                // Every line after the status line is tried as a subagent row, and any line that
                // fails is handled on its own without stopping the loop.
                for (int i = iIndex + 1; i < agtStatusAll.size(); i++) {
                    try {
                        //Match 1st digit with space(s) " 1(1) RUNNING"
                        subAgtStatus = Util.findMultiMatchOnLine("^(\\w+)\\s+((\\w+\\s?\\b){2,})\\s+.*(\\(\\d+\\)|\\s+)\\s+(\\w+)", agtStatusAll.get(i), false);

                        // Element 1 holds the first word of the row (the subagent name) and
                        // element 5 holds its last word (the state).
                        if (subAgtStatus.length > 2) {
                            //A coda subagent marks the agent as major version 11
                            if (subAgtStatus[1].equals("coda")) {
                                m_iAgentMajorVersion = 11;
                            }
                            // valueOf throws IllegalArgumentException for a state word outside
                            // SubAgentStatusCode; the catch below logs that line and skips it.
                            m_subAgentStatusCodes.put(subAgtStatus[1], SubAgentStatusCode.valueOf(subAgtStatus[5].toUpperCase()));
                        }
                    } catch (Exception e) {
                        s_log.error(e, "failed to parse: " + agtStatusAll.get(i));
                    }
                }
            } else {
                // With no line after the status line, the error text and code keep their previous
                // values, which are null after the no-argument constructor.
                if (agtStatusAll.size() > iIndex + 1) {
                    m_strAgentErrorStatusCode = agtStatusAll.get(iIndex + 1);
                    // The checks run in order and the first substring found wins, so a message
                    // containing two of these phrases gets the earlier code.
                    if (m_strAgentErrorStatusCode.contains("Invalid certificate")) {
                        m_agentErrorStatusCode = AgentErrorStatusCode.CERTIFICATE;
                    } else if (m_strAgentErrorStatusCode.contains("remote system doesn't exist")) {
                        m_agentErrorStatusCode = AgentErrorStatusCode.NOEXIST;
                    } else if (m_strAgentErrorStatusCode.contains("OM agent is not running")) {
                        m_agentErrorStatusCode = AgentErrorStatusCode.NOAGENT;
                    } else if (m_strAgentErrorStatusCode.contains("Unknown Host")) {
                        m_agentErrorStatusCode = AgentErrorStatusCode.UNKNOWNHOST;
                    } else if (m_strAgentErrorStatusCode.contains("not authorized to execute")) {
                        m_agentErrorStatusCode = AgentErrorStatusCode.NOTAUTHORIZED;
                    } else if (m_strAgentErrorStatusCode.contains("SocketTimeoutException")) {
                        m_agentErrorStatusCode = AgentErrorStatusCode.TIMEOUT;
                    } else if (m_strAgentErrorStatusCode.contains("NoRouteToHostException")) {
                        m_agentErrorStatusCode = AgentErrorStatusCode.NOROUTE;
                    } else if (m_strAgentErrorStatusCode.contains("ConnectionHandlerRequest")) {
                        m_agentErrorStatusCode = AgentErrorStatusCode.CONNECTION;
                    } else if (m_strAgentErrorStatusCode.contains("An unexpected end of file has occured")) {
                        m_agentErrorStatusCode = AgentErrorStatusCode.EOF;
                    } else if (m_strAgentErrorStatusCode.contains("illegal hostname")) {
                        m_agentErrorStatusCode = AgentErrorStatusCode.HOSTNAME;
                    } else if (m_strAgentErrorStatusCode.contains("503 Service Unavailable")) {
                        m_agentErrorStatusCode = AgentErrorStatusCode.UNAVAILABLE;
                    } else if (m_strAgentErrorStatusCode.contains("unable to authenticate with the HTTP proxy server")) {
                        m_agentErrorStatusCode = AgentErrorStatusCode.AUTHENTICATE;
                    } else {
                        m_agentErrorStatusCode = AgentErrorStatusCode.GENERIC;
                    }
                }
            }
        }
    }
}
