// Stand-in for the platform's event model: the severity of an event.
package com.hp.opr.common.model;

public enum Severity {
    UNKNOWN,
    NORMAL,
    WARNING,
    MINOR,
    MAJOR,
    CRITICAL
}
