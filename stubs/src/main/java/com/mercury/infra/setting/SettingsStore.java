// Stand-in for the platform's settings store: contexts, setting definitions and values in plain
// files in conf/settings of the platform home. <ctx>.xml defines a context (label key, category)
// and its settings (scope global, customer or server; type password or plain; original value;
// label key); <ctx>.properties holds the label texts; <ctx>.values.properties holds the values set
// (keys global.<name>, customer.<id>.<name>, server.<id>.<name>) and is written back on each set.
package com.mercury.infra.setting;

import com.hp.opr.platform.api.PlatformEnvironment;
import com.mercury.infra.setting.base.SettingConfSingleton;
import com.mercury.infra.setting.base.context.ContextConf;
import com.mercury.infra.setting.base.value.SettingConf;
import com.mercury.infra.setting.utils.SettingException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SettingsStore implements SettingServiceAPI {
    public static final String GLOBAL = "global";
    public static final String CUSTOMER = "customer";
    public static final String SERVER = "server";

    /** One setting of a context as its definition file declares it. */
    public static final class Definition {
        public final String m_scope;
        public final boolean m_password;
        public final String m_originalValue;
        public final String m_labelKey;

        Definition(Element setting) {
            m_scope = setting.getAttribute("scope");
            m_password = "password".equals(setting.getAttribute("type"));
            m_originalValue = setting.getAttribute("default");
            m_labelKey = setting.getAttribute("label");
        }
    }

    /** One context: its label key, category and settings in file order. */
    public static final class Context {
        public final String m_labelKey;
        public final String m_category;
        public final Map<String, Definition> m_settings = new LinkedHashMap<>();

        Context(Element root) {
            m_labelKey = root.getAttribute("label");
            m_category = root.getAttribute("category");
            NodeList settings = root.getElementsByTagName("setting");
            for (int i = 0; i < settings.getLength(); i++) {
                Element setting = (Element) settings.item(i);
                m_settings.put(setting.getAttribute("name"), new Definition(setting));
            }
        }
    }

    public static File getDirectory() {
        return new File(PlatformEnvironment.getPlatformHome(), "conf/settings");
    }

    /** The context's definitions, or null when the context has no definition file. */
    public static Context findContext(String contextName) throws SettingException {
        File file = new File(getDirectory(), contextName + ".xml");
        if (!file.isFile()) {
            return null;
        }
        try {
            return new Context(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement());
        } catch (Exception e) {
            throw new SettingException("Cannot read the definitions of context '" + contextName + "' from " + file, e);
        }
    }

    public static Context getContext(String contextName) throws SettingException {
        Context context = findContext(contextName);
        if (context == null) {
            throw new SettingException("Context '" + contextName + "' does not exist");
        }
        return context;
    }

    public static Definition getDefinition(String contextName, String settingName) throws SettingException {
        Definition definition = getContext(contextName).m_settings.get(settingName);
        if (definition == null) {
            throw new SettingException("Setting '" + settingName + "' does not exist in context '" + contextName + "'");
        }
        return definition;
    }

    @Override
    public Collection<String> getContextNames() {
        List<String> names = new ArrayList<>();
        File[] files = getDirectory().listFiles((dir, name) -> name.endsWith(".xml"));
        if (files != null) {
            for (File file : files) {
                names.add(file.getName().substring(0, file.getName().length() - ".xml".length()));
            }
        }
        return names;
    }

    @Override
    public Map<String, String> getGlobalSettings(String contextName) throws SettingException {
        return getSettings(contextName, GLOBAL, GLOBAL + ".");
    }

    @Override
    public Map<String, String> getCustomerSettings(String contextName, int customerId) throws SettingException {
        return getSettings(contextName, CUSTOMER, CUSTOMER + "." + customerId + ".");
    }

    @Override
    public Map<String, String> getServerSettings(String contextName, int serverId) throws SettingException {
        return getSettings(contextName, SERVER, SERVER + "." + serverId + ".");
    }

    @Override
    public String getGlobalVariable(String contextName, String settingName) throws SettingException {
        return getValue(contextName, settingName, GLOBAL, GLOBAL + ".");
    }

    @Override
    public String getVariablePerCustomer(String contextName, String settingName, int customerId) throws SettingException {
        return getValue(contextName, settingName, CUSTOMER, CUSTOMER + "." + customerId + ".");
    }

    @Override
    public String getVariablePerServer(String contextName, String settingName, int serverId) throws SettingException {
        return getValue(contextName, settingName, SERVER, SERVER + "." + serverId + ".");
    }

    @Override
    public void setGlobalVariable(String contextName, String settingName, String value) throws SettingException {
        setValue(contextName, settingName, GLOBAL, GLOBAL + ".", value);
    }

    @Override
    public void setVariablePerCustomer(String contextName, String settingName, int customerId, String value) throws SettingException {
        setValue(contextName, settingName, CUSTOMER, CUSTOMER + "." + customerId + ".", value);
    }

    @Override
    public void setVariablePerServer(String contextName, String settingName, int serverId, String value) throws SettingException {
        setValue(contextName, settingName, SERVER, SERVER + "." + serverId + ".", value);
    }

    @Override
    public SettingConf getSettingConf(String contextName, String settingName) throws SettingException {
        getDefinition(contextName, settingName);
        return SettingConfSingleton.getInstance().getSettingConf(contextName, settingName);
    }

    @Override
    public ContextConf getContextConf(String contextName) throws SettingException {
        Context context = getContext(contextName);
        return new ContextConf(context.m_labelKey, context.m_category);
    }

    /** The settings of the scope with their values: the one stored under the key prefix, else the original. */
    private Map<String, String> getSettings(String contextName, String scope, String keyPrefix) throws SettingException {
        Context context = getContext(contextName);
        Properties values = readValues(contextName);
        Map<String, String> settings = new LinkedHashMap<>();
        for (Map.Entry<String, Definition> setting : context.m_settings.entrySet()) {
            if (scope.equals(setting.getValue().m_scope)) {
                settings.put(setting.getKey(), values.getProperty(keyPrefix + setting.getKey(), setting.getValue().m_originalValue));
            }
        }
        return settings;
    }

    private String getValue(String contextName, String settingName, String scope, String keyPrefix) throws SettingException {
        Definition definition = getScopedDefinition(contextName, settingName, scope);
        return readValues(contextName).getProperty(keyPrefix + settingName, definition.m_originalValue);
    }

    private void setValue(String contextName, String settingName, String scope, String keyPrefix, String value)
            throws SettingException {
        getScopedDefinition(contextName, settingName, scope);
        Properties values = readValues(contextName);
        values.setProperty(keyPrefix + settingName, value);
        File file = new File(getDirectory(), contextName + ".values.properties");
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, "Values set in context " + contextName);
        } catch (IOException e) {
            throw new SettingException("Cannot write " + file, e);
        }
    }

    private static Definition getScopedDefinition(String contextName, String settingName, String scope)
            throws SettingException {
        Definition definition = getDefinition(contextName, settingName);
        if (!scope.equals(definition.m_scope)) {
            throw new SettingException("Setting '" + settingName + "' of context '" + contextName + "' is a "
                    + definition.m_scope + " setting, not a " + scope + " setting");
        }
        return definition;
    }

    private static Properties readValues(String contextName) throws SettingException {
        Properties values = new Properties();
        File file = new File(getDirectory(), contextName + ".values.properties");
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                throw new SettingException("Cannot read " + file, e);
            }
        }
        return values;
    }
}
