// Stand-in for the platform's pipeline statistics MBean interface (opr.store:name=PipelineStatsMBean
// in OPR): the operations the tools invoke.
package com.hp.opr.standin;

public interface PipelineStatsMBean {
    /** The report of the counters; the argument is not used. */
    String getReport(String arg);

    String reset();
}
