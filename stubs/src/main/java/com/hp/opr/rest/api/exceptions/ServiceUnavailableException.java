// Stand-in for the platform's service-unavailable error: the event services could not be reached.
package com.hp.opr.rest.api.exceptions;

public class ServiceUnavailableException extends WsRequestException {
    private static final long serialVersionUID = 1L;

    public ServiceUnavailableException(Throwable cause) {
        super(cause);
    }
}
