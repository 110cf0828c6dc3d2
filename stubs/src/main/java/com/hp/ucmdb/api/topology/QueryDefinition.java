// Stand-in for the CMDB client API's query definition: the named nodes (and links) of a topology
// query.
package com.hp.ucmdb.api.topology;

public interface QueryDefinition {
    QueryNode addNode(String name);
}
