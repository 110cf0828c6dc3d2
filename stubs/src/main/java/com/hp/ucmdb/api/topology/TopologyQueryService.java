// Stand-in for the CMDB client API's topology query service: runs topology queries.
package com.hp.ucmdb.api.topology;

public interface TopologyQueryService {
    QueryFactory getFactory();

    Topology executeQuery(QueryDefinition queryDefinition);

    /** Runs a query stored in the CMDB under this name. */
    Topology executeNamedQuery(String queryName);
}
