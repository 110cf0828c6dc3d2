// Stand-in for the platform's JMS error: raised when a message cannot be sent on the bus.
package com.hp.opr.jms.api;

public class JmsException extends Exception {
    private static final long serialVersionUID = 1L;

    public JmsException(String message) {
        super(message);
    }

    public JmsException(String message, Throwable cause) {
        super(message, cause);
    }
}
