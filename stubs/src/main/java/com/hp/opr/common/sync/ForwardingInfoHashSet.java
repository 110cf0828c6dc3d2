// Stand-in for the platform's forwarding info set: a hash set of forwarding infos.
package com.hp.opr.common.sync;

import com.hp.opr.common.model.ForwardingInfo;

import java.util.HashSet;

public class ForwardingInfoHashSet extends HashSet<ForwardingInfo> implements ForwardingInfoCollection {
    private static final long serialVersionUID = 1L;

    public ForwardingInfoHashSet(int initialCapacity) {
        super(initialCapacity);
    }
}
