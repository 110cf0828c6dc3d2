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
        System.err.println("ERROR: " + message);
    }

    public void printInfo(String message) {
        System.out.println(message);
    }

    public void printVerbose(String message) {
        if (m_verbose) {
            System.out.println(message);
        }
    }

    public void printUsage(String toolName, List<UsageSection> sections) {
        System.out.println("Usage:");
        for (UsageSection section : sections) {
            if (section.getTitle() != null) {
                System.out.println(section.getTitle());
            }
            for (String line : section.getLines()) {
                System.out.println("  " + toolName + " " + line);
            }
        }
    }
}
