// Stand-in for the platform's setting definition: value kind, label attributes and bundle name of
// one setting.
package com.mercury.infra.setting.base.value;

public class SettingConf {
    private final SettingValue m_settingValueItem;
    private final SettingAttributes m_settingAttributes;
    private final String m_bundleName;

    public SettingConf(SettingValue settingValueItem, SettingAttributes settingAttributes, String bundleName) {
        m_settingValueItem = settingValueItem;
        m_settingAttributes = settingAttributes;
        m_bundleName = bundleName;
    }

    public SettingValue getSettingValueItem() {
        return m_settingValueItem;
    }

    public SettingAttributes getSettingAttributes() {
        return m_settingAttributes;
    }

    public String getBundleName() {
        return m_bundleName;
    }
}
