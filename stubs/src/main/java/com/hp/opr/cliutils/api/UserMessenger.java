// Stand-in for the platform's user messenger: prints errors, information, verbose notes and usage
// of a command-line tool.
package com.hp.opr.cliutils.api;

import java.util.List;

public class UserMessenger {
    private boolean m_verbose;

    public UserMessenger(boolean verbose) {
        m_verbose = verbose;
    }

    public void setVerbose(boolean verbose) {
        m_verbose = verbose;
    }

    public void printError(String message) {
        throw new UnsupportedOperationException("pending");
    }

    public void printInfo(String message) {
        throw new UnsupportedOperationException("pending");
    }

    public void printVerbose(String message) {
        throw new UnsupportedOperationException("pending");
    }

    public void printUsage(String toolName, List<UsageSection> sections) {
        throw new UnsupportedOperationException("pending");
    }
}
