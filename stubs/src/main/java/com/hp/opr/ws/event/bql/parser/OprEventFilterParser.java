// Stand-in for the platform's event query parser: turns an event query text into an event filter.
package com.hp.opr.ws.event.bql.parser;

import com.hp.opr.common.model.filters.Filter;
import com.hp.opr.common.ucmdb.UcmdbConnectionAccessor;
import com.hp.opr.common.web.ConsoleCiCache;
import com.hp.opr.oas.cache.OperatorsWorkgroupsCache;
import com.hp.opr.ws.bql.parser.ParseException;

import java.util.Locale;

public class OprEventFilterParser {
    private final UcmdbConnectionAccessor m_ucmdbAccessor;
    private final OperatorsWorkgroupsCache m_operatorsCache;
    private final ConsoleCiCache m_consoleCiCache;
    private final Locale m_locale;

    public OprEventFilterParser(UcmdbConnectionAccessor ucmdbAccessor, OperatorsWorkgroupsCache operatorsCache,
            ConsoleCiCache consoleCiCache, Locale locale) {
        m_ucmdbAccessor = ucmdbAccessor;
        m_operatorsCache = operatorsCache;
        m_consoleCiCache = consoleCiCache;
        m_locale = locale;
    }

    public Filter parseQuery(String query, Locale locale, boolean strict) throws ParseException {
        throw new UnsupportedOperationException("pending");
    }
}
