// Stand-in for the platform's event model: how an event is forwarded to a connected server.
package com.hp.opr.common.model;

public enum ForwardingType {
    NOTIFY,
    NOTIFY_AND_UPDATE,
    SYNCHRONIZE,
    SYNCHRONIZE_AND_TRANSFER_CONTROL
}
