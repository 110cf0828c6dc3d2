// Stand-in for the CMDB client API's view result: the tree of CIs a CMDB view returns.
package com.hp.ucmdb.api.view.result;

import java.util.List;

public interface ViewResult {
    List<? extends ViewResultTreeNode> roots();
}
