package com.hp.opr.support.util;

import java.io.IOException;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Version and self-update of a component, plus the platform's home folders and the command,
 * copy and action helpers that the tools share.
 */
public class PatchManager
{
	public static enum ActionType
	{
		EXECUTE
	}

	/**
	 * One action of a configuration file: its type, the folder it runs in and its command line.
	 */
	public static class Action
	{
		private ActionType		m_actionType = null;
		private String			m_strTarget = null;
		private List<String>	m_cmd = null;

		public ActionType getActionType()
		{
			return m_actionType;
		}

		public void setActionType(ActionType actionType)
		{
			m_actionType = actionType;
		}

		public String getTarget()
		{
			return m_strTarget;
		}

		public void setTarget(String strTarget)
		{
			m_strTarget = strTarget;
		}

		public List<String> getCMD()
		{
			return m_cmd;
		}

		public void setCMD(List<String> cmd)
		{
			m_cmd = cmd;
		}
	}

	private final String	m_strComponent;
	private boolean			m_bSendToSystemOut = false;
	private boolean			m_bUseLatestVersion = false;

	public PatchManager(String strComponent)
	{
		m_strComponent = strComponent;
	}

	public void setSendToSystemOut(boolean bSendToSystemOut)
	{
		m_bSendToSystemOut = bSendToSystemOut;
	}

	public void setUseLatestVersion(boolean bUseLatestVersion)
	{
		m_bUseLatestVersion = bUseLatestVersion;
	}

	public String getVersion()
	{
		throw new UnsupportedOperationException("pending");
	}

	public String getAvailableVersion()
	{
		throw new UnsupportedOperationException("pending");
	}

	public String getReadMe()
	{
		throw new UnsupportedOperationException("pending");
	}

	public boolean updateNeeded() throws IOException
	{
		throw new UnsupportedOperationException("pending");
	}

	public boolean update(boolean bDownloadOnly)
	{
		throw new UnsupportedOperationException("pending");
	}

	/**
	 * May return null when the home folder is not known.
	 */
	public static String getTopazHome()
	{
		throw new UnsupportedOperationException("pending");
	}

	/**
	 * Ends with a file separator.
	 */
	public static String getOvDataDir()
	{
		throw new UnsupportedOperationException("pending");
	}

	/**
	 * An argument of the form ">file" redirects the command's output into that file.
	 */
	public static void executeCMD(String strDir, List<String> cmd, boolean bWait)
	{
		throw new UnsupportedOperationException("pending");
	}

	public static void copyFile(String strTarget, String strSource, boolean bOverwrite)
	{
		throw new UnsupportedOperationException("pending");
	}

	public static String replaceEnvVariables(String strText, boolean bQuote)
	{
		throw new UnsupportedOperationException("pending");
	}

	public static List<Action> getActions(Element element)
	{
		throw new UnsupportedOperationException("pending");
	}
}
