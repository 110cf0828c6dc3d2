package com.hp.opr.support.tracegui;

import com.hp.opr.util.api.logger.Logger;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Report engine: analyses the lines of a TraceView and writes each result as an HTML page into
 * the report directory. The instance methods return a Report whose HTML is the page's path; the
 * static methods return markup.
 */
public class Analyzer
{
	/**
	 * Declared from least to most severe; callers compare ordinals and sort by this order.
	 */
	public static enum Severity
	{
		NORMAL,
		WARNING,
		MINOR,
		MAJOR,
		CRITICAL
	}

	/**
	 * Steps of an event's flow trace. EVENTRECEIVER to EVENTUPDATER is taken as a range in
	 * declaration order.
	 */
	public static enum FlowTraceStep
	{
		EVENTRECEIVER,
		EVENTUPDATER,
		PROCESSINGTASK,
		NNMICORRELATOR
	}

	private Sanitizer m_sanitizer = null;

	private static Logger s_log = Logger.get(Analyzer.class);

	public Analyzer()
	{
	}

	/**
	 * The folder trcgui_reports under java.io.tmpdir, created when missing; ends with a separator.
	 */
	public static String getReportDir()
	{
		File dir = new File(System.getProperty("java.io.tmpdir"), "trcgui_reports");
		dir.mkdirs();
		return dir.getPath() + File.separator;
	}

	/**
	 * CSS colour of a severity.
	 */
	public static String getColor(Severity severity)
	{
		switch (severity)
		{
			case CRITICAL:
				return "#FF3333";
			case MAJOR:
				return "#FF9933";
			case MINOR:
				return "#FFFF66";
			case WARNING:
				return "#66CCFF";
			default:
				return "#66CC66";
		}
	}

	private static String printHTMLStart(String strTitle)
	{
		return "<html><head><meta charset='UTF-8'><title>" + StringEscapeUtils.escapeHtml4(strTitle) + "</title>"
			+ "<style type='text/css'>"
			+ "body {font-family: Verdana, Geneva, Arial, Helvetica, sans-serif;}"
			+ "table {border-collapse: collapse; font-size: 12px;}"
			+ "td, th {border: 1px solid #CCCCCC; padding: 2px 10px; text-align: left;}"
			+ "h3 {font-size: 115%;}"
			+ "</style></head><body>";
	}

	public static String printHTMLEnd()
	{
		return "</body></html>";
	}

	/**
	 * Puts the HTML head before strHTMLBody (which ends with printHTMLEnd) and writes the page into
	 * the report directory as strTitle with characters other than letters, digits, '.', '-' and '_'
	 * replaced by '_', plus ".html". Returns the page's path.
	 */
	public static String writeToFileAndOpen(String strTitle, StringBuilder strHTMLBody, boolean bOpen)
	{
		File file = new File(getReportDir() + strTitle.replaceAll("[^\\w.-]", "_") + ".html");
		return writePage(file, printHTMLStart(strTitle) + strHTMLBody, bOpen);
	}

	private static String writePage(File file, String strContent, boolean bOpen)
	{
		try
		{
			Files.write(file.toPath(), strContent.getBytes(StandardCharsets.UTF_8));
		}
		catch (IOException e)
		{
			s_log.error(e, "failed to write " + file);
		}
		if (bOpen && Desktop.isDesktopSupported())
		{
			try
			{
				Desktop.getDesktop().browse(file.toURI());
			}
			catch (IOException | UnsupportedOperationException e)
			{
				s_log.error(e, "failed to open browser to " + file.toURI());
			}
		}
		return file.getAbsolutePath();
	}

	public static Report printHTMLJmsUtil106(String strJmsUtil)
	{
		throw new UnsupportedOperationException("pending");
	}

	public static Report analyzeLogConfig(String strHomeDir, TraceGUIApp app, boolean bOpen)
	{
		throw new UnsupportedOperationException("pending");
	}

	public void setSanitizer(Sanitizer sanitizer)
	{
		m_sanitizer = sanitizer;
	}

	/**
	 * The text as it is when no sanitizer is set.
	 */
	public String sanitizeString(String strText)
	{
		if (m_sanitizer == null)
		{
			return strText;
		}
		return m_sanitizer.sanitizeString(strText);
	}

	/**
	 * Writes an index page over the reports (their HTML is a page path), each linked by its file
	 * name with its caption and severity, headed by the caption (else the type), the date and the
	 * filter's criteria when given. The page is sanitized and named <type>_index_<n>.html, or
	 * trcgui_index_<n>.html without a type. Returns its path.
	 */
	public String generateIndexHTML(String strType, Date date, List<Report> reports, TraceFilter filter, String strCaption, boolean bOpen)
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
		String strTitle = strCaption != null ? strCaption : (strType != null ? strType : "Trace Analysis");
		StringBuilder strHTML = new StringBuilder(1024);

		strHTML.append("<h3>").append(StringEscapeUtils.escapeHtml4(strTitle)).append("</h3>");
		if (date != null)
		{
			strHTML.append("<p>Date: ").append(df.format(date)).append("</p>");
		}
		if (filter != null)
		{
			strHTML.append("<p>Filter:");
			if (filter.isStartTimeFiltered())
			{
				strHTML.append(" from ").append(df.format(new Date(filter.getStartDate())));
			}
			if (filter.isEndTimeFiltered())
			{
				strHTML.append(" to ").append(df.format(new Date(filter.getEndDate())));
			}
			if (filter.getLevels() != null && filter.getLevels().length > 0)
			{
				strHTML.append(" levels ").append(Arrays.toString(filter.getLevels()));
			}
			if (filter.getMatchName() != null && !filter.getMatchName().isEmpty())
			{
				strHTML.append(" category ").append(StringEscapeUtils.escapeHtml4(filter.getMatchName()));
			}
			if (filter.getMsg() != null && !filter.getMsg().isEmpty())
			{
				strHTML.append(" message ").append(StringEscapeUtils.escapeHtml4(filter.getMsg()));
			}
			strHTML.append("</p>");
		}
		strHTML.append("<table><tr><th>Report</th><th>Severity</th></tr>");
		for (Report report : reports)
		{
			strHTML.append("<tr><td><a href='").append(new File(report.getHTML()).getName()).append("'>")
				.append(StringEscapeUtils.escapeHtml4(report.getCaption())).append("</a></td>")
				.append("<td style='background: ").append(getColor(report.getSeverity())).append("'>")
				.append(report.getSeverity()).append("</td></tr>");
		}
		strHTML.append("</table>").append(printHTMLEnd());

		try
		{
			File file = File.createTempFile((strType != null ? strType : "trcgui") + "_index_", ".html", new File(getReportDir()));
			return writePage(file, sanitizeString(printHTMLStart(strTitle) + strHTML), bOpen);
		}
		catch (IOException e)
		{
			s_log.error(e, "failed to create the index in " + getReportDir());
			return null;
		}
	}

	public List<Report> analyzeThreadDump(TraceView traceView, String strName, boolean bLog, boolean bOpen)
	{
		throw new UnsupportedOperationException("pending");
	}

	public Report analyzeJVMStats(TraceView traceView, String strName, float fHeap, float fPerm, boolean bOpen, boolean bIncludePerm, boolean bGraph)
	{
		throw new UnsupportedOperationException("pending");
	}

	public Report analyzeRules(TraceView traceView, String strRules, String strCaption, boolean bSummarize, boolean bOpen)
	{
		throw new UnsupportedOperationException("pending");
	}

	public Report analyzeRules(TraceView traceView, boolean bSummarize, boolean bOpen)
	{
		throw new UnsupportedOperationException("pending");
	}

	public Report detectMsgDelay(TraceView traceView, long lDelay, EnumSet<FlowTraceStep> steps, FlowTraceStep step, boolean bOpen)
	{
		throw new UnsupportedOperationException("pending");
	}

	public Report detectUCMDBDelay(TraceView traceView, long lDelay, boolean bOpen)
	{
		throw new UnsupportedOperationException("pending");
	}

	public Report detectUCMDBSQLDelay(TraceView traceView, long lDelay, boolean bOpen)
	{
		throw new UnsupportedOperationException("pending");
	}

	public Report detectScriptDelay(TraceView traceView, long lDelay, boolean bOpen)
	{
		throw new UnsupportedOperationException("pending");
	}

	public Report detectLockDelay(TraceView traceView, long lDelay, boolean bOpen)
	{
		throw new UnsupportedOperationException("pending");
	}

	public Report detectWebDelay(TraceView traceView, long lDelay, boolean bOpen)
	{
		throw new UnsupportedOperationException("pending");
	}

	public Report analyzeOSStats(TraceView traceView, boolean bOpen)
	{
		throw new UnsupportedOperationException("pending");
	}

	public Report analyzeHAC(TraceView traceView, boolean bOpen)
	{
		throw new UnsupportedOperationException("pending");
	}

	public Report analyzeSvcDisc(TraceView traceView, boolean bOpen)
	{
		throw new UnsupportedOperationException("pending");
	}

	public Report analyzeUCMDBApi(TraceView traceView, boolean bHPOnly, boolean bOpen)
	{
		throw new UnsupportedOperationException("pending");
	}

	public Report analyzeBus(TraceView traceView, boolean bHPOnly, boolean bOpen)
	{
		throw new UnsupportedOperationException("pending");
	}

	public Report analyzeCorrelationKeys(TraceView traceView, int iLimit, boolean bOpen)
	{
		throw new UnsupportedOperationException("pending");
	}

	public Report analyzeCorrelationKeysFlowTrace(TraceView traceView, int iLimit, boolean bOpen)
	{
		throw new UnsupportedOperationException("pending");
	}

	public Report detectIdenticalEvents(TraceView traceView, int iLimit, boolean bOpen)
	{
		throw new UnsupportedOperationException("pending");
	}

	public Report detectSimilarEvents(TraceView traceView, int iLimit, boolean bOpen)
	{
		throw new UnsupportedOperationException("pending");
	}

	public String analyzeEventStatistics(String strFile, boolean bOpen)
	{
		throw new UnsupportedOperationException("pending");
	}
}
