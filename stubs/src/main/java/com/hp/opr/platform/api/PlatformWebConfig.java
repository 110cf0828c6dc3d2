// Stand-in for the platform's web configuration: base URL and context path of the operations web
// application, from conf/web.properties of the platform home (web.base.url: protocol, host and
// port users reach; web.context: the application's context path).
package com.hp.opr.platform.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PlatformWebConfig {

    private final Properties m_properties = new Properties();

    public PlatformWebConfig() {
        File file = new File(PlatformEnvironment.getPlatformHome(), "conf/web.properties");
        try (InputStream in = new FileInputStream(file)) {
            m_properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the web configuration from " + file, e);
        }
    }

    public String getOprWebContext() {
        return m_properties.getProperty("web.context", "").trim();
    }

    /** The base URL followed by the context path. */
    public String getOprWebBaseUrl() {
        return m_properties.getProperty("web.base.url", "").trim() + getOprWebContext();
    }
}
