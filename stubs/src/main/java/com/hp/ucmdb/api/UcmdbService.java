// Stand-in for the CMDB client API's service: a logged-in connection to a CMDB server.
package com.hp.ucmdb.api;

import com.hp.ucmdb.api.topology.TopologyQueryService;

public interface UcmdbService {
    TopologyQueryService getTopologyQueryService();
}
