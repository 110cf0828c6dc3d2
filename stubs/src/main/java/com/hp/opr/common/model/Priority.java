// Stand-in for the platform's event model: the priority of an event.
package com.hp.opr.common.model;

public enum Priority {
    NONE,
    LOWEST,
    LOW,
    MEDIUM,
    HIGH,
    HIGHEST
}
