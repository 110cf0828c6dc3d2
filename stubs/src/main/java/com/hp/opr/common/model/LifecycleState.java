// Stand-in for the platform's event model: the lifecycle state of an event.
package com.hp.opr.common.model;

public enum LifecycleState {
    OPEN,
    IN_PROGRESS,
    RESOLVED,
    CLOSED
}
