// Stand-in for the platform's settings factory: hands out the setting service that reads and
// writes the settings store under the platform home.
package com.mercury.infra.setting;

public final class SettingsFactory {

    private SettingsFactory() {
    }

    public static SettingServiceAPI create() {
        return new SettingsStore();
    }

    public static SettingServiceAPI createBootSettingLoader() {
        return new SettingsStore();
    }
}
