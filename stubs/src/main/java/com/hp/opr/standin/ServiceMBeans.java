// Stand-in for the MBeans of the platform's services: the one place that says which MBeans each
// service's own JMX connector on the stand-in server carries.
package com.hp.opr.standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ServiceMBeans {

    private ServiceMBeans() {
    }

    /**
     * Object name to MBean, for the service's MBean server; the JVM's HotSpotDiagnostic MBean is
     * added to every service by the server. A stand-in for another service MBean goes here, under
     * its service's name.
     */
    static Map<String, Object> of(Service service, List<Service> services) {
        Map<String, Object> mbeans = new LinkedHashMap<>();
        switch (service.getName()) {
            case "mercuryAS":
                mbeans.put("BSM-Platform:service=BSMServerDeployment", new ServerDeployment(services));
                mbeans.put("Foundations:service=users-remote-repository", new UsersRemoteRepository());
                mbeans.put("Foundations:service=high-availability-controller", new HighAvailabilityController(services));
                mbeans.put("opr.ui:name=EventBrowserMBean", new EventBrowser());
                break;
            case "OPR":
                mbeans.put("opr.store:name=PipelineStatsMBean", new PipelineStats());
                mbeans.put("opr.ciresolver:name=CiResolverMBean", new CiResolver());
                mbeans.put("opr.forwarding:name=EventForwardingMBean", new EventForwarding());
                break;
            default:
                break;
        }
        return mbeans;
    }
}
