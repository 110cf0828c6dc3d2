// Stand-in for the platform's CMDB accessor: looks up CIs by global id and runs CMDB views for the
// customer of a UcmdbConnection, on the CMDB store of the connection's CI file (read once, by the
// CMDB stand-in CmdbServer; no file means no CIs and no views).
package com.hp.opr.common.ucmdb;

import com.hp.opr.cmdb.api.UcmdbConnection;
import com.hp.ucmdb.api.impl.CmdbServer;
import com.hp.ucmdb.api.types.TopologyCI;
import com.hp.ucmdb.api.view.result.ViewResult;

public class UcmdbConnectionAccessor {
    private final UcmdbConnection m_connection;
    private CmdbServer m_store;

    public UcmdbConnectionAccessor(UcmdbConnection connection) {
        m_connection = connection;
    }

    /** The CI with this global id, or null if the CMDB has none. */
    public synchronized TopologyCI getCiFromGlobalId(String globalId) {
        return store().ciByGlobalId(m_connection.getCustomerId(), globalId);
    }

    /** The result of the named view, or null if the CMDB has no such view. */
    public synchronized ViewResult getViewResult(String viewName) {
        return store().view(m_connection.getCustomerId(), viewName);
    }

    public synchronized void destroy() {
        m_store = null;
    }

    private CmdbServer store() {
        if (m_store == null) {
            m_store = CmdbServer.read(m_connection.getCiFile());
        }
        return m_store;
    }
}
