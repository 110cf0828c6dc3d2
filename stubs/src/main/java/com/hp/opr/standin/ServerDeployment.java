// Stand-in for the platform's server deployment MBean: the VM parameters of each service, from the
// stand-in server's services file.
package com.hp.opr.standin;

import java.util.List;

public class ServerDeployment implements ServerDeploymentMBean {
    private final List<Service> m_services;

    ServerDeployment(List<Service> services) {
        m_services = services;
    }

    /** Lines "process: &lt;service&gt;" and "vm: &lt;parameters&gt;", per service in execution order. */
    @Override
    public String displayVirtualMemoryParameters() {
        StringBuilder sb = new StringBuilder();
        for (Service service : m_services) {
            sb.append("process: ").append(service.getName()).append('\n');
            sb.append("vm: ").append(service.getVmParameters()).append('\n');
        }
        return sb.toString();
    }
}
