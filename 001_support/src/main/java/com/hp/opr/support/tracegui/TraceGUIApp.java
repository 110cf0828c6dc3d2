package com.hp.opr.support.tracegui;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

	/**
	 * A date in a file name: yyyy-MM-dd or yyyyMMdd ('_' also separates), optionally followed by
	 * the time HH-mm-ss or HHmmss ('_', '.' and ':' also separate).
	 */
	private static final Pattern s_fileNameDate = Pattern.compile("(\\d{4})[-_]?(\\d{2})[-_]?(\\d{2})(?:[-_T ]?(\\d{2})[-_.:]?(\\d{2})[-_.:]?(\\d{2}))?");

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

	/**
	 * The date a log grabber folder or zip carries in its name, e.g. "LogGrabber_2024-01-15_10-20-30"
	 * or "dps1_20240115.zip". Without one, the file's modification time, or now if it does not exist.
	 */
	public static Date getDateFromFileName(String strFileName)
	{
		return getDateFromName(new File(strFileName));
	}

	/**
	 * As getDateFromFileName, for a CMDB log grabber.
	 */
	public static Date getDateFromFileNameUCMDB(String strFileName)
	{
		return getDateFromName(new File(strFileName));
	}

	/**
	 * As getDateFromFileName, for a support dump.
	 */
	public static Date getDateFromCDFFileName(File file)
	{
		return getDateFromName(file);
	}

	private static Date getDateFromName(File file)
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		df.setLenient(false);
		Matcher m = s_fileNameDate.matcher(file.getName());
		while (m.find())
		{
			try
			{
				String strTime = m.group(4) == null ? "000000" : m.group(4) + m.group(5) + m.group(6);
				return df.parse(m.group(1) + m.group(2) + m.group(3) + strTime);
			}
			catch (ParseException e)
			{
				// not a date, look further
			}
		}
		return file.exists() ? new Date(file.lastModified()) : new Date();
	}

	/**
	 * Both '/' and '\\' become the separator of this system.
	 */
	public static String replaceFileSeparator(String strPath)
	{
		return strPath.replace('/', File.separatorChar).replace('\\', File.separatorChar);
	}
}
