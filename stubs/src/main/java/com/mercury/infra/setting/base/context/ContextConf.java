// Stand-in for the platform's context definition: the label resource and category of a settings
// context.
package com.mercury.infra.setting.base.context;

public class ContextConf {
    private final String m_nameResource;
    private final String m_contextCategory;

    public ContextConf(String nameResource, String contextCategory) {
        m_nameResource = nameResource;
        m_contextCategory = contextCategory;
    }

    public String getNameResource() {
        return m_nameResource;
    }

    public String getContextCategory() {
        return m_contextCategory;
    }
}
