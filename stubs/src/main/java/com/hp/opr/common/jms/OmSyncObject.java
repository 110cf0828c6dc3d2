// Stand-in for the platform's synchronisation message: what is sent to a connected server to keep
// its events in step (serializable: the event sync buffer stores it).
package com.hp.opr.common.jms;

import java.io.Serializable;

public abstract class OmSyncObject implements Serializable {
    private static final long serialVersionUID = 1L;
}
