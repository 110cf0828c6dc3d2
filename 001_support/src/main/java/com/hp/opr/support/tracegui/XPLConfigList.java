/*
 * Maps application names to their trace configurations, where a null value marks an application
 * whose name is known but which has no configuration yet.
 */
package com.hp.opr.support.tracegui;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * represent list of application names and their trace configurations
 * 
 */
public class XPLConfigList
{
	private final Map<String, XPLConfig> m_list;

	public XPLConfigList()
	{
		m_list = new HashMap<String, XPLConfig>();
	}

	public void clear()
	{
		m_list.clear();
	}

	public Collection<XPLConfig> getValues()
	{
		return m_list.values();
	}

	/**
	 * Registers the name with a null configuration, replacing any configuration already held for
	 * it.
	 */
	public void append(String appName)
	{
		m_list.put(appName, null);
	}

	/**
	 * Includes names whose configuration is null, in alphabetical order.
	 */
	public String[] getStrings()
	{
		String[] result = new String[m_list.size()];
		Set<String> keys = m_list.keySet();
		keys.toArray(result);
		Arrays.sort(result);
		return result;
	}

	public XPLConfig getConfiguration(String strAppName)
	{
		return m_list.get(strAppName);
	}

	public void removeConfiguration(String strAppName)
	{
		m_list.remove(strAppName);
	}

	public void set(String appName, XPLConfig conf)
	{
		m_list.put(appName, conf);
	}

	/**
	 * False for names added only by append, since their value is null.
	 */
	public boolean contains(String appName)
	{
		return m_list.get(appName) != null;
	}

	/**
	 * Counts entries with a configuration that is not null; the sort does not change the count.
	 */
	public int getConfiguredAppCount()
	{
		String[] names = new String[m_list.size()];
		Set<String> keys = m_list.keySet();
		keys.toArray(names);
		Arrays.sort(names);
		int n = 0;
		for (int i = 0; i < names.length; i++)
		{
			XPLConfig conf = getConfiguration(names[i]);
			if (conf != null)
			{
				n++;
			}
		}
		return n;
	}
}
