// Stand-in for the platform's high-availability controller MBean: the high-availability services
// of the platform home's conf/hac.properties, read on each call, each assigned to the process of
// the stand-in server's service that runs it, in that service's state since its status time.
package com.hp.opr.standin;

import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import com.mercury.infra.nanny.manager.serviceInfo.ServiceInfoGetter;

import com.hp.opr.platform.api.PlatformEnvironment;

public class HighAvailabilityController implements HighAvailabilityControllerMBean {
    static final String FILE = "conf/hac.properties";

    private final List<Service> m_services;

    HighAvailabilityController(List<Service> services) {
        m_services = services;
    }

    /** &lt;high-availability service&gt;=&lt;service of conf/services.properties that runs it&gt;. */
    @Override
    public String listServiceAssignments() {
        Properties props = PlatformEnvironment.readProperties(FILE);
        StringBuilder sb = new StringBuilder();
        for (String name : new TreeSet<>(props.stringPropertyNames())) {
            ServiceInfoGetter info = info(props.getProperty(name).trim());
            sb.append(name).append('\t').append(info.getProcessName()).append('\t').append(info.getProcessStatus())
                    .append('\t').append(info.getStatusTime()).append('\n');
        }
        return sb.toString();
    }

    private ServiceInfoGetter info(String service) {
        for (Service candidate : m_services) {
            if (candidate.getName().equals(service)) {
                return candidate.info();
            }
        }
        throw new IllegalStateException(FILE + ": no service '" + service + "' in " + PlatformServer.SERVICES_FILE);
    }
}
