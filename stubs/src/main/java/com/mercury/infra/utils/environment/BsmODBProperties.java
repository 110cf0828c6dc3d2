// Stand-in for the platform's CMDB connection properties: protocol and port of the platform's CMDB.
package com.mercury.infra.utils.environment;

public final class BsmODBProperties {
    private static final BsmODBProperties s_instance = new BsmODBProperties();

    private BsmODBProperties() {
    }

    public static BsmODBProperties getInstance() {
        return s_instance;
    }

    public String getOdbProtocol() {
        throw new UnsupportedOperationException("pending");
    }

    public int getOdbPort() {
        throw new UnsupportedOperationException("pending");
    }
}
