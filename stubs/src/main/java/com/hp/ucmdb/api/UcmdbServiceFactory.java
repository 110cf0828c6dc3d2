// Stand-in for the CMDB client API's entry point: gives the service provider of a CMDB server (the
// platform's CMDB stand-in, com.hp.ucmdb.api.impl.CmdbServer).
package com.hp.ucmdb.api;

import java.net.MalformedURLException;

import com.hp.ucmdb.api.impl.CmdbServer;

public final class UcmdbServiceFactory {
    private UcmdbServiceFactory() {
    }

    public static UcmdbServiceProvider getServiceProvider(String protocol, String host, int port, String contextRoot)
            throws MalformedURLException {
        return CmdbServer.provider(protocol, host, port, contextRoot);
    }
}
