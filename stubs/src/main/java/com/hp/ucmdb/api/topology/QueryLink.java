// Stand-in for the CMDB client API's query link: a link between two nodes of a topology query.
package com.hp.ucmdb.api.topology;

public interface QueryLink {
    QueryLink withLinkOfType(String linkType);
}
