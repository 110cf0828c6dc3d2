// Stand-in for the platform's web configuration: base URL and context path of the operations web
// application, from conf/web.properties of the platform home (web.base.url: protocol, host and
// port users reach; web.context: the application's context path).
package com.hp.opr.platform.api;

import java.util.Properties;

public class PlatformWebConfig {

    private final Properties m_properties;

    public PlatformWebConfig() {
        m_properties = PlatformEnvironment.readProperties("conf/web.properties");
    }

    public String getOprWebContext() {
        return m_properties.getProperty("web.context", "").trim();
    }

    /** The base URL followed by the context path. */
    public String getOprWebBaseUrl() {
        return m_properties.getProperty("web.base.url", "").trim() + getOprWebContext();
    }
}
