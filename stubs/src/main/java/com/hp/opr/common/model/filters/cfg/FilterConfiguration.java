// Stand-in for the platform's saved filter configuration: a named event filter as users saved it.
package com.hp.opr.common.model.filters.cfg;

public class FilterConfiguration {
    private String m_name;

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }
}
