// Stand-in for the platform's CMDB connection properties: protocol and port of the platform's CMDB,
// from the keys odb.protocol and odb.port of <platform home>/conf/cmdb/cmdb.properties.
package com.mercury.infra.utils.environment;

import com.hp.ucmdb.api.impl.CmdbServer;

public final class BsmODBProperties {
    private static final BsmODBProperties s_instance = new BsmODBProperties();

    private BsmODBProperties() {
    }

    public static BsmODBProperties getInstance() {
        return s_instance;
    }

    public String getOdbProtocol() {
        return CmdbServer.settings().getProperty("odb.protocol");
    }

    public int getOdbPort() {
        return Integer.parseInt(CmdbServer.settings().getProperty("odb.port").trim());
    }
}
