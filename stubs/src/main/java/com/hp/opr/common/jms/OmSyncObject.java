// Stand-in for the platform's synchronisation message: what is sent to a connected server to keep
// its events in step.
package com.hp.opr.common.jms;

public abstract class OmSyncObject {
}
