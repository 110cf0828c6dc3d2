// Stand-in for the platform's high-availability controller MBean interface
// (Foundations:service=high-availability-controller in mercuryAS): the operation the tools invoke.
package com.hp.opr.standin;

public interface HighAvailabilityControllerMBean {
    /**
     * One line per high-availability service, by name: the service, the process it is assigned to,
     * its state and since when (ms since 1970), separated by tabs.
     */
    String listServiceAssignments();
}
