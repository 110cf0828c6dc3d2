package com.hp.opr.support.tracegui;

import java.io.File;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JFrame;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Main window of the trace viewer. The constructors only keep what to open; run builds and shows
 * the window and must be called on the Swing thread.
 */
public class TraceGUIApp implements Runnable
{
	/**
	 * Time zones offered for reading and displaying dates. The first entry means no conversion.
	 */
	public static final String[] TIMEZONES = ArrayUtils.insert(0, TimeZone.getAvailableIDs(), " no conversion ");

	private final String	m_strPath;
	private final boolean	m_bFolder;
	private final String	m_strFileFilter;
	private final boolean	m_bThreadDump;
	private boolean			m_bCheckingForUpdates = false;

	public TraceGUIApp()
	{
		this(null, false, null, false);
	}

	public TraceGUIApp(String strPath, boolean bFolder, String strFileFilter, boolean bThreadDump)
	{
		m_strPath = strPath;
		m_bFolder = bFolder;
		m_strFileFilter = strFileFilter;
		m_bThreadDump = bThreadDump;
	}

	@Override
	public void run()
	{
		throw new UnsupportedOperationException("pending");
	}

	public void openFiles(File[] files, boolean bAppend, boolean bThreadDump, boolean bInitSort)
	{
		throw new UnsupportedOperationException("pending");
	}

	public JFrame getMainFrame()
	{
		throw new UnsupportedOperationException("pending");
	}

	public void updateAnalyzeMenu()
	{
		throw new UnsupportedOperationException("pending");
	}

	public void refreshTable(boolean bInitSort)
	{
		throw new UnsupportedOperationException("pending");
	}

	public void updateStatusBar()
	{
		throw new UnsupportedOperationException("pending");
	}

	public void setCheckingForUpdates(boolean bCheckingForUpdates)
	{
		m_bCheckingForUpdates = bCheckingForUpdates;
	}

	public static Date getDateFromFileName(String strFileName)
	{
		throw new UnsupportedOperationException("pending");
	}

	public static Date getDateFromFileNameUCMDB(String strFileName)
	{
		throw new UnsupportedOperationException("pending");
	}

	public static Date getDateFromCDFFileName(File file)
	{
		throw new UnsupportedOperationException("pending");
	}

	public static String replaceFileSeparator(String strPath)
	{
		throw new UnsupportedOperationException("pending");
	}
}
