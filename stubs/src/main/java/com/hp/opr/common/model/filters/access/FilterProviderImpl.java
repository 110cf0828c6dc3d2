// Stand-in for the platform's filter provider implementation: builds filters from the
// configurations of a FilterConfigManager.
package com.hp.opr.common.model.filters.access;

import com.hp.opr.common.model.filters.Filter;
import com.hp.opr.common.model.filters.FilterConfigManager;
import com.hp.opr.common.model.filters.cfg.FilterConfiguration;

public class FilterProviderImpl implements FilterProvider {
    private final FilterConfigManager m_configManager;

    public FilterProviderImpl(FilterConfigManager configManager) {
        m_configManager = configManager;
    }

    public Filter getFilter(FilterConfiguration configuration) {
        throw new UnsupportedOperationException("pending");
    }
}
