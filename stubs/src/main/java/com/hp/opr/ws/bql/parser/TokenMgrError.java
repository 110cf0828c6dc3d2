// Stand-in for the platform's event query tokenizer error: the query holds a character sequence
// that is no token.
package com.hp.opr.ws.bql.parser;

public class TokenMgrError extends Error {
    private static final long serialVersionUID = 1L;

    public TokenMgrError(String message) {
        super(message);
    }
}
