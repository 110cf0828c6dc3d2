// Stand-in for the platform's settings-backed configuration: the configuration of one settings
// context, read from conf/settings/<context>.properties of the platform home (context "opr" when
// none is named); a missing file is an empty context.
package com.hp.opr.platform.api.config;

import com.hp.opr.api.config.Configuration;
import com.hp.opr.platform.api.PlatformEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SettingsManagerConfiguration implements Configuration {
    private static final String DEFAULT_CONTEXT = "opr";

    private final String m_contextName;
    private final Properties m_settings = new Properties();

    public SettingsManagerConfiguration() {
        this(DEFAULT_CONTEXT);
    }

    public SettingsManagerConfiguration(String contextName) {
        m_contextName = contextName;
        File file = new File(PlatformEnvironment.getPlatformHome(), "conf/settings/" + contextName + ".properties");
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                m_settings.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read the settings of context " + contextName + " from " + file, e);
            }
        }
    }

    public String getString(String name, String defaultValue) {
        String value = m_settings.getProperty(name);
        return value == null || value.trim().isEmpty() ? defaultValue : value.trim();
    }

    @Override
    public String toString() {
        return "settings context " + m_contextName;
    }
}
