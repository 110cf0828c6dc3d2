// Stand-in for the platform's setting attributes: the bundle key of a setting's label.
package com.mercury.infra.setting.base.value;

public class SettingAttributes {
    private final String m_nameResource;

    public SettingAttributes(String nameResource) {
        m_nameResource = nameResource;
    }

    public String getNameResource() {
        return m_nameResource;
    }
}
