// Stand-in for the CMDB client API's entry point: gives the service provider of a CMDB server.
package com.hp.ucmdb.api;

import java.net.MalformedURLException;

public final class UcmdbServiceFactory {
    private UcmdbServiceFactory() {
    }

    public static UcmdbServiceProvider getServiceProvider(String protocol, String host, int port, String contextRoot)
            throws MalformedURLException {
        throw new UnsupportedOperationException("pending");
    }
}
