// Stand-in for the platform's settings factory: hands out the setting service that reads the
// settings under the platform home.
package com.mercury.infra.setting;

public final class SettingsFactory {

    private SettingsFactory() {
    }

    public static SettingServiceAPI create() {
        throw new UnsupportedOperationException("pending");
    }

    public static SettingServiceAPI createBootSettingLoader() {
        throw new UnsupportedOperationException("pending");
    }
}
