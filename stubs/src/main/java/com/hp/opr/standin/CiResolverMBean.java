// Stand-in for the platform's CI resolver MBean interface (opr.ciresolver:name=CiResolverMBean in
// OPR): the operations the tools invoke.
package com.hp.opr.standin;

public interface CiResolverMBean {
    String printContextList();

    String printSettings(String context);

    String printCiTypeHistogram(String context);

    String resolveHint(String context, String hint, String etiHint);
}
