// Stand-in for the platform's setting definitions: the definition of each setting, read from the
// settings store under the platform home, and the folder of the settings files.
package com.mercury.infra.setting.base;

import com.mercury.infra.setting.SettingsStore;
import com.mercury.infra.setting.base.value.SettingAttributes;
import com.mercury.infra.setting.base.value.SettingConf;
import com.mercury.infra.setting.base.value.SettingValue;
import com.mercury.infra.setting.base.value.SettingValuePassword;
import com.mercury.infra.setting.utils.SettingException;

public final class SettingConfSingleton {
    private static final SettingConfSingleton s_instance = new SettingConfSingleton();

    private SettingConfSingleton() {
    }

    public static SettingConfSingleton getInstance() {
        return s_instance;
    }

    /** Null for a setting the context does not define; an unknown context is an error. */
    public SettingConf getSettingConf(String contextName, String settingName) throws SettingException {
        SettingsStore.Definition definition = SettingsStore.getContext(contextName).m_settings.get(settingName);
        if (definition == null) {
            return null;
        }
        SettingValue valueItem = definition.m_password ? new SettingValuePassword() : new SettingValue();
        // The label texts of a context's settings are in the bundle named after the context.
        return new SettingConf(valueItem, new SettingAttributes(definition.m_labelKey), contextName);
    }

    public String getSettingFilesDir() {
        return SettingsStore.getDirectory().getPath();
    }
}
