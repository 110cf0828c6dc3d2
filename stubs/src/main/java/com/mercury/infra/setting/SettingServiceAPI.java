// Stand-in for the platform's setting service: global, per-customer and per-server setting values
// by context.
package com.mercury.infra.setting;

import com.mercury.infra.setting.base.context.ContextConf;
import com.mercury.infra.setting.base.value.SettingConf;
import com.mercury.infra.setting.utils.SettingException;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;

public interface SettingServiceAPI {

    Collection<String> getContextNames();

    Map<String, String> getGlobalSettings(String contextName) throws SettingException, RemoteException;

    Map<String, String> getCustomerSettings(String contextName, int customerId) throws SettingException, RemoteException;

    Map<String, String> getServerSettings(String contextName, int serverId) throws SettingException, RemoteException;

    String getGlobalVariable(String contextName, String settingName) throws SettingException, RemoteException;

    String getVariablePerCustomer(String contextName, String settingName, int customerId) throws SettingException, RemoteException;

    String getVariablePerServer(String contextName, String settingName, int serverId) throws SettingException, RemoteException;

    void setGlobalVariable(String contextName, String settingName, String value) throws SettingException, RemoteException;

    void setVariablePerCustomer(String contextName, String settingName, int customerId, String value) throws SettingException, RemoteException;

    void setVariablePerServer(String contextName, String settingName, int serverId, String value) throws SettingException, RemoteException;

    SettingConf getSettingConf(String contextName, String settingName) throws SettingException, RemoteException;

    ContextConf getContextConf(String contextName) throws SettingException, RemoteException;
}
