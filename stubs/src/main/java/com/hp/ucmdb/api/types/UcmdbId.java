// Stand-in for the CMDB client API's id: the CMDB id of a CI; toString gives the id.
package com.hp.ucmdb.api.types;

public interface UcmdbId {
    String getAsString();
}
