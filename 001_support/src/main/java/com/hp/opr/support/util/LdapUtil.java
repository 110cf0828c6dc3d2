package com.hp.opr.support.util;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A class for LDAP Utilities
 * 
 *
 */
public class LdapUtil {

	private NannyProcessHelper m_nannyProcessHelper = null;
	private MBeanServerConnection m_mBeanServerConnection = null;

	/**
	 * A Class for LDAP Remote Repository Setting
	 */
	private static final class RemoteRepositorySetting {
		private String m_name;
		private String m_value;

		RemoteRepositorySetting() {
			m_name = null;
			m_value = null;
		}

		/**
		 * The Name of the setting
		 * 
		 * @return Name of the setting
		 */
		public String getName() {
			return m_name;
		}

		/**
		 * The Value of the corresponding Name
		 *
		 * @return Value of the Name
		 */
		public String getValue() {
			return m_value;
		}

		/**
		 * The Name of the setting
		 * 
		 * @param n
		 *            Name of the setting
		 */
		public void setName(final String n) {
			m_name = n;
		}

		/**
		 * The Value of the corresponding Name
		 * 
		 * @param v
		 *            Value of the Name
		 */
		public void setValue(final String v) {
			m_value = v;
		}
	}

	/**
	 * Name of the service whose MBean server is connected
	 */
	private static final String MERCURYAS_SERVICE_NAME = "mercuryAS";

	/**
	 * Object name of the users remote repository MBean
	 */

	private static final String USER_REMOTE_REPOSITORY_SERVICES = "Foundations:service=users-remote-repository";

	/**
	 * Connects to the MBean server of the mercuryAS service
	 */
	public LdapUtil() {
		// Connects eagerly. The methods below reconnect if either field is null.
		m_nannyProcessHelper = new NannyProcessHelper();
		m_mBeanServerConnection = m_nannyProcessHelper.connectServiceMBeanServer(null, MERCURYAS_SERVICE_NAME);
	}

	/**
	 * Checks whether the LDAP is connected
	 * 
	 * @return {@code True} if LDAP is connected, {@code False} if it isn't,
	 *         {@code null} on error
	 */
	public Boolean isLdapRunning() {
		// Stays null when connecting or invoking fails, so callers must handle three states: true,
		// false and null.
		Boolean ldapStatus = null;
		try {
			if (m_nannyProcessHelper == null) {
				m_nannyProcessHelper = new NannyProcessHelper();
			}
			if (m_mBeanServerConnection == null) {
				m_mBeanServerConnection = m_nannyProcessHelper.connectServiceMBeanServer(null, MERCURYAS_SERVICE_NAME);
			}
			// calling remote repository getIsLDAPConnected api
			ldapStatus = (java.lang.Boolean) m_mBeanServerConnection
					.invoke(new ObjectName(USER_REMOTE_REPOSITORY_SERVICES), "getIsLDAPConnected", null, null);
		} catch (Exception e) {
			System.out.println("Error: " + e.getMessage());
		}
		return ldapStatus;
	}

	/**
	 * Fetches and prints the remote repository config of the LDAP domains
	 */
	public void printLdapConfig() {
		// Stays empty when the MBean call fails. Parsing then yields an empty map and nothing is
		// printed after the error.
		String htmlLdapConfig = "";
		try {
			if (m_nannyProcessHelper == null) {
				m_nannyProcessHelper = new NannyProcessHelper();
			}
			if (m_mBeanServerConnection == null) {
				m_mBeanServerConnection = m_nannyProcessHelper.connectServiceMBeanServer(null, MERCURYAS_SERVICE_NAME);
			}
			// calling remote repository api
			htmlLdapConfig = (String) m_mBeanServerConnection.invoke(new ObjectName(USER_REMOTE_REPOSITORY_SERVICES),
					"invokeGetRemoteRepositorySettings", null, null);
		} catch (Exception e) {
			System.out.println("Error while invoking MBean method: " + e.getMessage());
		}

		Map<String, List<RemoteRepositorySetting>> ldapConfigList = parseHtmlConfigToList(htmlLdapConfig);
		printRemoteRepository(ldapConfigList);
	}

	/**
	 * API to parse remote repository htm to map
	 * 
	 * @param htmlLdapConfigIn
	 *            Raw HTML of Remote Repository
	 */
	private Map<String, List<RemoteRepositorySetting>> parseHtmlConfigToList(String htmlLdapConfigIn) {
		Map<String, List<RemoteRepositorySetting>> multiLdapConfig = new HashMap<String, List<RemoteRepositorySetting>>();
		String htmlLdapConfig = htmlLdapConfigIn;
		String standaloneLdapConfig = "";
		try {
			// Text before the first table lands in arr[0] and is skipped. Each table is parsed on
			// its own, so each must be well-formed XML.
			String[] arr = htmlLdapConfig.split("<table id=\"");
			for (int j = 1; j < arr.length; j++) {
				List<RemoteRepositorySetting> remoteRepositoryList = new ArrayList<RemoteRepositorySetting>();
				// The domain is the id attribute value up to its closing quote. For example,
				// <table id="corp"> gives corp.
				String domain = arr[j].substring(0, arr[j].indexOf('\"'));
				// The split removed this prefix, so it is put back to restore the opening tag.
				standaloneLdapConfig = "<table id=\"" + arr[j];
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// the snippet never has a DOCTYPE, so entity resolution is disabled
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setExpandEntityReferences(false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(standaloneLdapConfig));
				Document doc = db.parse(is);
				// Elements are matched by tag name only, so rows of nested tables are included
				// too.
				NodeList trs = doc.getElementsByTagName("tr");
				for (int i = 0; i < trs.getLength(); i++) {
					Element tr = (Element) trs.item(i);
					NodeList tds = tr.getElementsByTagName("td");
					// Only rows with exactly two cells, name and value, become settings. Header
					// rows and wider rows are dropped.
					if (tds != null && tds.getLength() == 2) {
						RemoteRepositorySetting setting = new RemoteRepositorySetting();
						setting.setName(tds.item(0).getTextContent());
						setting.setValue(tds.item(1).getTextContent());
						remoteRepositoryList.add(setting);
					}
				}
				// A repeated domain id replaces the earlier list.
				multiLdapConfig.put(domain, remoteRepositoryList);
			}
		} catch (Exception e) {
			// A parse error stops at that table. Domains parsed before it are still returned.
			System.out.println("Error while parsing Remote repository html: " + e.getMessage());
		}
		return multiLdapConfig;
	}

	/**
	 * API to print remote repositoyr details map
	 * 
	 * @param ldapConfigList
	 *            LDAP repositopry details in map<domain,list<settings>> format
	 */
	private void printRemoteRepository(Map<String, List<RemoteRepositorySetting>> ldapConfigList) {
		// The map is a HashMap, so domains print in no fixed order.
		for (Map.Entry<String, List<RemoteRepositorySetting>> entry : ldapConfigList.entrySet()) {
			System.out.println("Remote Repository Settings for LDAP Domain : " + entry.getKey());
			System.out.println("--------------------------");
			List<RemoteRepositorySetting> rrList = entry.getValue();
			for (RemoteRepositorySetting setting : rrList) {
				// The name is padded or cut to 76 characters and the value to 55. For example, a
				// 90-character name prints only its first 76 characters.
				System.out.printf("%-76.76s  %-55.55s%n", setting.getName(), setting.getValue());
			}
			System.out.println("--------------------------");
		}
	}
}
