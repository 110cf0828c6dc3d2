// Stand-in for the platform's process manager MBean: starts and stops the services of the stand-in
// server (their status, status time and JMX connector), reports them and dumps the threads of the
// server's JVM, where every service runs.
package com.hp.opr.standin;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.mercury.infra.nanny.manager.serviceInfo.ServiceInfoGetter;

public class NannyManager implements NannyManagerMBean {
    private final PlatformServer m_server;
    private final List<Service> m_services;

    NannyManager(PlatformServer server, List<Service> services) {
        m_server = server;
        m_services = services;
    }

    private Service service(String name) {
        for (Service service : m_services) {
            if (service.getName().equals(name)) {
                return service;
            }
        }
        throw new IllegalArgumentException("No service with name '" + name + "'");
    }

    @Override
    public synchronized Collection<String> listAllServicesNames() {
        List<String> names = new ArrayList<>();
        for (Service service : m_services) {
            names.add(service.getName());
        }
        return names;
    }

    @Override
    public synchronized ServiceInfoGetter getServiceInfo(String name) {
        return service(name).info();
    }

    @Override
    public synchronized Boolean isServiceRunning(String name) {
        return service(name).isRunning();
    }

    @Override
    public synchronized String showStackTrace(String name) {
        Service service = service(name);
        if (!service.isRunning()) {
            throw new IllegalStateException("Service '" + name + "' is not running");
        }
        return threadDump("Thread dump of service " + name + " (process " + service.getProcess() + ")");
    }

    @Override
    public String showOwnStackTrace() {
        return threadDump("Thread dump of the process manager");
    }

    @Override
    public synchronized Collection<ServiceInfoGetter> listServiceInfo() {
        List<ServiceInfoGetter> infos = new ArrayList<>();
        for (Service service : m_services) {
            infos.add(service.info());
        }
        return infos;
    }

    @Override
    public synchronized void startService(String name) {
        start(service(name));
    }

    @Override
    public synchronized void stopService(String name) {
        stop(service(name));
    }

    @Override
    public synchronized void restartService(String name) {
        Service service = service(name);
        stop(service);
        start(service);
    }

    /** In execution order. */
    @Override
    public synchronized void startAllServices() {
        for (Service service : m_services) {
            start(service);
        }
    }

    /** In reverse execution order. */
    @Override
    public synchronized void stopAllServices() {
        for (int i = m_services.size() - 1; i >= 0; i--) {
            stop(m_services.get(i));
        }
    }

    void start(Service service) {
        if (!service.isRunning()) {
            m_server.openConnector(service);
            service.setStatus(Service.RUNNING);
        }
    }

    private void stop(Service service) {
        if (service.isRunning()) {
            m_server.closeConnector(service);
            service.setStatus(Service.STOPPED);
        }
    }

    private static String threadDump(String title) {
        StringBuilder sb = new StringBuilder(title).append(", JVM ")
                .append(ManagementFactory.getRuntimeMXBean().getName()).append("\n\n");
        for (ThreadInfo thread : ManagementFactory.getThreadMXBean().dumpAllThreads(true, true)) {
            sb.append('"').append(thread.getThreadName()).append("\" #").append(thread.getThreadId())
                    .append(' ').append(thread.getThreadState());
            if (thread.getLockName() != null) {
                sb.append(" on ").append(thread.getLockName());
            }
            sb.append('\n');
            for (StackTraceElement frame : thread.getStackTrace()) {
                sb.append("\tat ").append(frame).append('\n');
            }
            sb.append('\n');
        }
        return sb.toString();
    }
}
