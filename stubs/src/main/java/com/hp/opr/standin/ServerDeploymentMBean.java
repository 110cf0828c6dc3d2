// Stand-in for the platform's server deployment MBean interface
// (BSM-Platform:service=BSMServerDeployment in mercuryAS): the operation the tools invoke.
package com.hp.opr.standin;

public interface ServerDeploymentMBean {
    String displayVirtualMemoryParameters();
}
