/*
 * Turns a choice from a trace-level selector into an XPLConfig mask and stores it for one fixed
 * component and category.
 */
package com.hp.opr.support.tracegui;

import com.hp.opr.util.api.logger.Logger;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class XPLConfigItemListener implements ItemListener
{
	public static final int SOCKET_LOGGING = 0;
	public static final int SYSTEM_LOGGING = 1;
	public static final int MARK_LOGGING = 2;

	private final XPLConfig m_xplConfig;
	private final String m_strCategory;
	private final String m_strComponent;

	private static Logger s_log = Logger.get(XPLConfigItemListener.class);

	public XPLConfigItemListener(XPLConfig xplConfig, String strComponent, String strCategory)
	{
		m_xplConfig = xplConfig;
		m_strCategory = strCategory;
		m_strComponent = strComponent;
	}

	public void itemStateChanged(ItemEvent event)
	{
		// Maps the four labels shown by XPLConfigTable to their masks; any other label leaves -1.
		// The event's state change is not checked, so a deselection event also writes its item's
		// setting.
		String strSetting = (String) event.getItem();
		int iSetting = -1;
		if (strSetting.equals("Off"))
		{
			iSetting = XPLConfig.OFF;
		}
		else if (strSetting.equals("Support"))
		{
			iSetting = (XPLConfig.SUPPORT_STD);
		}
		else if (strSetting.equals("Developer"))
		{
			iSetting = (XPLConfig.DEVELOPER_STD);
		}
		else if (strSetting.equals("Max"))
		{
			iSetting = (XPLConfig.MAX);
		}
		s_log.debug("setting " + m_strComponent + "." + m_strCategory + " = " + iSetting);
		m_xplConfig.updateSetting(m_strComponent, m_strCategory, iSetting);
	}
}
