// Stand-in for the platform's database configuration: builds the Hibernate configuration of the
// event database from the platform settings and the given mapping files.
package com.hp.opr.db.store.hbm2ddl;

import com.hp.opr.api.config.Configuration;

import java.util.List;

public class DBConfigForProduction {
    private final Configuration m_configuration;
    private List<String> m_additionalMappings;

    public DBConfigForProduction(Configuration configuration) {
        m_configuration = configuration;
    }

    public void setAdditionalMappings(List<String> additionalMappings) {
        m_additionalMappings = additionalMappings;
    }

    public void init() {
        throw new UnsupportedOperationException("pending");
    }

    public org.hibernate.cfg.Configuration getConfiguration() {
        throw new UnsupportedOperationException("pending");
    }
}
