// Stand-in for the platform's filter configuration manager implementation: reads saved event
// filters from the event database.
package com.hp.opr.common.model.filters;

import com.hp.opr.common.model.filters.cfg.FilterConfiguration;
import com.hp.opr.common.model.filters.cfg.Purpose;
import com.hp.opr.db.store.hbn_impl.StoreSessionBuilderImpl;

import java.util.List;

public class FilterConfigManagerImpl implements FilterConfigManager {
    private final StoreSessionBuilderImpl m_sessionBuilder;

    public FilterConfigManagerImpl(StoreSessionBuilderImpl sessionBuilder) {
        m_sessionBuilder = sessionBuilder;
    }

    public List<FilterConfiguration> getSharedFilterConfigs(Purpose purpose, int customerId) {
        throw new UnsupportedOperationException("pending");
    }
}
