// Stand-in for the CMDB client API's service provider: logs a client in to one CMDB server.
package com.hp.ucmdb.api;

public interface UcmdbServiceProvider {
    Credentials createCredentials(String user, String password, String repository);

    ClientContext createClientContext(String clientName);

    /** A client context that works on the CIs of the given customer (the other one: the default customer). */
    ClientContext createClientContext(String clientName, int customerId);

    UcmdbService connect(Credentials credentials, ClientContext clientContext);
}
