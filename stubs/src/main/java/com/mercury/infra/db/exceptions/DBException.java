// Stand-in for the platform's database exception: a failed read or write of platform data.
package com.mercury.infra.db.exceptions;

public class DBException extends Exception {
    private static final long serialVersionUID = 1L;

    public DBException(String message) {
        super(message);
    }

    public DBException(String message, Throwable cause) {
        super(message, cause);
    }
}
