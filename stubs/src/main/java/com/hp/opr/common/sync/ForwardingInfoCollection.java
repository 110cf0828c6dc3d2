// Stand-in for the platform's forwarding info collection: the forwarding infos of one event.
package com.hp.opr.common.sync;

import com.hp.opr.common.model.ForwardingInfo;

import java.util.Collection;

public interface ForwardingInfoCollection extends Collection<ForwardingInfo> {
}
