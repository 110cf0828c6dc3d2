// Stand-in for the CMDB client API's query node: one node of a topology query, with its CI type,
// the properties to fetch and its links.
package com.hp.ucmdb.api.topology;

public interface QueryNode {
    QueryNode ofType(String ciType);

    QueryNode queryProperties(String... propertyNames);

    QueryLink linkedTo(QueryNode target);
}
