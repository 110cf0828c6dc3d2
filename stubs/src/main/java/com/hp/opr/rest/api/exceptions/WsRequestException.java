// Stand-in for the platform's web-service request error: a request to the event services failed.
package com.hp.opr.rest.api.exceptions;

public class WsRequestException extends Exception {
    private static final long serialVersionUID = 1L;

    public WsRequestException(String message) {
        super(message);
    }

    public WsRequestException(Throwable cause) {
        super(cause);
    }
}
