// Stand-in for the platform's CMDB accessor: looks up CIs by global id and runs CMDB views over a
// UcmdbConnection.
package com.hp.opr.common.ucmdb;

import com.hp.opr.cmdb.api.UcmdbConnection;
import com.hp.ucmdb.api.types.TopologyCI;
import com.hp.ucmdb.api.view.result.ViewResult;

public class UcmdbConnectionAccessor {
    private final UcmdbConnection m_connection;

    public UcmdbConnectionAccessor(UcmdbConnection connection) {
        m_connection = connection;
    }

    public TopologyCI getCiFromGlobalId(String globalId) {
        throw new UnsupportedOperationException("pending");
    }

    public ViewResult getViewResult(String viewName) {
        throw new UnsupportedOperationException("pending");
    }

    public void destroy() {
        throw new UnsupportedOperationException("pending");
    }
}
