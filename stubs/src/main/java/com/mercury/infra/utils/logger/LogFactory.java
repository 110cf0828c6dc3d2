// Stand-in for the platform's logging setup: configures logging for a command-line tool.
package com.mercury.infra.utils.logger;

public final class LogFactory {

    private LogFactory() {
    }

    public static void initialize() {
        throw new UnsupportedOperationException("pending");
    }
}
