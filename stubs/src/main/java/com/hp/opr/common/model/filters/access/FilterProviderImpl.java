// Stand-in for the platform's filter provider implementation: builds the filter of a saved filter
// configuration by parsing its event query.
package com.hp.opr.common.model.filters.access;

import com.hp.opr.common.model.filters.Filter;
import com.hp.opr.common.model.filters.FilterConfigManager;
import com.hp.opr.common.model.filters.cfg.FilterConfiguration;
import com.hp.opr.ws.bql.parser.ParseException;
import com.hp.opr.ws.bql.parser.TokenMgrError;
import com.hp.opr.ws.event.bql.parser.OprEventFilterParser;

import java.util.Locale;

public class FilterProviderImpl implements FilterProvider {
    private final FilterConfigManager m_configManager;

    public FilterProviderImpl(FilterConfigManager configManager) {
        m_configManager = configManager;
    }

    public Filter getFilter(FilterConfiguration configuration) {
        try {
            return new OprEventFilterParser(null, null, null, Locale.getDefault()).parseQuery(configuration.getQuery(),
                    Locale.getDefault(), false);
        } catch (ParseException | TokenMgrError e) {
            throw new IllegalArgumentException("The query of the event filter " + configuration.getName() + " is not valid: "
                    + e.getMessage(), e);
        }
    }
}
