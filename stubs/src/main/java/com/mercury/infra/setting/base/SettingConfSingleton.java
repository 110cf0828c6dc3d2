// Stand-in for the platform's setting definitions: the definition of each setting and the folder of
// the settings files.
package com.mercury.infra.setting.base;

import com.mercury.infra.setting.base.value.SettingConf;
import com.mercury.infra.setting.utils.SettingException;

public final class SettingConfSingleton {
    private static final SettingConfSingleton s_instance = new SettingConfSingleton();

    private SettingConfSingleton() {
    }

    public static SettingConfSingleton getInstance() {
        return s_instance;
    }

    public SettingConf getSettingConf(String contextName, String settingName) throws SettingException {
        throw new UnsupportedOperationException("pending");
    }

    public String getSettingFilesDir() {
        throw new UnsupportedOperationException("pending");
    }
}
