/*
 * Command-line helper that reads, lists and writes configuration settings at global, customer and
 * server level through a settings service, printing results to standard output. Construction runs
 * init, which checks database access permission (ending the process if it is missing), creates the
 * settings loader and helper, and caches the host table as two maps between host id and host name;
 * the later calls rely on these fields. List methods sort setting names case-insensitively and
 * route each entry through printNameValue, which masks password settings and, in verbose mode,
 * adds localized labels found through getBundle. Set methods write the value, record an audit
 * entry via doAuditLogging and echo the result.
 */
package com.hp.opr.support.util;

import com.hp.opr.api.PlatformConstants;
import com.hp.opr.cliutils.api.StandardCliBundle;
import com.hp.opr.cliutils.api.StandardCliOptions;
import com.hp.opr.platform.api.PlatformEnvironment;
import com.hp.opr.support.l10n.OprSupportUtilsBundle;
import com.mercury.infra.setting.SettingServiceAPI;
import com.mercury.infra.setting.SettingsFactory;
import com.mercury.infra.setting.base.SettingConfSingleton;
import com.mercury.infra.setting.base.context.ContextConf;
import com.mercury.infra.setting.base.value.SettingConf;
import com.mercury.infra.setting.base.value.SettingValue;
import com.mercury.infra.setting.base.value.SettingValuePassword;
import com.mercury.infra.setting.helper.SettingsHelper;
import com.mercury.infra.setting.utils.SettingException;
import com.mercury.topaz.tmc.bizobjects.audit.AuditItem;
import com.mercury.topaz.tmc.bizobjects.audit.MessageStatusAuditItem;
import com.mercury.topaz.tmc.bizobjects.audit.SettingsAuditItem;
import com.mercury.topaz.tmc.bizobjects.host.HostTBO;
import com.mercury.topaz.tmc.bizprocess.audit.Audit;
import com.mercury.topaz.tmc.bizprocess.hosts.HostsFactory;
import com.mercury.topaz.tmc.bizprocess.hosts.HostsTBP;
import com.mf.opr.farrago.util.api.FunctionCaller;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.UUID;

public class SettingUtil {
	/**
	 * Settings service created in init. Reads and writes go through it, and it also backs
	 * m_settingsHelper.
	 */
	private SettingServiceAPI m_settingServiceAPI;
	private SettingsHelper    m_settingsHelper;

	/**
	 * These two maps are inverses of each other, filled once in init and only read afterwards. If
	 * loading the hosts fails they stay empty or partly filled, and getServerId then rejects any
	 * server it cannot find. A host name shared by two ids keeps the id seen last in
	 * m_hostNameToId.
	 */
	private final Map<Integer, String> m_hostIdToName = new HashMap<Integer, String>();
	private final Map<String, Integer> m_hostNameToId = new HashMap<String, Integer>();

	/**
	 * The package-private constructor replaces this instance; the no-argument constructor keeps
	 * it.
	 */
	private FunctionCaller m_caller = new FunctionCaller();

	/**
	 * The permission check, settings loader, hosts factory, resource bundle lookup and setting
	 * configuration singleton are reached through m_caller with these constants rather than called
	 * directly, so whichever FunctionCaller the instance holds is the one they pass through.
	 */
	static final FunctionCaller.F0<SettingServiceAPI> CREATE_BOOT_SETTINGS_LOADER = SettingsFactory::createBootSettingLoader;
	static final FunctionCaller.F0<Boolean> CHECK_DB_ACCESS_PERMS = PlatformEnvironment::checkDbAccessPermission;
	static final FunctionCaller.CF0<HostsTBP, Exception> CREATE_HOSTS_FACTORY = HostsFactory::create;
	static final FunctionCaller.F3<String, Locale, ClassLoader, ResourceBundle> GET_BUNDLE = (bundleName, locale, classLoader) -> ResourceBundle
			.getBundle(bundleName, locale, classLoader);
	static final FunctionCaller.F0<SettingConfSingleton> GET_SETTING_SINGLETON = SettingConfSingleton::getInstance;

	/**
	 * The caller is assigned before init runs, because init already uses it for its first call.
	 */
	SettingUtil(FunctionCaller caller) {
		m_caller = caller;
		init();
	}

	public SettingUtil() {
		init();
	}

	private void init() {
		// Without permission the process ends with exit status 1 before any other field is set.
		if (!m_caller.call(CHECK_DB_ACCESS_PERMS)) {
			StandardCliOptions.printFormattedErrorMessage(StandardCliBundle.ERROR_PERMISSION.getMessage());
			System.exit(1);
		}
		// Sets the JNDI initial context factory as a JVM-wide system property before the settings
		// loader is created below.
		System.setProperty("java.naming.factory.initial",
				"org.jboss.naming.remote.client.InitialContextFactory");

		m_settingServiceAPI = m_caller.call(CREATE_BOOT_SETTINGS_LOADER);
		m_settingsHelper = new SettingsHelper(m_settingServiceAPI);

		// A failure here is printed and swallowed, so construction still completes. Hosts read
		// before the failure stay in the maps.
		try {
			HostsTBP hostsAccess = m_caller.call(CREATE_HOSTS_FACTORY);
			HostTBO[] hosts = hostsAccess.getHosts(33554432);
			for (HostTBO host : hosts) {
				m_hostIdToName.put(host.getID(), host.getName());
				m_hostNameToId.put(host.getName(), host.getID());
			}
		} catch (Exception e) {
			System.out.printf("ERROR loading hosts: %s%n", e.getMessage());
		}
	}

	/**
	 * Returns true when the configuration is null, so an unknown setting is treated like a
	 * password and masked. Only a known setting whose value item is not a SettingValuePassword
	 * returns false. A SettingException from the lookup passes to the caller.
	 */
	private boolean isPasswordSetting(String contextName, String settingName) throws SettingException {
		SettingConf settingConf =
				m_caller.call(GET_SETTING_SINGLETON).getSettingConf(contextName, settingName);

		if (null != settingConf) {
			SettingValue settingValueItem = settingConf.getSettingValueItem();

			if (!(settingValueItem instanceof SettingValuePassword))
				return false;
		}

		return true;
	}

	/**
	 * Short form for callers that have no server tag and no default value.
	 */
	private void printNameValue(String contextName, String settingName,
								String value, boolean isVerbose,
								boolean ctxPrefix, Integer customerId) {
		printNameValue(contextName, settingName, null, value, null,
				isVerbose, ctxPrefix, customerId);
	}

	/**
	 * Form for change-only listings, which carry the default value but no server tag.
	 */
	private void printNameValue(String contextName, String settingName,
								String value, String defaultValue,
								boolean isVerbose, boolean ctxPrefix,
								Integer customerId) {
		printNameValue(contextName, settingName, null, value, defaultValue,
				isVerbose, ctxPrefix, customerId);
	}

	/**
	 * Writes one line: an optional 'context/' prefix, the name, then a server tag or else a
	 * customer tag (a server wins if both are given), an optional label, ' = value', and in
	 * verbose mode ' [default=...]'. For example, context 'ctx', setting 'port', value '8080',
	 * customer 5 and ctxPrefix true give 'ctx/port[customer:5] = 8080'.
	 */
	private void printNameValue(String contextName, String settingName,
								String server, String value,
								String defaultValue, boolean isVerbose,
								boolean ctxPrefix, Integer customerId) {
		try {
			if (ctxPrefix) {
				System.out.printf("%s/", contextName);
			}
			System.out.print(settingName);

			if (server != null) {
				System.out.printf("[server:%s]", server);
			} else if (customerId != null) {
				System.out.printf("[customer:%d]", customerId);
			}

			if (isVerbose) {
				String displayName = getSettingDisplayName(contextName,
						settingName);
				if (displayName != null && !displayName.isEmpty()) {
					System.out.printf(" (%s)", displayName);
				}
			}

			// For a password setting the value prints as asterisks and the default as an empty
			// bracket, so neither real value appears.
			final boolean isPasswd = isPasswordSetting(contextName, settingName);

			/* In case of password setting hide both the value and the default value */

			System.out.printf(" = %s", isPasswd ? "********" : value);
			if (isVerbose && defaultValue != null) {
				System.out.printf(" [default=%s]", isPasswd ? "" : defaultValue);
			}

			System.out.println();
		} catch (SettingException e) {
			System.out.printf(
					"%s is undefined%n", settingName);
		}
	}

	/**
	 * Looks up the setting's name resource and its bundle and returns the localized label. It
	 * returns an empty string when the resource key or bundle is missing or a lookup fails. A key
	 * absent from the bundle produces a FAILURE audit record, with the context name and setting
	 * name in the key and value slots.
	 */
	private String getSettingDisplayName(String contextName, String settingName) {
		String displayName = "";
		try {
			SettingConf settingConf = m_settingServiceAPI.getSettingConf(
					contextName, settingName);
			String nameResource = settingConf.getSettingAttributes()
					.getNameResource();
			ResourceBundle bundle = getBundle(contextName, settingConf);
			if (nameResource == null || nameResource.isEmpty() || bundle == null) {
				return displayName;
			}
			try {
				displayName = bundle.getString(nameResource);
			} catch (MissingResourceException e) {
				doAuditLogging(MessageStatusAuditItem.AuditMessageStatus.FAILURE,
						null, contextName, settingName);
			}
		} catch (SettingException e) {
			System.out.printf(
					"ERROR: %s%n", e.getMessage());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return displayName;
	}

	/**
	 * Builds a label as 'category : localized name' using the bundle named after the context
	 * itself. It returns an empty string in the same cases as getSettingDisplayName. For category
	 * 'Infra' and name 'Logging' the result is 'Infra : Logging'.
	 */
	private String getContextDisplayName(String contextName) {
		String contextLabel = "";

		try {
			ContextConf contextConf;
			contextConf = m_settingServiceAPI.getContextConf(contextName);
			String nameResource = contextConf.getNameResource();
			String contextCategory = contextConf.getContextCategory();
			ResourceBundle bundle = getBundle(contextName, null);
			if (nameResource == null || nameResource.isEmpty() || bundle == null) {
				return contextLabel;
			}
			try {
				contextLabel = contextCategory
						+ " : " + bundle.getString(nameResource);
			} catch (MissingResourceException e) {
				doAuditLogging(MessageStatusAuditItem.AuditMessageStatus.FAILURE,
						null, contextName, nameResource);
			}
		} catch (SettingException e) {
			System.out.printf(
					"ERROR: %s%n", e.getMessage());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return contextLabel;
	}


	/**
	 * With a null context it recurses once per context in case-insensitive order and forces
	 * ctxPrefix on, so each line shows its context. With a context it prints three sections:
	 * global values, values for the default customer tagged with that customer id, and values for
	 * every cached server.
	 */
	public void listAllSettings(String context, boolean isVerbose,
								boolean bChangesOnly, boolean ctxPrefix){
		if (context == null) {
			Collection<String> contexts = m_settingServiceAPI.getContextNames();
			TreeSet<String> sortedContextSet = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
			sortedContextSet.addAll(contexts);
			for (String ctx : sortedContextSet) {
				listAllSettings(ctx, isVerbose, bChangesOnly, true);
			}
		} else {
			listGlobalSettings(context, isVerbose, bChangesOnly, ctxPrefix);
			listCustomerSettings(context, PlatformConstants.DEFAULT_CUSTOMER_ID, isVerbose, bChangesOnly, ctxPrefix, true);
			listServerSettings(context, null, isVerbose, bChangesOnly, ctxPrefix);
		}
	}

	/**
	 * Case-insensitive sorting also means two names that differ only by case are listed once. In
	 * change-only mode a setting prints only when its value differs from
	 * SettingsHelper.getOriginalValue, and in verbose mode that original value is shown as the
	 * default.
	 */
	public void listGlobalSettings(String context, boolean isVerbose, boolean bChangesOnly, boolean ctxPrefix) {
		try {
			Map<String, String> settings = m_settingServiceAPI.getGlobalSettings(context);
			Collection<String> settingNames = settings.keySet();
			TreeSet<String> sortedSettingSet = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
			sortedSettingSet.addAll(settingNames);
			String contextDisplayName = "";
			String addDivider = "";
			// The heading gets the context label in parentheses and a longer divider only when
			// verbose is on and the label is non-empty.
			if ((isVerbose)
					&& ((getContextDisplayName(context) != null) && !getContextDisplayName(
					context).isEmpty())) {
				contextDisplayName = " ("
						+ getContextDisplayName(context) + ")";
				addDivider = "-----------------------------------------";
			}
			if (isVerbose) {
				System.out.println();
				System.out.printf("Settings for context '%s'%s%n", context, contextDisplayName);
				System.out.printf("----------------------------%s%n", addDivider);
			}
			for (String setting : sortedSettingSet) {
				if (bChangesOnly) {
					String strDefaultValue = m_settingsHelper.getOriginalValue(context,setting);
					if (!(strDefaultValue.equals(settings.get(setting)))) {
						printNameValue(context, setting, settings.get(setting), strDefaultValue, isVerbose,
								ctxPrefix, null);
					}
				} else {
					printNameValue(context, setting, settings.get(setting),
							isVerbose, ctxPrefix, null);
				}
			}
		} catch (SettingException e) {
			System.out.printf(
					"ERROR: %s%n", e.getMessage());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Differs from listGlobalSettings in where values and defaults come from: values come from
	 * getCustomerSettings, and change-only mode compares against getCustomerSettingDefaultValue.
	 * withCustomerId decides whether each line carries the customer tag; listAllSettings passes
	 * true. Besides the two declared exceptions, any other exception is caught and its stack trace
	 * printed.
	 */
	public void listCustomerSettings(String context, int customerId, boolean isVerbose, boolean bChangesOnly,
									 boolean ctxPrefix,  boolean withCustomerId) {
		try {
			Map<String, String> settings = m_settingServiceAPI.getCustomerSettings(context, customerId);
			Collection<String> settingNames = settings.keySet();
			TreeSet<String> sortedSettingSet = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
			sortedSettingSet.addAll(settingNames);
			String contextDisplayName = "";
			String addDivider = "";
			if (isVerbose
					&& ((getContextDisplayName(context) != null) && (!getContextDisplayName(
					context).isEmpty()))) {
				contextDisplayName = " ("
						+ getContextDisplayName(context) + ")";
				addDivider = "------------------------------";
			}
			if (isVerbose) {
				System.out.println();
				System.out.printf("Settings for context '%s'%s for customer_id '%s'%n", context,
						contextDisplayName, customerId);
				System.out.printf("-------------------------------------------------%s%n", addDivider);
			}
			for (String setting : sortedSettingSet) {
				if (bChangesOnly) {
					String strDefaultValue = m_settingsHelper.getCustomerSettingDefaultValue(context, setting);
					if (!(strDefaultValue.equals(settings.get(setting)))) {
						printNameValue(context, setting, settings.get(setting), strDefaultValue, isVerbose, ctxPrefix,
								withCustomerId ? customerId : null);
					}
				} else {
					printNameValue(context, setting, settings.get(setting),  isVerbose, ctxPrefix,
							withCustomerId ? customerId : null);
				}
			}
		} catch (SettingException e) {
			System.out.printf(
					"ERROR: %s%n", e.getMessage());
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
     * @param server
     * @return the id from the hosts table for the server name, or the value
     * itself if it is already a known id. If it is not an id or a server name,
     * returns -1.
     */
	int getServerId(String server) {
		// The name lookup comes first, so a host named '12' resolves by name before the string is
		// read as an id. For example, with host 12 cached, '12' returns 12. With no host 99, the
		// input '99' prints the unknown-server message to stderr and returns -1, and so does
		// 'abc'. A null server falls through both lookups the same way.
		Integer mappedId = m_hostNameToId.get(server);
		if (mappedId == null) {
			try {
				int id = Integer.parseInt(server);
				if (m_hostIdToName.get(id) != null) {
					mappedId = id;
				}
			} catch (NumberFormatException n) {
			}
		}
		if (mappedId == null) {
			System.err.printf(
					"Unknown server '%s'%n", server);
			mappedId = -1;
		}
		return mappedId;
	}

	/**
	 * A non-empty server lists only that host, with its name in the heading but not on each line.
	 * A null or empty server walks every cached host and passes its name, so each line carries a
	 * [server:name] tag. That walk follows HashMap iteration order, not sorted order. An unknown
	 * server returns after getServerId's message with no further output.
	 */
	public void listServerSettings(String context, String server,
								   boolean isVerbose, boolean bChangesOnly, boolean ctxPrefix) {
		String contextDisplayName = "";
		String addDivider = "";
		if (isVerbose
				&& ((getContextDisplayName(context) != null) && (!getContextDisplayName(
				context).isEmpty()))) {
			contextDisplayName = " ("
					+ getContextDisplayName(context) + ")";
			addDivider = "--------------------------------";
		}

		if (server != null && !server.isEmpty()) {
			int serverId = getServerId(server);
			if (serverId < 0) {
				return;
			}
			if (isVerbose) {
				System.out.println();
				System.out.printf("Settings for context '%s'%s for server '%s'%n",
						context, contextDisplayName, m_hostIdToName.get(serverId));
				System.out.printf("-------------------------------------------------%s%n", addDivider);
			}
			listSettingsForServer(context, serverId, null, isVerbose,
					bChangesOnly, ctxPrefix);
		} else {
			if (isVerbose) {
				System.out.println();
				System.out.printf(
						"Settings for context '%s'%s for all servers%n", context,
						contextDisplayName);
				System.out.printf("-------------------------------------------------%s%n", addDivider);
			}
			for (Map.Entry<Integer, String> serverEntry : m_hostIdToName.entrySet()) {
				listSettingsForServer(context, serverEntry.getKey(),
						serverEntry.getValue(), isVerbose, bChangesOnly, ctxPrefix);
			}
		}
	}

	/**
	 * Prints one host's values sorted case-insensitively; change-only mode compares against
	 * getOriginalValue, as for global settings. serverName is only used as the line tag and may be
	 * null.
	 */
	private void listSettingsForServer(String context, int serverId,
									   String serverName, boolean isVerbose,
									   boolean bChangesOnly, boolean ctxPrefix) {
		try {
			Map<String, String> settings = m_settingServiceAPI.getServerSettings(context, serverId);
			Collection<String> settingNames = settings.keySet();
			TreeSet<String> sortedSettingSet = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
			sortedSettingSet.addAll(settingNames);

			for (String setting : sortedSettingSet) {
				if (bChangesOnly) {
					String strDefaultValue = m_settingsHelper.getOriginalValue(context,setting);
					if (!(strDefaultValue.equals(settings.get(setting)))) {
						printNameValue(context, setting, serverName, settings.get(setting), strDefaultValue, isVerbose, ctxPrefix, null);
					}
				} else {
					printNameValue(context, setting, serverName, settings.get(setting), null, isVerbose, ctxPrefix, null);
				}
			}
		} catch (SettingException e) {
			System.out.printf(
					"ERROR: %s%n", e.getMessage());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Verbose mode adds each context's label in parentheses. tempDisplayName is reset after every
	 * line so that one context's label is not printed for a following context that has none.
	 */
	public void listContexts(boolean isVerbose) {
		Collection<String> contexts = m_settingServiceAPI.getContextNames();
		TreeSet<String> sortedContextSet = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		sortedContextSet.addAll(contexts);
		String tempDisplayName = "";
		if (isVerbose) {
			System.out.println();
			System.out.println("Available contexts by name:");
			System.out.println("---------------------------");
		}
		for (String contextName : sortedContextSet) {
			if (isVerbose) {
				String contextDisplayName = getContextDisplayName(contextName);
				if ((contextDisplayName != null) && !contextDisplayName.isEmpty()) {
					tempDisplayName = " ("
							+ contextDisplayName + ")";
				}
			}
			System.out.printf("%s%s%n", contextName, tempDisplayName);
			tempDisplayName = "";
		}
	}

	/**
	 * Lists names from the host cache built in init, not from the settings service, so it prints
	 * no names if host loading failed. Verbose mode appends each host's id.
	 */
	public void listServers(boolean isVerbose) {
		TreeSet<String> sortedServersSet = new TreeSet<String>(
				String.CASE_INSENSITIVE_ORDER);
		sortedServersSet.addAll(m_hostNameToId.keySet());

		if (isVerbose) {
			System.out.println();
			System.out.println("Available servers by name:");
			System.out.println("--------------------------");
		}

		for (String server : sortedServersSet) {
			String idInfo = "";
			if (isVerbose) {
				idInfo = " (" + m_hostNameToId.get(server) + ")";
			}
			System.out.printf("%s%s%n", server, idInfo);
		}
	}

	/**
	 * Reads one global value and prints it without a context prefix or tags. On error it prints a
	 * stack trace and no value line.
	 */
	public void getGlobalSetting(String context, String settingName,
								 boolean isVerbose) {
		try {
			String settingValue = m_settingServiceAPI.getGlobalVariable(context, settingName);
			if (isVerbose) {
				System.out.println();
			}
			printNameValue(context, settingName, settingValue, isVerbose,
					false, null);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (SettingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The customer id selects the value but is not shown on the printed line, because
	 * printNameValue receives a null customer id.
	 */
	public void getCustomerSetting(String context, String settingName,
								   int customerId, boolean isVerbose) {
		try {
			String settingValue = m_settingServiceAPI.getVariablePerCustomer(context, settingName, customerId);
			if (isVerbose) {
				System.out.println();
			}
			printNameValue(context, settingName, settingValue, isVerbose,
					false, null);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (SettingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resolves the server first; an unknown name or id returns after getServerId's message. The
	 * printed line has no server tag.
	 */
	public void getServerSetting(String context, String settingName,
								 String server, boolean isVerbose) {
		int serverId = getServerId(server);
		if (serverId < 0) {
			return;
		}
		try {
			String settingValue = m_settingServiceAPI.getVariablePerServer(context, settingName, serverId);
			if (isVerbose) {
				System.out.println();
			}
			printNameValue(context, settingName, settingValue, isVerbose,
					false, null);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (SettingException e) {
			e.printStackTrace();
		}
	}


	/**
	 * If the lookup throws, this returns null after writing the exception message to stderr.
	 */
	protected String retrieveCustomerSetting(String context, String settingName, int customerId) {
		String value = null;

		try {
			value = m_settingServiceAPI.getVariablePerCustomer(context, settingName, customerId);
		} catch (RemoteException e) {
			System.err.println(e.getMessage());
		} catch (SettingException e) {
			System.err.println(e.getMessage());
		}

		return value;
	}

	/**
	 * Same pattern as retrieveCustomerSetting, using the global value.
	 */
	public String retrieveGlobalSetting(String context, String settingName) {

		String value = null;

		try {
			value = m_settingServiceAPI.getGlobalVariable(context, settingName);
		} catch (RemoteException e) {
			System.err.println(e.getMessage());
		} catch (SettingException e) {
			System.err.println(e.getMessage());
		}

		return value;
	}

	/**
	 * The value is masked when isPasswordSetting counts the key as a password setting of the
	 * context, which includes a setting whose type cannot be told. A null context (failed label
	 * lookups, whose key is a context name) masks nothing. The message text is always built in English, and the user
	 * recorded is the operating-system user running this process.
	 */
	private void doAuditLogging(MessageStatusAuditItem.AuditMessageStatus auditStatus, String contextName, String key, String value) {

		String valueToAudit;
		boolean isPasswd;
		try {
			// A SettingException while checking the type also masks the value, matching how
			// unknown settings are treated.
			isPasswd = (contextName != null) && isPasswordSetting(contextName, key);
		} catch (SettingException e) {
			isPasswd = true;
		}
		if (isPasswd) {
			valueToAudit = "*******";
		} else {
			valueToAudit = value;
		}
		String userName = System.getProperty("user.name");
		UUID userId = PlatformConstants.OPERATING_SYSTEM_USER;
		String text = OprSupportUtilsBundle.AUDIT_CHANGE_SETTING.getMessage(Locale.ENGLISH, key, valueToAudit, userName);
		int operationId = 1;
		int reporterEntityType = 1;
		MessageStatusAuditItem auditItem = new SettingsAuditItem(text, userId, operationId, reporterEntityType);
		auditItem.setMessageStatus(auditStatus);

		Audit.write((AuditItem) auditItem);
	}

	/**
	 * The service write comes first, and the SUCCESS audit record and the echo follow only if it
	 * returns normally. A password setting is echoed as 'a new value' instead of its text; other
	 * settings use the 'is set to = value' form. On a remote or setting failure a FAILURE record
	 * is written, with the same masking rules, and the stack trace is printed.
	 */
	public void setGlobalSetting(String context, String settingName,
								 String settingValue) {
		String sDisplaySettingValue;

		try {
			m_settingServiceAPI.setGlobalVariable(context, settingName, settingValue);

			doAuditLogging(MessageStatusAuditItem.AuditMessageStatus.SUCCESS,
					context, settingName, settingValue);

			System.out.println();
			if (isPasswordSetting(context, settingName)) {
				sDisplaySettingValue = "a new value";
				System.out.printf(
						"Setting %s is set to %s%n", settingName, sDisplaySettingValue);
			} else {
				sDisplaySettingValue = settingValue;
				System.out.printf(
						"Setting %s is set to = %s%n", settingName, sDisplaySettingValue);
			}

		} catch (RemoteException e) {
			doAuditLogging(MessageStatusAuditItem.AuditMessageStatus.FAILURE,
					context, settingName, settingValue);
			e.printStackTrace();
		} catch (SettingException e) {
			doAuditLogging(MessageStatusAuditItem.AuditMessageStatus.FAILURE,
					context, settingName, settingValue);
			e.printStackTrace();
		}
	}

	/**
	 * Same sequence as setGlobalSetting, with the customer id in the write and the echo. The audit
	 * text carries only the key, value and user, not the customer id.
	 */
	public void setCustomerSetting(String context, String settingName,
								   int customerId, String settingValue) {
		String sDisplaySettingValue;
		try {
			m_settingServiceAPI.setVariablePerCustomer(context, settingName, customerId, settingValue);

			doAuditLogging(MessageStatusAuditItem.AuditMessageStatus.SUCCESS,
					context, settingName, settingValue);

			System.out.println();
			if (isPasswordSetting(context, settingName)) {
				sDisplaySettingValue = "a new value";
				System.out.printf("Setting %s for customer %d is set to %s%n",
						settingName, customerId, sDisplaySettingValue);
			} else {
				sDisplaySettingValue = settingValue;
				System.out.printf("Setting %s for customer %d is set to = %s%n",
						settingName, customerId, sDisplaySettingValue);
			}
		} catch (RemoteException e) {
			doAuditLogging(MessageStatusAuditItem.AuditMessageStatus.FAILURE,
					context, settingName, settingValue);
			e.printStackTrace();
		} catch (SettingException e) {
			doAuditLogging(MessageStatusAuditItem.AuditMessageStatus.FAILURE,
					context, settingName, settingValue);
			e.printStackTrace();
		}
	}

	/**
	 * The server is resolved before writing, so an unknown server returns without any audit
	 * record. The echo shows the cached host name for the resolved id, which for a numeric input
	 * is the host's name rather than the number typed.
	 */
	public void setServerSetting(String context, String settingName,
								 String server, String settingValue) {
		String sDisplaySettingValue;
		int serverId = getServerId(server);
		if (serverId < 0) {
			return;
		}
		try {
			m_settingServiceAPI.setVariablePerServer(context, settingName, serverId, settingValue);

			doAuditLogging(MessageStatusAuditItem.AuditMessageStatus.SUCCESS,
					context, settingName, settingValue);

			System.out.println();
			if (isPasswordSetting(context, settingName)) {
				sDisplaySettingValue = "a new value";
				System.out.printf("Setting %s for server %s is set to %s%n",
						settingName, m_hostIdToName.get(serverId),
						sDisplaySettingValue);
			} else {
				sDisplaySettingValue = settingValue;
				System.out.printf("Setting %s for server %s is set to = %s%n",
						settingName, m_hostIdToName.get(serverId),
						sDisplaySettingValue);
			}
		} catch (RemoteException e) {
			doAuditLogging(MessageStatusAuditItem.AuditMessageStatus.FAILURE,
					context, settingName, settingValue);
			e.printStackTrace();
		} catch (SettingException e) {
			doAuditLogging(MessageStatusAuditItem.AuditMessageStatus.FAILURE,
					context, settingName, settingValue);
			e.printStackTrace();
		}
	}

	/**
	 * Delegates to retrieveCustomerSetting, so it returns null after any lookup failure.
	 */
	public String getSetting(String context, String settingName, int customerId) {

		return retrieveCustomerSetting(context, settingName, customerId);
	}

	/**
	 * Global counterpart, delegating to retrieveGlobalSetting.
	 */
	public String getSetting(String context, String settingName) {

		return retrieveGlobalSetting(context, settingName);
	}


	/* Get bundle by URL and locale loading bundle's file by ClassLoader*/
	private ResourceBundle getBundle(String contextName, SettingConf settingConf) {
		ResourceBundle bundle = null;
		try {
			// The setting files directory is the only class-path root of a new URLClassLoader, so
			// bundle property files are found there by base name for the JVM default locale.
			URL url = new File(SettingConfSingleton.getInstance().getSettingFilesDir()).toURI().toURL();
			URL[] urls = {url};
			// When a configuration is given, the setting's own bundle name is used. Context labels
			// pass null and look up a bundle named after the context.
			if (settingConf != null) {
				bundle = m_caller.call(
						GET_BUNDLE,
						settingConf.getBundleName(),
						Locale.getDefault(),
						new URLClassLoader(urls));
			} else {
				bundle = m_caller.call(
						GET_BUNDLE,
						contextName,
						Locale.getDefault(),
						new URLClassLoader(urls));
			}
		} catch (MalformedURLException e) {
			// Either failure writes a FAILURE audit record with the context name as key and an
			// empty value, then returns null, which the label lookups treat as no label.
			doAuditLogging(MessageStatusAuditItem.AuditMessageStatus.FAILURE,
					null, contextName, "");
			return null;
		} catch (MissingResourceException e) {
			doAuditLogging(MessageStatusAuditItem.AuditMessageStatus.FAILURE,
					null, contextName, "");
			return null;
		}
		return bundle;
	}
}
