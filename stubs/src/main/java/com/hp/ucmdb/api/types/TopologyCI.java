// Stand-in for the CMDB client API's CI: one configuration item of a query result, with its id,
// type and fetched properties.
package com.hp.ucmdb.api.types;

public interface TopologyCI {
    UcmdbId getId();

    String getType();

    Object getPropertyValue(String propertyName);
}
