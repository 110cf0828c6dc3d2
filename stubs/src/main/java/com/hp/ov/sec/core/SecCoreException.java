// Stand-in for the platform's security core error: the security core could not be set up.
package com.hp.ov.sec.core;

public class SecCoreException extends Exception {
    private static final long serialVersionUID = 1L;

    public SecCoreException(String message) {
        super(message);
    }

    public SecCoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
