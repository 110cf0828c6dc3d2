// Stand-in for the CMDB client API's relation: one link between two CIs of a query result.
package com.hp.ucmdb.api.types;

public interface TopologyRelation {
}
