// Stand-in for the platform's saved filter configuration: a named event filter as users saved it,
// kept in the table opr_filter_config of the event database: its purpose, customer, whether it is
// shared, and its event query.
package com.hp.opr.common.model.filters.cfg;

import java.util.UUID;

public class FilterConfiguration {
    private UUID m_id;
    private String m_name;
    private Purpose m_purpose;
    private int m_customerId;
    private boolean m_shared;
    private String m_query;

    public UUID getId() {
        return m_id;
    }

    public void setId(UUID id) {
        m_id = id;
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public Purpose getPurpose() {
        return m_purpose;
    }

    public void setPurpose(Purpose purpose) {
        m_purpose = purpose;
    }

    public int getCustomerId() {
        return m_customerId;
    }

    public void setCustomerId(int customerId) {
        m_customerId = customerId;
    }

    public boolean isShared() {
        return m_shared;
    }

    public void setShared(boolean shared) {
        m_shared = shared;
    }

    /** The event query of the filter, in the language of the event query parser. */
    public String getQuery() {
        return m_query;
    }

    public void setQuery(String query) {
        m_query = query;
    }
}
