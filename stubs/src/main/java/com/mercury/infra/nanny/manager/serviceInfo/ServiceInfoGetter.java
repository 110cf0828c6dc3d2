// Stand-in for the platform's process-manager service record: name, process, ports, status and
// order of one service.
package com.mercury.infra.nanny.manager.serviceInfo;

import java.io.Serializable;
import java.util.Objects;

public class ServiceInfoGetter implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String m_serviceName;
    private final String m_processName;
    private final String m_actualProcessName;
    private final int m_processJmxPort;
    private final int m_processHtmlPort;
    private final String m_processStatus;
    private final int m_executionOrder;
    private final long m_statusTime;

    public ServiceInfoGetter(String serviceName, String processName, String actualProcessName,
                             int processJmxPort, int processHtmlPort, String processStatus,
                             int executionOrder, long statusTime) {
        m_serviceName = serviceName;
        m_processName = processName;
        m_actualProcessName = actualProcessName;
        m_processJmxPort = processJmxPort;
        m_processHtmlPort = processHtmlPort;
        m_processStatus = processStatus;
        m_executionOrder = executionOrder;
        m_statusTime = statusTime;
    }

    public String getServiceName() {
        return m_serviceName;
    }

    public String getProcessName() {
        return m_processName;
    }

    public String getActualProcessName() {
        return m_actualProcessName;
    }

    public int getProcessJmxPort() {
        return m_processJmxPort;
    }

    public int getProcessHtmlPort() {
        return m_processHtmlPort;
    }

    public String getProcessStatus() {
        return m_processStatus;
    }

    public int getExcutionOrder() {
        return m_executionOrder;
    }

    public long getStatusTime() {
        return m_statusTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ServiceInfoGetter)) {
            return false;
        }
        ServiceInfoGetter other = (ServiceInfoGetter) o;
        return m_processJmxPort == other.m_processJmxPort
                && m_processHtmlPort == other.m_processHtmlPort
                && m_executionOrder == other.m_executionOrder
                && m_statusTime == other.m_statusTime
                && Objects.equals(m_serviceName, other.m_serviceName)
                && Objects.equals(m_processName, other.m_processName)
                && Objects.equals(m_actualProcessName, other.m_actualProcessName)
                && Objects.equals(m_processStatus, other.m_processStatus);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_serviceName, m_processName, m_actualProcessName, m_processJmxPort,
                m_processHtmlPort, m_processStatus, m_executionOrder, m_statusTime);
    }
}
