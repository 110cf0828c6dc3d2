// Stand-in for the CMDB client API's topology: the result of a topology query.
package com.hp.ucmdb.api.topology;

import com.hp.ucmdb.api.types.TopologyCI;

import java.util.Collection;

public interface Topology {
    Collection<TopologyCI> getCIsByName(String nodeName);
}
