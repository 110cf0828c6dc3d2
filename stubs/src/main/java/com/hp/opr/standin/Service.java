// Stand-in for a service of the platform, as its process manager knows it: name, process,
// execution order, JMX port and VM parameters from the platform home's conf/services.properties,
// and the status the process manager gave it last.
package com.hp.opr.standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

import com.mercury.infra.nanny.manager.serviceInfo.ServiceInfoGetter;

final class Service {
    static final String RUNNING = "RUNNING";
    static final String STOPPED = "STOPPED";

    private final String m_name;
    private final String m_process;
    private final int m_executionOrder;
    private final int m_jmxPort;
    private final String m_vmParameters;
    private String m_status = STOPPED;
    private long m_statusTime;

    private Service(String name, String process, int executionOrder, int jmxPort, String vmParameters) {
        m_name = name;
        m_process = process;
        m_executionOrder = executionOrder;
        m_jmxPort = jmxPort;
        m_vmParameters = vmParameters;
    }

    /**
     * Reads lines "service name=process name, execution order, JMX port (0: none), VM parameters",
     * in execution order.
     */
    static List<Service> read(File file) throws IOException {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
        }
        List<Service> services = new ArrayList<>();
        for (String name : props.stringPropertyNames()) {
            String[] fields = props.getProperty(name).split(",", 4);
            if (fields.length < 3) {
                throw new IOException(file + ": service " + name + " needs a process name, an execution order and a JMX port");
            }
            services.add(new Service(name, fields[0].trim(), Integer.parseInt(fields[1].trim()),
                    Integer.parseInt(fields[2].trim()), fields.length > 3 ? fields[3].trim() : ""));
        }
        services.sort(Comparator.comparingInt(Service::getExecutionOrder).thenComparing(Service::getName));
        return services;
    }

    String getName() {
        return m_name;
    }

    String getProcess() {
        return m_process;
    }

    int getExecutionOrder() {
        return m_executionOrder;
    }

    int getJmxPort() {
        return m_jmxPort;
    }

    String getVmParameters() {
        return m_vmParameters;
    }

    boolean isRunning() {
        return RUNNING.equals(m_status);
    }

    void setStatus(String status) {
        m_status = status;
        m_statusTime = System.currentTimeMillis();
    }

    /** Every service runs in the stand-in server's JVM, so that JVM is its actual process. */
    ServiceInfoGetter info() {
        return new ServiceInfoGetter(m_name, m_process, ManagementFactory.getRuntimeMXBean().getName(),
                m_jmxPort, 0, m_status, m_executionOrder, m_statusTime);
    }
}
