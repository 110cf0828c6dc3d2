// Stand-in for the CMDB client API's query factory: creates named query definitions.
package com.hp.ucmdb.api.topology;

public interface QueryFactory {
    QueryDefinition createQueryDefinition(String name);
}
