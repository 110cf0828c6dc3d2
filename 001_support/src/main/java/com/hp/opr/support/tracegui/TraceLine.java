/*
 * Turns one line of text, or one log4j LoggingEvent, into a single trace entry: a timestamp, a
 * level, a message and short indexes for name, source file, app, process and thread that the given
 * TraceView supplies. The text constructor passes the line to initTraceLine, which picks a parser
 * by LogType: thread dumps, syslog-style messages, boot and shutdown logs, service discovery, JVM
 * statistics, or a generic timestamped layout. Each parser falls back to an INFO entry holding the
 * whole line, with m_lDateStamp set to -1, when the line cannot be read. Display strings and the
 * source location are computed lazily and cached in fields, and resetDateString clears the cached
 * date.
 */
package com.hp.opr.support.tracegui;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Year;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Level;
import org.apache.log4j.spi.LocationInfo;
import org.apache.log4j.spi.LoggingEvent;

public class TraceLine
{
	/**
	 * Milliseconds since the epoch, or -1 when the line carried no readable timestamp; every
	 * parser failure path sets -1.
	 */
	private long				m_lDateStamp		= -1;
	private Level				m_level				= Level.INFO;
	/**
	 * The index fields below start at -1, meaning no name, source, thread, process or app has been
	 * assigned.
	 */
	private short				m_shNameIdx			= -1;
	/**
	 * Kept as a builder so appendMessage can extend it in place; it stays null until a constructor
	 * or parser sets it.
	 */
	private StringBuilder		m_strMessage		= null;
	/**
	 * Cached display form of m_lDateStamp, built on the first getDate call and cleared by
	 * resetDateString.
	 */
	private String				m_strDate			= null;
	private short				m_shSourceIdx		= -1;
	/**
	 * Held as "method:line" or "file:line"; when null, getSourceCode tries to derive it from the
	 * message.
	 */
	private String				m_strSourceCode		= null;
	private short				m_shTIDIdx			= -1;
	private short				m_shPIDIdx			= -1;
	private short				m_shAppIdx			= -1;
	private Color				m_color				= Color.WHITE;
	/**
	 * Set only for FlowTrace lines whose message has a colon; it holds the text before that colon.
	 */
	private String				m_strMsgID			= null;

	/* Flow trace step */
	private Analyzer.FlowTraceStep	m_step			= null;

	/**
	 * Chooses the parser in initTraceLine; CITRACE, LOG and the remaining types go through the
	 * generic bracketed-layout path.
	 */
	public enum LogType
	{
		JVMSTATS, CITRACE, SVCDISC, BOOT, SHUTDOWN, MESSAGES, THREADDUMP, LOG
	}

	public TraceLine()
	{
	}

	/**
	 * Copies the event's time, level and message, and stores the location as "method:line" with
	 * the file name turned into a source index.
	 */
	public TraceLine(TraceView trcView, LoggingEvent event)
	{
		m_lDateStamp = event.timeStamp;
		m_level = event.getLevel();
		m_shNameIdx = trcView.getNameIndex(event.getLoggerName());
		m_strMessage = new StringBuilder(event.getMessage().toString());
		LocationInfo info = event.getLocationInformation();
		if ( info != null )
		{
			m_shSourceIdx = trcView.getSourceIndex(info.getFileName());
			m_strSourceCode = info.getMethodName() + ":" + info.getLineNumber();
		}
		else
		{
			m_shSourceIdx = -1;
		}
	}

	/**
	 * Reads a 23-character timestamp at the start, then sets the level from patterns in the
	 * message. On success the name is fixed to "Boot" or "Shutdown".
	 */
	private void parseBootLog(TraceView trcView, String strFileName, String strLine, SimpleDateFormat df, boolean bBootLog)
	{
		String strDate = "";
		try
		{
			strDate = strLine.substring(0, 23);
			Date date = df.parse(strDate);
			m_lDateStamp = date.getTime();
		}
		catch (Exception e)
		{
			m_strMessage = new StringBuilder(strLine);
			m_level = Level.INFO;
			m_lDateStamp = -1;
			return;
		}

		m_level = Level.INFO;
		m_strMessage = new StringBuilder(strLine.substring(strDate.length()));
		/* Possible indented log */
		if ( m_strMessage.length() > 24 )
		{
			// Resetting to -1 lets the check below see whether the nested parse found its own
			// timestamp; if it did not, the outer timestamp and message are restored.
			long lDateStamp = m_lDateStamp;
			m_lDateStamp = -1;
			initTraceLine(trcView, strFileName, m_strMessage.substring(2, m_strMessage.length()).trim(), LogType.LOG, df);
			if ( m_lDateStamp > -1 )
				return;
			m_lDateStamp = lDateStamp;
			m_strMessage = new StringBuilder(strLine.substring(strDate.length()));
		}

		// WARN is tested first, so a message that matches both the WARN and ERROR patterns stays
		// WARN.
		Matcher m = trcView.getWARNPattern().matcher(m_strMessage);
		if ( m.find() )
			m_level = Level.WARN;
		if ( m_level == Level.INFO )
		{
			m = trcView.getERRORPattern().matcher(m_strMessage);
			if ( m.find() )
				m_level = Level.ERROR;
			else
			{
				m = trcView.getFATALPattern().matcher(m_strMessage);
				if ( m.find() )
					m_level = Level.FATAL;
			}
		}
		// These checks run only while no level has been found yet; the boot-log pattern must match
		// the whole message, not just a part of it.
		if ( m_level == Level.INFO )
		{
			m = trcView.getOutOfMemoryPattern().matcher(m_strMessage);
			if ( m.find() )
				m_level = Level.FATAL;
			else
			{
				m = trcView.getCausedByPattern().matcher(m_strMessage);
				if ( m.find() )
					m_level = Level.ERROR;
				else
				{
					m = trcView.getBootLogPattern().matcher(m_strMessage);
					if ( m.matches() )
						m_level = Level.ERROR;
				}
			}
		}
		m_shSourceIdx = trcView.getSourceIndex(strFileName);
		if ( bBootLog )
			m_shNameIdx = trcView.getNameIndex("Boot");
		else
			m_shNameIdx = trcView.getNameIndex("Shutdown");
	}

	/**
	 * The first 15 characters hold a timestamp with no year, so the current year is appended
	 * before parsing with df.
	 */
	private void parseMessages(TraceView trcView, String strFileName, String strLine, SimpleDateFormat df)
	{
		String strDate = "";
		try
		{
			strDate = strLine.substring(0, 15);
			Date date = df.parse(strDate.trim() + " " + Year.now());
			m_lDateStamp = date.getTime();
		}
		catch (Exception e)
		{
			m_strMessage = new StringBuilder(strLine);
			m_level = Level.INFO;
			m_lDateStamp = -1;
			return;
		}

		String strName = strLine.substring(strDate.length());
		int iIndex = strName.indexOf(':');
		// Without a colon the name is empty and the whole text after the date is the message.
		String[] strings = strName.substring(0, Math.max(iIndex, 0)).trim().split(" ");
		m_level = Level.INFO;
		// Takes the second word before the colon, or the only word if there is one. Example: "
		// host sshd[42]: denied" gives the words "host" and "sshd[42]", so the name is "sshd[42]"
		// and the message is "denied".
		m_shNameIdx = trcView.getNameIndex(strings[Math.min(1, strings.length - 1)]);
		m_strMessage = new StringBuilder(strName.substring(iIndex + 1).trim());
		m_shSourceIdx = trcView.getSourceIndex(strFileName);

		// Both patterns must match the whole message to raise the level to ERROR.
		Matcher m = trcView.getIPTablesPattern().matcher(m_strMessage);
		if ( m.matches() )
			m_level = Level.ERROR;
		if ( m_level == Level.INFO )
		{
			m = trcView.getNFSPattern().matcher(m_strMessage);
			if ( m.matches() )
				m_level = Level.ERROR;
		}
	}

	public TraceLine(TraceView trcView, String strFileName, String strLine, LogType logType, SimpleDateFormat df)
	{
		initTraceLine(trcView, strFileName, strLine, logType, df);
	}

	/**
	 * Special formats return early. The rest run inside one try block, so an index or parse error
	 * in any step ends up in the catch at the bottom.
	 */
	private void initTraceLine(TraceView trcView, String strFileName, String strLine, LogType logType, SimpleDateFormat df)
	{
		String strDate = null;
		String strLevel = null;
		String strName = null;
		boolean bFlowTrace = false;

		if ( logType == LogType.THREADDUMP )
		{
			parseThreadDump(trcView, strFileName, strLine, df);
			return;
		}
		else if ( logType == LogType.MESSAGES )
		{
			parseMessages(trcView, strFileName, strLine, df);
			return;
		}
		else if ( logType == LogType.BOOT || logType == LogType.SHUTDOWN )
		{
			parseBootLog(trcView, strFileName, strLine, df, logType == LogType.BOOT);
			return;
		}
		try
		{
			// Set before any parsing, so a line that later fails still keeps its source file.
			m_shSourceIdx = trcView.getSourceIndex(strFileName);
			if ( logType == LogType.SVCDISC )
			{
				parseSvcDiscTrace(trcView, strLine, df);
			}
			else if ( logType == LogType.JVMSTATS )
			{
				parseJVMStat(trcView, strLine, df);
			}
			else
			{
				// 23 characters is the length of a timestamp laid out like "yyyy-MM-dd
				// HH:mm:ss,SSS"; a shorter line throws and reaches the catch below.
				strDate = strLine.substring(0, 23);
				if ( !Character.isDigit(strDate.charAt(0)) )
				{
					m_level = Level.INFO;
					if ( strLine.startsWith("time=") )
					{
						String[] tmpSpace = strLine.split(" ");
						if ( tmpSpace.length >= 2 )
						{
							String[] tmpEquals = tmpSpace[0].split("=");
							if ( tmpEquals.length == 2 )
							{
								// Key/value line: time=<timestamp> level=<level> msg="<message>"
								SimpleDateFormat dfIsoTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
								try
								{
									// Drops the quotes around the value; SimpleDateFormat parses
									// only the leading seconds-precision part and ignores any
									// trailing offset. Level.toLevel turns names it does not know
									// into DEBUG, so "warning" is mapped to "WARN" first.
									strDate = tmpEquals[1].substring(1, tmpEquals[1].length() - 1);
									Date date = dfIsoTime.parse(strDate);
									m_lDateStamp = date.getTime();
									tmpEquals = tmpSpace[1].split("=");
									if ( tmpEquals.length == 2 )
									{
										m_level = Level.toLevel(tmpEquals[1].equalsIgnoreCase("warning") ? "WARN" : tmpEquals[1]);
									}
									// Adding 5 skips 'msg="', and the end index drops the closing quote
									// at the end of the line.
									int iIndex = strLine.indexOf("msg=") + 5;
									m_strMessage = new StringBuilder(strLine.substring(iIndex, strLine.length() - 1));
									return;
								}
								catch (ParseException e)
								{
								}
							}
						}
					}
					m_strMessage = new StringBuilder(strLine);
					m_lDateStamp = -1;
					return;
				}
				// A colon in the second column marks the colon-separated layout handled by
				// parseSystemTXT.
				if ( strDate.charAt(1) == ':' )
				{
					parseSystemTXT(trcView, strLine);
					return;
				}
				try
				{
					Date date = df.parse(strDate);
					m_lDateStamp = date.getTime();
				}
				catch (ParseException e)
				{
					// Second attempt, with a dot before the milliseconds. On success the name is
					// the text between the first two dashes after the timestamp. For " INFO -
					// Worker - started" the name is "Worker" and the message is "- started".
					SimpleDateFormat dfWithMillis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
					m_level = Level.INFO;
					try
					{
						Date date = dfWithMillis.parse(strDate);
						m_lDateStamp = date.getTime();
						strName = strLine.substring(23, strLine.length());
						String[] tmp = strName.split("-");
						if ( tmp.length > 0 )
						{
							strName = tmp[1];
							int iIndex = strLine.indexOf(strName) + strName.length();
							m_strMessage = new StringBuilder(strLine.substring(iIndex, strLine.length()));
							m_shNameIdx = trcView.getNameIndex(strName.trim());

						}
						else
						{
							m_strMessage = new StringBuilder(strLine.substring(23, strLine.length()));
						}
						m_level = Level.INFO;
						return;
					}
					catch (ParseException e2)
					{
						m_strMessage = new StringBuilder(strLine);
						m_lDateStamp = -1;
						return;
					}
				}

				int iLeftBracket = -1;
				int iRightBracket = -1;

				// For layouts other than CITRACE, the name is the text inside the first [...]
				// pair, or inside (...) when there is no '['.
				if ( logType != LogType.CITRACE )
				{
					iLeftBracket = strLine.indexOf('[');
					iRightBracket = strLine.indexOf(']');
					if ( iLeftBracket < 0 )
						iLeftBracket = strLine.indexOf('(');
					else
					{
						/* Nested '[' before the first ']': use the next ']' as the closing bracket */
						int iNextLeftBracket = strLine.indexOf('[', iLeftBracket + 1);
						// Example: in "[a[b]c]" the first ']' is at index 4 and the next '[' is at
						// 2, so the closing bracket moves to index 6 and the name becomes "a[b]c".
						if ( (iNextLeftBracket > -1) && (iNextLeftBracket < iRightBracket) )
							iRightBracket = strLine.indexOf(']', iRightBracket + 1);
					}
					// With no opening bracket, the name position falls back to the column right
					// after the timestamp, or to the last character of a short line.
					if ( iLeftBracket < 0 )
					{
						if ( strLine.length() > 23 )
							iLeftBracket = 23;
						else
						{
							if ( strLine.isEmpty() )
								return;
							if ( strLine.length() > 0 )
								iLeftBracket = strLine.length() - 1;
							else
								iLeftBracket = 0;
						}
					}
					if ( iRightBracket < 0 )
						iRightBracket = strLine.indexOf(')');
					if ( iRightBracket > 0 )
						strName = strLine.substring(iLeftBracket + 1, iRightBracket);
					else
					{
						iRightBracket = iLeftBracket;
					}
				}
				// Matched without regard to case; the view is told that FlowTrace entries exist.
				if ( strName != null && strName.compareToIgnoreCase("FlowTrace") == 0 )
				{
					bFlowTrace = true;
					trcView.setHasFlowTrace(true);
				}
				String strHalf = "";
				int iSpace = 0;
				// FlowTrace lines carry the level as the last word before the bracket. Other
				// layouts carry it as the first word after "] ", and the +2 skips the bracket and
				// one space. CITRACE lines take it as the first word after column 24.
				if ( bFlowTrace )
				{
					strHalf = strLine.substring(0, iLeftBracket - 1).trim();
					iSpace = strHalf.lastIndexOf(' ');
					strLevel = strHalf.substring(iSpace, strHalf.length());
					iSpace = 0;
					strHalf = strLine.substring(iRightBracket + 2);
				}
				else if ( logType == LogType.CITRACE )
				{
					strHalf = strLine.substring(24);
					iSpace = strHalf.indexOf(' ');
					strLevel = strHalf.substring(0, iSpace);
					strName = "CITrace";
				}
				else
				{
					strHalf = strLine.substring(iRightBracket + 2);
					iSpace = strHalf.indexOf(' ');
					strLevel = strHalf.substring(0, iSpace);
				}
				strLevel = strLevel.trim();
				// Level.OFF is used as the "not a level" marker, because toLevel returns the given
				// default for unknown names.
				m_level = Level.toLevel(strLevel, Level.OFF);
				String strOrigName = strName;
				if ( m_level == Level.OFF )
				{
					/* Maybe it's (FileName.java:999) */
					if ( strLevel.charAt(0) == '(' && strLevel.endsWith(")") )
					{
						String strSource = strLevel.substring(1, strLevel.length() - 1);
						int iColonIndex = strSource.lastIndexOf(':');
						if ( iColonIndex > 0 )
							setSourceCode(strSource.substring(0, iColonIndex), Integer.parseInt(strSource.substring(iColonIndex + 1, strSource.length())));
					}
					// Searches the words after the bracket for the first valid level; the message
					// then starts just after that word.
					String[] levels = strHalf.split("\\s+");
					StringBuffer bufName = new StringBuffer();
					for ( int i = 0; i < levels.length; i++ )
					{
						Level test = Level.toLevel(levels[i], Level.OFF);
						if ( test == Level.OFF )
						{
							if ( bufName.length() > 0 )
								strName = bufName.toString();
							continue;
						}
						m_level = test;
						StringBuffer buf = new StringBuffer();
						for ( int j = 0; j < i; j++ )
						{
							buf.append(' ');
							buf.append(levels[j]);
						}
						bufName.append(buf);
						iSpace = strHalf.indexOf(levels[i]) + levels[i].length();
						break;
					}
					// If no level was found, DEBUG is the default. When the bracket lies beyond
					// column 24, the words between the timestamp and the bracket are searched
					// instead, and if none is a level, m_level ends as OFF. The message is then all
					// of the text after the bracket.
					if ( m_level == Level.OFF )
					{
						m_level = Level.DEBUG;
						if ( iLeftBracket > 24 )
						{
							String strBetween = strLine.substring(23, iLeftBracket);
							strName = strOrigName;
							iSpace = 0;
							String[] levelArray = strBetween.split("\\s+");
							int levelIndex = 0;
							for ( ; levelIndex < levelArray.length; levelIndex++ )
							{
								m_level = Level.toLevel(levelArray[levelIndex], Level.OFF);
								if ( m_level != Level.OFF )
									break;
							}
						}
					}
				}
				String strMessage = "";
				// OFF at this point means no level was found anywhere. The line becomes INFO with
				// an empty name, and its message is everything after the timestamp.
				if ( m_level == Level.OFF )
				{
					m_level = Level.INFO;
					strName = "";
					strMessage = strLine.substring(strDate.length()).trim();
					m_strMessage = new StringBuilder(strMessage);
				}
				else
				{
					strMessage = strHalf.substring(iSpace).trim();
					m_strMessage = new StringBuilder(strMessage);
				}
				if ( bFlowTrace )
				{
					/* Grab message ID */
					int iColon = strMessage.indexOf(':');
					if ( iColon != -1 )
					{
						m_strMsgID = strMessage.substring(0, iColon).trim();
						// Skip noisy messages
						int iTopo = strMessage.indexOf(": TopoCorrelation ");
						if ( iTopo != -1 )
						{
							bFlowTrace = false;
						}
						else
						{
							int iAuto = strMessage.indexOf(": Automation ");
							if ( iAuto != -1 )
							{
								bFlowTrace = false;
							}
							else
							{
								int iManual = strMessage.indexOf(": Received manual forward event request:");
								if ( iManual != -1 )
								{
									bFlowTrace = false;
								}
							}
						}
					}
				}
			}
			if ( bFlowTrace )
			{
				strName = "FlowTrace";
			}
			if ( strName != null )
				m_shNameIdx = trcView.getNameIndex(strName);
		}
		catch (Exception e)
		{
			// With a timestamp already parsed, the entry keeps it and holds the text after the
			// date as its message. Any name index that was assigned is handed back to the view.
			if ( m_lDateStamp != -1 )
			{
				if ( strDate == null )
					m_strMessage = new StringBuilder(strLine);
				else
					m_strMessage = new StringBuilder(strLine.substring(strDate.length()));
				if ( m_shNameIdx != -1 )
					trcView.removeNameIndex(m_shNameIdx);
			}
			else
			{
				m_strMessage = new StringBuilder(strLine);
				m_level = Level.INFO;
				m_lDateStamp = -1;
			}
		}
	}

	/**
	 * Colon-separated layout: field 1 is a three-letter level, fields 2 to 4 rejoin into a date
	 * like "EEE MMM dd HH:mm:ss yyyy", field 5 is the name, and the message follows the sixth
	 * colon.
	 */
	private void parseSystemTXT(TraceView trcView, String strLine)
	{
		// Starts at 6 to count the six colons before the message.
		int iLength = 6;
		String[] strArray = strLine.split(":");
		if ( strLine.length() < 24 || strArray.length < 7 )
		{
			m_strMessage = new StringBuilder(strLine);
			m_level = Level.INFO;
			m_lDateStamp = -1;
			return;
		}
		String strName = strArray[5].trim();
		String strDate = (strArray[2] + ":" + strArray[3] + ":" + strArray[4]).trim();
		String strLevel = strArray[1].trim();
		// Only ERR, WRN and INF are accepted; any other code makes the whole line an undated INFO
		// message.
		if ( strLevel.compareToIgnoreCase("ERR") == 0 )
		{
			m_level = Level.ERROR;
		}
		else if ( strLevel.compareToIgnoreCase("WRN") == 0 )
		{
			m_level = Level.WARN;
		}
		else if ( strLevel.compareToIgnoreCase("INF") == 0 )
		{
			m_level = Level.INFO;
		}
		else
		{
			m_strMessage = new StringBuilder(strLine);
			m_level = Level.INFO;
			m_lDateStamp = -1;
			return;
		}
		try
		{
			// Day and month names are parsed in English, whatever the JVM's default locale.
			SimpleDateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.ENGLISH);
			Date date = df.parse(strDate);
			m_lDateStamp = date.getTime();
		}
		catch (ParseException e)
		{
			m_strMessage = new StringBuilder(strLine);
			m_level = Level.INFO;
			m_lDateStamp = -1;
			return;
		}
		m_shNameIdx = trcView.getNameIndex(strName);
		int iLeftIndex = strName.indexOf('(');
		int iRightIndex = strName.indexOf(')');
		int iSlashIndex = strName.indexOf('/');
		// A name shaped like "app(pid/tid)" also fills the app, process and thread indexes; the
		// name index still uses the full string.
		if ( iLeftIndex > -1 && iRightIndex > -1 && iSlashIndex > -1 )
		{
			String strPid = strName.substring(iLeftIndex + 1, iSlashIndex);
			String strTid = strName.substring(iSlashIndex + 1, iRightIndex);
			String strApp = strName.substring(0, iLeftIndex);
			m_shAppIdx = trcView.getAppIndex(strApp.trim());
			m_shPIDIdx = trcView.getPIDIndex(strPid.trim());
			m_shTIDIdx = trcView.getTIDIndex(strTid.trim());
		}
		// Example: if fields 0 to 5 have lengths 1, 3, 13, 2, 7 and 10, the message starts at 6 +
		// 36 = 42.
		for ( int i = 0; i < 6; i++ )
			iLength += strArray[i].length();
		String strMessage = strLine.substring(iLength).trim();
		iLeftIndex = strMessage.indexOf('[');
		if ( iLeftIndex == 0 )
		{
			iRightIndex = strMessage.indexOf(']');
			if ( iRightIndex > -1 )
			{
				m_strSourceCode = strMessage.substring(iLeftIndex + 1, iRightIndex).trim();
				m_strMessage = new StringBuilder(strMessage.substring(iRightIndex + 2).trim());
			}
		}
		if ( m_strSourceCode == null )
		{
			m_strSourceCode = "";
			m_strMessage = new StringBuilder(strMessage);
		}
	}

	/**
	 * Thread dumps carry no per-line time, so the file's modification time is used. The app index
	 * is the part of the source name before its first dot.
	 */
	private void getThreadDumpInfo(TraceView trcView, String strFileName)
	{
		File file = new File(strFileName);
		m_lDateStamp = file.lastModified();
		m_shSourceIdx = trcView.getSourceIndex(strFileName);
		String strSource = trcView.getSourceName(m_shSourceIdx);
		String[] strArray = strSource.split("\\.");
		m_shAppIdx = trcView.getAppIndex(strArray[0]);
	}

	/**
	 * Lines starting with a quote are thread headers. Other lines keep their own timestamp if they
	 * have one, and otherwise stay undated unless they are dump banner lines.
	 */
	private void parseThreadDump(TraceView trcView, String strFileName, String strLine, SimpleDateFormat df)
	{
		try
		{
			if ( strLine.isEmpty() || strLine.charAt(0) != '"' )
			{
				/* Check for full date/time */
				m_strMessage = new StringBuilder(strLine);
				m_level = Level.INFO;
				if ( Character.isDigit(strLine.charAt(0)) && strLine.length() >= 23 )
				{
					try
					{
						String strDate = strLine.substring(0, 23);
						Date date = df.parse(strDate);
						m_lDateStamp = date.getTime();
						return;
					}
					catch (ParseException e)
					{
						m_lDateStamp = -1;
					}
				}

				// These banner lines are marked DEBUG and get the file time, so each dump shows up
				// at its position in time.
				if ( strLine.startsWith("Full ") || strLine.startsWith("Total threads") || strLine.startsWith("----------") )
				{
					m_level = Level.DEBUG;
					getThreadDumpInfo(trcView, strFileName);
					return;
				}
				else if ( strLine.trim().startsWith("java.lang.Thread.State") )
				{
					// A line such as "java.lang.Thread.State: BLOCKED" takes its level from the
					// second word, mapped the same way as in thread headers.
					String[] strArray = strLine.trim().split(" ");
					if ( strArray.length > 1 )
					{
						if ( strArray[1].compareToIgnoreCase("WAITING") == 0 )
							m_level = Level.WARN;
						else if ( strArray[1].compareToIgnoreCase("BLOCKED") == 0 )
							m_level = Level.ERROR;
						else
							m_level = Level.INFO;
					}
					m_lDateStamp = -1;
					return;
				}
				m_lDateStamp = -1;
				return;
			}
			// Accepts both "\"main\" Id=1 WAITING" and "\"main\" #1 prio=5 ...". Either way the
			// name is "main Id=1" and the thread index comes from "1". The state is the word after
			// the id, or the word after "in".
			String[] strArray = strLine.split(" Id=");
			if ( strArray.length == 1 )
				strArray = strLine.split(" #");
			String strName = strArray[0].substring(1, strArray[0].length() - 1) + " Id=";
			strArray = strArray[1].split(" ");
			strName += strArray[0];
			m_shNameIdx = trcView.getNameIndex(strName);
			m_shTIDIdx = trcView.getTIDIndex(strArray[0]);
			String strLevel = "";
			if ( strArray[1].equals("in") )
				strLevel = strArray[2];
			else
				strLevel = strArray[1];
			if ( strLevel.compareToIgnoreCase("WAITING") == 0 )
				m_level = Level.WARN;
			else if ( strLevel.compareToIgnoreCase("BLOCKED") == 0 )
				m_level = Level.ERROR;
			else
				m_level = Level.INFO;
			m_strMessage = new StringBuilder(strLine);
			getThreadDumpInfo(trcView, strFileName);
		}
		catch (Exception e)
		{
			m_strMessage = new StringBuilder(strLine);
			m_level = Level.INFO;
			m_lDateStamp = -1;
		}
	}

	/**
	 * The level is the first word after column 24 and falls back to DEBUG when unknown. The name
	 * is "HEAP" for heap lines and "JVM Statistics" for all other lines.
	 */
	private void parseJVMStat(TraceView trcView, String strTrace, SimpleDateFormat df)
	{
		String strDate = "";
		String strName = null;

		strDate = strTrace.substring(0, 23);
		try
		{
			Date date = df.parse(strDate);
			m_lDateStamp = date.getTime();
		}
		catch (ParseException e)
		{
			m_strMessage = new StringBuilder(strTrace);
			m_level = Level.INFO;
			m_lDateStamp = -1;
			return;
		}
		String strHalf = strTrace.substring(24);
		strHalf = strHalf.trim();
		int iSpace = strHalf.indexOf(' ');
		String strLevel = strHalf.substring(0, iSpace);
		strLevel = strLevel.trim();
		m_level = Level.toLevel(strLevel, Level.DEBUG);
		String strMessage = strHalf.substring(iSpace).trim();
		m_strMessage = new StringBuilder(strMessage);
		if ( strMessage.contains("- HEAP -") )
			strName = "HEAP";
		else
			strName = "JVM Statistics";
		if ( strName != null )
			m_shNameIdx = trcView.getNameIndex(strName);
	}

	private void parseSvcDiscTrace(TraceView trcView, String strTrace, SimpleDateFormat df)
	{
		// Splits at each '['. Part 1, minus its last character, is the timestamp, part 2 is the
		// name, and part 3 from offset 5 is the message.
		String[] strArray = strTrace.split("\\[");
		String strDate = "";
		String strName = null;
		if ( strArray.length > 0 )
			strDate = strArray[1].substring(0, strArray[1].length() - 1);
		try
		{

			Date date = df.parse(strDate);
			m_lDateStamp = date.getTime();
		}
		catch (ParseException e)
		{
			/* Flag lines matching the service discovery error pattern */
			m_strMessage = new StringBuilder(strTrace);
			// Even an undated line is raised to FATAL when the service discovery pattern finds a
			// match in it.
			Matcher m = trcView.getSvcDiscPattern().matcher(m_strMessage);
			if ( m.find() )
				m_level = Level.FATAL;
			else
				m_level = Level.INFO;
			m_lDateStamp = -1;
			return;
		}
		strName = strArray[2].substring(0, strArray[2].length() - 1).trim();
		m_level = Level.INFO;
		String strMessage = strArray[3].substring(5, strArray[3].length());
		m_strMessage = new StringBuilder(strMessage);
		// The prefixes set the level before the pattern is tried; the pattern can only raise an
		// otherwise INFO message to FATAL.
		if ( strMessage.startsWith(" Error") )
			m_level = Level.ERROR;
		else if ( strMessage.startsWith(" Exception") )
			m_level = Level.FATAL;
		else if ( strMessage.startsWith(" Warning:") )
			m_level = Level.WARN;
		else
		{
			Matcher m = trcView.getSvcDiscPattern().matcher(m_strMessage);
			if ( m.find() )
				m_level = Level.FATAL;
		}
		if ( strName != null )
			m_shNameIdx = trcView.getNameIndex(strName);
	}

	/**
	 * get date stamp
	 * 
	 * @return date stamp
	 */
	public long getDateStamp()
	{
		return m_lDateStamp;
	}

	/**
	 * get date string
	 * 
	 * @param tz
	 *            timezone
	 * @return date string
	 */
	public String getDate(TimeZone tz)
	{
		// The string is built only once, so the zone given on the first call is kept until
		// resetDateString. Undated entries get null unless a string was cached before.
		if ( m_strDate == null && m_lDateStamp != -1 )
		{
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
			if ( tz != null )
				df.setTimeZone(tz);

			m_strDate = df.format(new Date(m_lDateStamp));
		}
		return m_strDate;
	}

	/**
	 * get date string
	 * 
	 * @param tz
	 *            timezone
	 * @return date string
	 */
	public String getDateWithTimezone(TimeZone tz)
	{
		// Unlike getDate, this rebuilds the string on each call and stores it in the same field.
		if ( m_lDateStamp != -1 )
		{
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS 'GMT'Z");
			if ( tz != null )
				df.setTimeZone(tz);

			m_strDate = df.format(new Date(m_lDateStamp));
		}
		return m_strDate;
	}

	/**
	 * Unpacks packed fields. In iDate, bits 11 and up hold the year, bits 6 to 10 the month and
	 * bits 0 to 5 the day. iTime holds hour, minute, second and milliseconds. Example: iTime =
	 * (10<<25)|(30<<18)|(15<<11)|250 gives 10:30:15.250.
	 */
	public void setDate(int iDate, int iTime)
	{
		/* Calculate actual time */
		Calendar cal = Calendar.getInstance();
		int year = (iDate >> 11) & 0x1FFFF;
		// Subtracting 1 converts the month to Calendar's zero-based numbering.
		int month = ((iDate >> 6) & 0x1F) - 1;
		int day = iDate & 0x3f;
		int hour = (iTime >> 25) & 0x3f;
		int minute = (iTime >> 18) & 0x7f;
		int second = (iTime >> 11) & 0x7f;
		int milliseconds = iTime & 0x7ff;

		// The unpacked fields are read as GMT, so the stamp does not depend on the JVM's default
		// zone.
		cal.setTimeZone(TimeZone.getTimeZone("GMT"));
		cal.set(year, month, day, hour, minute, second);
		cal.set(Calendar.MILLISECOND, milliseconds);
		this.setDateStamp(cal.getTimeInMillis());
	}

	public void setDateStamp(long lDateStamp)
	{
		m_lDateStamp = lDateStamp;
	}

	public Level getLevel()
	{
		return m_level;
	}

	public void setLevel(Level level)
	{
		m_level = level;
	}

	public void setLevel(short shLevel)
	{
		// Only the low three bits count, and each level needs exactly one bit. For example, 2
		// gives WARN, 10 (binary 1010) also gives WARN, and 6 falls to the default INFO.
		switch (shLevel & 7)
		{
			case 1:
				m_level = Level.INFO;
				break;
			case 2:
				m_level = Level.WARN;
				break;
			case 4:
				m_level = Level.ERROR;
				break;
			default:
				m_level = Level.INFO;
				break;
		}
	}

	public short getName()
	{
		return m_shNameIdx;
	}

	public void setName(short shName)
	{
		m_shNameIdx = shName;
	}

	public String getMessage()
	{
		return m_strMessage.toString();
	}

	public void appendMessage(String strText)
	{
		// Does nothing when no message has been set, so it cannot create a message by itself.
		if ( m_strMessage != null && strText != null )
			m_strMessage.append(strText);
	}

	public void setSource(short shSource)
	{
		m_shSourceIdx = shSource;
	}

	public short getSource()
	{
		return m_shSourceIdx;
	}

	public void setMessage(String strMessage)
	{
		m_strMessage = new StringBuilder(strMessage);
	}

	public void dumpToSystemOut(TraceView trcView)
	{
		System.out.println(this.dump(trcView));
	}

	public String dump(TraceView trcView)
	{
		// Produces "date [name] LEVEL message", with a newline added only when the message does
		// not already end with one.
		String strText = getDate(trcView.getDisplayTZ()) + " [" + trcView.getName(this.getName()) + "] " + getLevel() + " " + getMessage();
		if ( !strText.endsWith("\n") )
			strText += "\n";
		return strText;
	}

	public void dumpToFile(TraceView trcView, BufferedWriter out) throws IOException
	{
		out.write(this.dump(trcView));
	}

	public Color getColor()
	{
		return m_color;
	}

	public void setColor(Color color)
	{
		m_color = color;
	}

	public void clearColor()
	{
		m_color = Color.WHITE;
	}

	public String getMsgID()
	{
		return m_strMsgID;
	}

	public short getTID()
	{
		return m_shTIDIdx;
	}

	public void setTID(short shTID)
	{
		m_shTIDIdx = shTID;
	}

	public short getPID()
	{
		return m_shPIDIdx;
	}

	public void setPID(short shPID)
	{
		m_shPIDIdx = shPID;
	}

	public short getApp()
	{
		return m_shAppIdx;
	}

	public void setApp(short shApp)
	{
		m_shAppIdx = shApp;
	}

	/*
	 * Get source code location from the first word of the message.
	 * Examples to parse:
	 * method(File.java:20)
	 * method(?)
	 */
	public String getSourceCode()
	{
		// The result is cached only when a pattern matches. Example: "run(Worker.java:42) started"
		// gives "run:Worker.java:42", "run(?)" gives "run:0", and the second group must end in a
		// digit.
		if ( m_strSourceCode == null && m_strMessage != null )
		{
			int iSpace = m_strMessage.indexOf(" ");
			String strSrc = iSpace < 0 ? m_strMessage.toString() : m_strMessage.substring(0, iSpace);
			Pattern pSrcCode1 = Pattern.compile("(.*)\\((.*[0-9]+)\\)");
			Matcher m = pSrcCode1.matcher(strSrc);
			if ( m.matches() )
			{
				m_strSourceCode = m.group(1) + ":" + m.group(2);
			}
			else
			{
				Pattern pSrcCode2 = Pattern.compile("(.*)\\((\\?)\\)");
				m = pSrcCode2.matcher(strSrc);
				if ( m.matches() )
				{
					m_strSourceCode = m.group(1) + ":0";
				}
			}
		}
		return m_strSourceCode;
	}

	public void setSourceCode(String strFileName, int iLine)
	{
		m_strSourceCode = strFileName + ":" + iLine;
	}

	/* Call when display timezone is updated */
	public void resetDateString()
	{
		// The next getDate call then rebuilds the string using the zone passed to it.
		m_strDate = null;
	}

	public Analyzer.FlowTraceStep getStep()
	{
		// Flow analysis step attached by setStep; it is null until one is set.
		return m_step;
	}

	public void setStep(Analyzer.FlowTraceStep step)
	{
		m_step = step;
	}
}
