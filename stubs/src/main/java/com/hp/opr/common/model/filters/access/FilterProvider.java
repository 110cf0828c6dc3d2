// Stand-in for the platform's filter provider: turns a saved filter configuration into a filter.
package com.hp.opr.common.model.filters.access;

import com.hp.opr.common.model.filters.Filter;
import com.hp.opr.common.model.filters.cfg.FilterConfiguration;

public interface FilterProvider {
    Filter getFilter(FilterConfiguration configuration);
}
