// Stand-in for the CMDB client API's topology: the result of a topology query.
package com.hp.ucmdb.api.topology;

import com.hp.ucmdb.api.types.TopologyCI;
import com.hp.ucmdb.api.types.TopologyRelation;

import java.util.Collection;

public interface Topology {
    Collection<TopologyCI> getCIsByName(String nodeName);

    /** Every CI of the result, each once. */
    Collection<TopologyCI> getAllCIs();

    /** Every link of the result. */
    Collection<TopologyRelation> getAllRelations();
}
