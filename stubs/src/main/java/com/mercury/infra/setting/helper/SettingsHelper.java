// Stand-in for the platform's settings helper: the default values of settings, read through a
// setting service.
package com.mercury.infra.setting.helper;

import com.mercury.infra.setting.SettingServiceAPI;

public class SettingsHelper {
    private final SettingServiceAPI m_settingService;

    public SettingsHelper(SettingServiceAPI settingService) {
        m_settingService = settingService;
    }

    public String getOriginalValue(String contextName, String settingName) {
        throw new UnsupportedOperationException("pending");
    }

    public String getCustomerSettingDefaultValue(String contextName, String settingName) {
        throw new UnsupportedOperationException("pending");
    }
}
