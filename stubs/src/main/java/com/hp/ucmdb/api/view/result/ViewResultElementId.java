// Stand-in for the CMDB client API's view element id: identifies the CI behind a view result node.
package com.hp.ucmdb.api.view.result;

import com.hp.ucmdb.api.types.UcmdbId;

public interface ViewResultElementId {
    UcmdbId id();
}
