// Stand-in for the platform's agent configuration base: names the operations that can be run on
// managed nodes.
package com.hp.opr.confdepl;

public class ConfBase {
    public enum Operation {
        STATUS_AGENT
    }
}
