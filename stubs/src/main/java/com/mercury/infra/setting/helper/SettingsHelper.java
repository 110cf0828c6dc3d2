// Stand-in for the platform's settings helper: the original (default) values of settings, from the
// definitions in the settings store.
package com.mercury.infra.setting.helper;

import com.mercury.infra.setting.SettingServiceAPI;
import com.mercury.infra.setting.SettingsStore;
import com.mercury.infra.setting.utils.SettingException;

public class SettingsHelper {

    public SettingsHelper(SettingServiceAPI settingService) {
    }

    /** Null for an unknown context or setting. */
    public String getOriginalValue(String contextName, String settingName) {
        SettingsStore.Definition definition = findDefinition(contextName, settingName);
        return definition == null ? null : definition.m_originalValue;
    }

    /** Null unless the setting is a per-customer setting of the context. */
    public String getCustomerSettingDefaultValue(String contextName, String settingName) {
        SettingsStore.Definition definition = findDefinition(contextName, settingName);
        return definition == null || !SettingsStore.CUSTOMER.equals(definition.m_scope) ? null : definition.m_originalValue;
    }

    private static SettingsStore.Definition findDefinition(String contextName, String settingName) {
        try {
            SettingsStore.Context context = SettingsStore.findContext(contextName);
            return context == null ? null : context.m_settings.get(settingName);
        } catch (SettingException e) {
            return null;
        }
    }
}
