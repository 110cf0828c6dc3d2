// Stand-in for the platform's event query parser error: the query text is not valid.
package com.hp.opr.ws.bql.parser;

public class ParseException extends Exception {
    private static final long serialVersionUID = 1L;

    public ParseException(String message) {
        super(message);
    }
}
