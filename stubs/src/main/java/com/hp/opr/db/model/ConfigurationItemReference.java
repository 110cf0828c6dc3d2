// Stand-in for the platform's CI reference: points an event at a configuration item by id, type
// and global id.
package com.hp.opr.db.model;

import java.io.Serializable;

public class ConfigurationItemReference implements Serializable {
    private static final long serialVersionUID = 1L;

    private String m_ciId;
    private String m_ciType;
    private String m_globalId;

    /** For Hibernate, which loads the stored rows. */
    private ConfigurationItemReference() {
    }

    public ConfigurationItemReference(String ciId, String ciType, String globalId) {
        m_ciId = ciId;
        m_ciType = ciType;
        m_globalId = globalId;
    }

    public String getCiId() {
        return m_ciId;
    }

    public void setCiId(String ciId) {
        m_ciId = ciId;
    }

    public String getCiType() {
        return m_ciType;
    }

    public void setCiType(String ciType) {
        m_ciType = ciType;
    }

    public String getGlobalId() {
        return m_globalId;
    }

    public void setGlobalId(String globalId) {
        m_globalId = globalId;
    }
}
