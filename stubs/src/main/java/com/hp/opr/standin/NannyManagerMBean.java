// Stand-in for the platform's process manager MBean interface (Foundations:type=NannyManager): the
// operations the tools invoke.
package com.hp.opr.standin;

import java.util.Collection;

import com.mercury.infra.nanny.manager.serviceInfo.ServiceInfoGetter;

public interface NannyManagerMBean {
    Collection<String> listAllServicesNames();

    ServiceInfoGetter getServiceInfo(String service);

    Boolean isServiceRunning(String service);

    String showStackTrace(String service);

    String showOwnStackTrace();

    Collection<ServiceInfoGetter> listServiceInfo();

    void startService(String service);

    void stopService(String service);

    void restartService(String service);

    void startAllServices();

    void stopAllServices();
}
