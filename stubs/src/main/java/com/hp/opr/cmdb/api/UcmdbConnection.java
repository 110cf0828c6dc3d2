// Stand-in for the platform's CMDB connection: the connection of a named client to the CMDB.
package com.hp.opr.cmdb.api;

public class UcmdbConnection {
    private final String m_clientName;

    public UcmdbConnection(String clientName) {
        m_clientName = clientName;
    }

    public void destroy() {
        throw new UnsupportedOperationException("pending");
    }
}
