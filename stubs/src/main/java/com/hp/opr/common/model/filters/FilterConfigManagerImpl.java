// Stand-in for the platform's filter configuration manager implementation: reads saved event
// filters from the event database (table opr_filter_config).
package com.hp.opr.common.model.filters;

import com.hp.opr.common.model.filters.cfg.FilterConfiguration;
import com.hp.opr.common.model.filters.cfg.Purpose;
import com.hp.opr.db.store.hbn_impl.StoreSessionBuilderImpl;

import java.util.List;

import org.hibernate.Session;

public class FilterConfigManagerImpl implements FilterConfigManager {
    private final StoreSessionBuilderImpl m_sessionBuilder;

    public FilterConfigManagerImpl(StoreSessionBuilderImpl sessionBuilder) {
        m_sessionBuilder = sessionBuilder;
    }

    /** The shared filters of this purpose and customer, by name. */
    @SuppressWarnings("unchecked")
    public List<FilterConfiguration> getSharedFilterConfigs(Purpose purpose, int customerId) {
        Session session = m_sessionBuilder.getSessionFactory().openSession();
        try {
            return session.createQuery("from FilterConfiguration where purpose = :purpose and customerId = :customerId"
                    + " and shared = :shared order by name").setParameter("purpose", purpose)
                    .setInteger("customerId", customerId).setBoolean("shared", true).list();
        } finally {
            session.close();
        }
    }
}
