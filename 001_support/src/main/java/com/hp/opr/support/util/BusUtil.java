/*
 * Runs one -bus sub-option from a command-line argument array against the BusData singleton. It
 * prints results to standard output and failures to standard error instead of throwing. The caller
 * passes the index of the sub-option, and options that need a value read it from the next
 * argument. Each option is handled independently, and only the listed exceptions are caught:
 * DBException for the queries and server changes, and NumberFormatException for the port.
 */
package com.hp.opr.support.util;

import com.mercury.infra.bus.BusData;
import com.mercury.infra.db.exceptions.DBException;

import java.util.List;

/**
 * Bus Utility
 */
public class BusUtil {
    /**
     * Taken from BusData.getInstance at construction, so every call on this object goes through
     * the same instance.
     */
    private final BusData m_busData;

    public BusUtil() {
        m_busData = BusData.getInstance();
    }


    /**
     * Apply command to bus.
     *
     * @param args command line arguments
     * @param argIdx argument index following the -bus option
     */
    public void apply(final String[] args, final int argIdx) {
        // When argIdx is past the end of the array, nothing reaches BusData and only a usage error
        // is printed.
        if (args.length > argIdx) {
            final String arg = args[argIdx];
            switch (arg) {
            case "-getport":
                try {
                    final int port = m_busData.getPort();
                    System.out.printf("port = %d%n", port);
                } catch (DBException e) {
                    System.err.printf("Failed to get bus port: %s%n", e.getMessage());
                }
                break;

            case "-setport":
                if (args.length > argIdx+1) {
                    try {
                        // A non-numeric value such as "abc" throws NumberFormatException here and
                        // is reported instead of propagating; range checks are left to
                        // BusData.setPort.
                        final int port = Integer.parseInt(args[argIdx+1]);
                        // A false return from BusData is the only failure signal checked for
                        // setting the port.
                        if (! m_busData.setPort(port)) {
                            System.err.printf("Failed to set bus port%n");
                        } else {
                            System.out.printf("Changed bus port to %s%n", port);
                        }
                    } catch (NumberFormatException e) {
                        System.err.printf("Failed to set bus port: %s%n", e.getMessage());
                    }
                } else {
                    System.err.printf("Missing port number after -setport option. See usage with -help%n");
                }
                break;

            case "-genpasswd":
                // Reports success or failure from the boolean result only, since no exception is
                // caught here.
                if (! m_busData.generatePasswd()) {
                    System.err.printf("Failed to change bus password%n");
                } else {
                    System.out.printf("Changed bus password%n");
                }
                break;

            case "-getserver":
                try {
                    final String liveServer = m_busData.getLiveServer();
                    System.out.printf("Current bus live server = %s%n", liveServer);
                } catch (DBException e) {
                    System.err.printf("Failed to get current bus live server: %s%n", e.getMessage());
                }
                break;

            case "-resetserver":
                try {
                    m_busData.resetLiveServer();
                    System.out.printf("Bus live server was reset%n");
                } catch (DBException e) {
                    System.err.printf("Failed to reset bus live server: %s%n", e.getMessage());
                }
                break;

            case "-setserver":
                if (args.length > argIdx+1) {
                    final String server = args[argIdx+1];
                    // The requested name must appear exactly in the configured bus host list; the
                    // comparison is case-sensitive String equality.
                    final List<String> busHosts = m_busData.getBusHosts();
                    // Sorting in natural order does not change the contains check; it gives the
                    // error message below a sorted host list.
                    busHosts.sort(null);
                    if (busHosts.contains(server)) {
                        try {
                            // Both a false result and a DBException count as failure, and each
                            // prints its own message.
                            if (m_busData.setLiveServer(server, null)) {
                                System.out.printf("Changed bus live server to %s%n", server);
                            } else {
                                System.err.printf("Failed to set bus live server to %s%n", server);
                            }
                        } catch (DBException e) {
                            System.err.printf("Failed to set bus live server to %s: %s%n", server, e.getMessage());
                        }
                    } else {
                        System.err.printf("Invalid server name %s%n", server);
                        System.err.printf("Server name must be one of these: %s%n", busHosts.toString());
                    }
                } else {
                    System.err.printf("Missing server name after -setserver option. See usage with -help%n");
                }
                break;

            default:
                // Unrecognised sub-options are reported without any call to BusData.
                System.err.printf("Unknown -bus option: %s. See usage with -help%n", arg);
            }
        } else {
            System.err.printf("Mission option after -bus. See usage with -help%n");
        }
    }
}
