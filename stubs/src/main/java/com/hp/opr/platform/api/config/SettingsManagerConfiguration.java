// Stand-in for the platform's settings-backed configuration: the configuration of one settings
// context.
package com.hp.opr.platform.api.config;

import com.hp.opr.api.config.Configuration;

public class SettingsManagerConfiguration implements Configuration {
    private final String m_contextName;

    public SettingsManagerConfiguration() {
        m_contextName = null;
    }

    public SettingsManagerConfiguration(String contextName) {
        m_contextName = contextName;
    }
}
