// Stand-in for the CMDB client API's view result node: one CI of a view result tree, with its
// children.
package com.hp.ucmdb.api.view.result;

import java.util.List;

public interface ViewResultTreeNode {
    ViewResultElementId id();

    List<? extends ViewResultTreeNode> children();
}
