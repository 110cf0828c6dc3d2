// Stand-in for the platform's settings-backed configuration: the global settings of one context of
// the settings store under the platform home (context "opr" when none is named); a setting the
// context does not define reads as the caller's default.
package com.hp.opr.platform.api.config;

import com.hp.opr.api.config.Configuration;
import com.mercury.infra.setting.SettingsFactory;
import com.mercury.infra.setting.utils.SettingException;

public class SettingsManagerConfiguration implements Configuration {
    private static final String DEFAULT_CONTEXT = "opr";

    private final String m_contextName;

    public SettingsManagerConfiguration() {
        this(DEFAULT_CONTEXT);
    }

    public SettingsManagerConfiguration(String contextName) {
        m_contextName = contextName;
    }

    public String getString(String name, String defaultValue) {
        String value;
        try {
            value = SettingsFactory.createBootSettingLoader().getGlobalVariable(m_contextName, name);
        } catch (SettingException | java.rmi.RemoteException e) {
            return defaultValue;
        }
        return value == null || value.trim().isEmpty() ? defaultValue : value.trim();
    }

    @Override
    public String toString() {
        return "settings context " + m_contextName;
    }
}
