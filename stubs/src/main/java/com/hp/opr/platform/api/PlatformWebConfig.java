// Stand-in for the platform's web configuration: base URL and context path of the operations web
// application.
package com.hp.opr.platform.api;

public class PlatformWebConfig {

    public PlatformWebConfig() {
    }

    public String getOprWebContext() {
        throw new UnsupportedOperationException("pending");
    }

    public String getOprWebBaseUrl() {
        throw new UnsupportedOperationException("pending");
    }
}
