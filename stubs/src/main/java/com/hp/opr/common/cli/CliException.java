// Stand-in for the platform's command-line error: raised by the event command-line tools.
package com.hp.opr.common.cli;

public class CliException extends Exception {
    private static final long serialVersionUID = 1L;

    public CliException(String message) {
        super(message);
    }

    public CliException(String message, Throwable cause) {
        super(message, cause);
    }
}
