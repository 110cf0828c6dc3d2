package com.hp.opr.support.tracegui;

import com.hp.opr.util.api.logger.Logger;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.log4j.Level;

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
		// The operations of the CMDB's slow log ("<operation> took <n> ms"), per operation, and
		// those that took longer than lDelay milliseconds.
		Pattern p = Pattern.compile("(?<what>\\S.*?) took (?<ms>\\d{1,15}) ?ms\\b");
		return writeTimings(traceView, findTimings(traceView, p, m -> m.group("what")), lDelay, "Operation", "UCMDB Slow Operations",
			"UCMDB Delay", bOpen);
	}

	/**
	 * What took its time, how many milliseconds, and the line that says so.
	 */
	private static final class Timing
	{
		private final TraceLine	m_line;
		private final String	m_strWhat;
		private final long		m_lMillis;

		private Timing(TraceLine line, String strWhat, long lMillis)
		{
			m_line = line;
			m_strWhat = strWhat;
			m_lMillis = lMillis;
		}
	}

	/**
	 * The lines whose message p finds, with the milliseconds of its group "ms" and what fWhat makes
	 * of the match.
	 */
	private static List<Timing> findTimings(TraceView traceView, Pattern p, Function<Matcher, String> fWhat)
	{
		List<Timing> timings = new ArrayList<Timing>();
		for (TraceLine line : traceView.getTraceLines())
		{
			Matcher m = p.matcher(line.getMessage());
			if (m.find())
			{
				timings.add(new Timing(line, fWhat.apply(m).trim(), Long.parseLong(m.group("ms"))));
			}
		}
		return timings;
	}

	/**
	 * Appends per what the count, the count over lLimit milliseconds, the longest and the average
	 * (the longest first), then the lines over lLimit (the slowest first). Returns the severity of
	 * the longest time against lLimit.
	 */
	private static Severity appendTimings(StringBuilder strHTML, TraceView traceView, List<Timing> timings, long lLimit, String strWhat)
	{
		if (timings.isEmpty())
		{
			strHTML.append("<p>No timed entries found.</p>");
			return Severity.NORMAL;
		}
		// count, over the limit, longest, total
		Map<String, long[]> stats = new TreeMap<String, long[]>();
		List<Timing> slow = new ArrayList<Timing>();
		for (Timing timing : timings)
		{
			long[] values = stats.computeIfAbsent(timing.m_strWhat, k -> new long[4]);
			values[0]++;
			values[2] = Math.max(values[2], timing.m_lMillis);
			values[3] += timing.m_lMillis;
			if (timing.m_lMillis > lLimit)
			{
				values[1]++;
				slow.add(timing);
			}
		}
		List<Map.Entry<String, long[]>> entries = new ArrayList<Map.Entry<String, long[]>>(stats.entrySet());
		entries.sort(Comparator.comparingLong((Map.Entry<String, long[]> entry) -> -entry.getValue()[2]));
		long lLongest = entries.get(0).getValue()[2];

		strHTML.append("<p>").append(slow.size()).append(" of ").append(timings.size()).append(" took longer than ").append(lLimit)
			.append(" ms; the longest took ").append(lLongest).append(" ms.</p>");
		strHTML.append("<table><tr><th>").append(strWhat).append("</th><th>Count</th><th>Over ").append(lLimit)
			.append(" ms</th><th>Longest ms</th><th>Average ms</th></tr>");
		for (Map.Entry<String, long[]> entry : entries)
		{
			long[] values = entry.getValue();
			strHTML.append("<tr><td>").append(StringEscapeUtils.escapeHtml4(entry.getKey())).append("</td><td>").append(values[0])
				.append("</td><td>").append(values[1]).append("</td><td>").append(values[2]).append("</td><td>").append(values[3] / values[0])
				.append("</td></tr>");
		}
		strHTML.append("</table>");

		if (!slow.isEmpty())
		{
			slow.sort(Comparator.comparingLong((Timing timing) -> -timing.m_lMillis));
			strHTML.append("<h3>Over ").append(lLimit).append(" ms</h3><table><tr><th>Time</th><th>Name</th><th>ms</th><th>Message</th></tr>");
			for (Timing timing : slow)
			{
				strHTML.append("<tr><td>").append(formatDate(traceView, timing.m_line.getDateStamp())).append("</td><td>")
					.append(StringEscapeUtils.escapeHtml4(traceView.getName(timing.m_line.getName()))).append("</td><td>").append(timing.m_lMillis)
					.append("</td><td>").append(StringEscapeUtils.escapeHtml4(timing.m_line.getMessage())).append("</td></tr>");
			}
			strHTML.append("</table>");
		}
		return getSeverity(lLongest, lLimit);
	}

	/**
	 * NORMAL up to lLimit, WARNING above it, MINOR above twice, MAJOR above five times and
	 * CRITICAL above ten times lLimit.
	 */
	private static Severity getSeverity(long lValue, long lLimit)
	{
		return getSeverity(lValue, new long[] {lLimit, 2 * lLimit, 5 * lLimit, 10 * lLimit});
	}

	/**
	 * WARNING, MINOR, MAJOR or CRITICAL when lValue is above the first, second, third or fourth of
	 * the thresholds, else NORMAL.
	 */
	private static Severity getSeverity(long lValue, long[] thresholds)
	{
		Severity severity = Severity.NORMAL;
		for (int i = 0; i < thresholds.length; i++)
		{
			if (lValue > thresholds[i])
			{
				severity = Severity.values()[i + 1];
			}
		}
		return severity;
	}

	private static String formatDate(TraceView traceView, long lTime)
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
		if (traceView.getDisplayTZ() != null)
		{
			df.setTimeZone(traceView.getDisplayTZ());
		}
		return df.format(new Date(lTime));
	}

	/**
	 * The page of the timings against lLimit milliseconds (see appendTimings).
	 */
	private Report writeTimings(TraceView traceView, List<Timing> timings, long lLimit, String strWhat, String strTitle, String strCaption, boolean bOpen)
	{
		StringBuilder strHTML = new StringBuilder(1024);
		Severity severity = appendTimings(strHTML, traceView, timings, lLimit, strWhat);
		return writeReport(strTitle, strHTML, severity, strCaption, bOpen);
	}

	/**
	 * Writes the body, headed by the title and sanitized, as the page strTitle.
	 */
	private Report writeReport(String strTitle, StringBuilder strHTML, Severity severity, String strCaption, boolean bOpen)
	{
		StringBuilder strPage = new StringBuilder(sanitizeString("<h3>" + StringEscapeUtils.escapeHtml4(strTitle) + "</h3>" + strHTML));
		return new Report(writeToFileAndOpen(strTitle, strPage.append(printHTMLEnd()), bOpen), severity, strCaption);
	}

	/**
	 * The statements of the CMDB's data access slow log ("<n> ms" before the statement), per
	 * statement with its literals replaced by '?', and those that took longer than lDelay
	 * milliseconds.
	 */
	public Report detectUCMDBSQLDelay(TraceView traceView, long lDelay, boolean bOpen)
	{
		Pattern p = Pattern.compile("(?<ms>\\d{1,15}) ?ms\\b.*?(?<what>\\b(?:SELECT|INSERT|UPDATE|DELETE|MERGE|WITH)\\b.*)",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		List<Timing> timings = findTimings(traceView, p,
			m -> m.group("what").replaceAll("'[^']*'", "?").replaceAll("\\b\\d+\\b", "?").replaceAll("\\s+", " "));
		return writeTimings(traceView, timings, lDelay, "Statement", "UCMDB Slow SQL", "UCMDB SQL Delay", bOpen);
	}

	/**
	 * The runs of the scripting host's scripts ("script '<name>' ... <n> ms"), per script, and
	 * those that took longer than lDelay milliseconds.
	 */
	public Report detectScriptDelay(TraceView traceView, long lDelay, boolean bOpen)
	{
		Pattern p = Pattern.compile("(?i)\\bscript '(?<what>[^']+)'.*?(?<ms>\\d{1,15}) ?ms\\b");
		return writeTimings(traceView, findTimings(traceView, p, m -> m.group("what")), lDelay, "Script", "Script Delay",
			"Script Delay", bOpen);
	}

	/**
	 * How long threads waited for locks: from "waiting for lock <lock>" to the next "acquired lock
	 * <lock>" of the same thread (the line's name), per lock, and the waits longer than lDelay
	 * milliseconds.
	 */
	public Report detectLockDelay(TraceView traceView, long lDelay, boolean bOpen)
	{
		Pattern p = Pattern.compile("(?i)\\b(?<state>waiting for|acquired) lock (?<lock>\\S+)");
		List<TraceLine> lines = new ArrayList<TraceLine>(traceView.getTraceLines());
		Map<String, TraceLine> waiting = new HashMap<String, TraceLine>();
		List<Timing> timings = new ArrayList<Timing>();

		lines.sort(Comparator.comparingLong(TraceLine::getDateStamp));
		for (TraceLine line : lines)
		{
			Matcher m = p.matcher(line.getMessage());
			if (m.find())
			{
				String strKey = line.getName() + " " + m.group("lock");
				if (m.group("state").equalsIgnoreCase("acquired"))
				{
					TraceLine start = waiting.remove(strKey);
					if (start != null)
					{
						timings.add(new Timing(line, m.group("lock"), line.getDateStamp() - start.getDateStamp()));
					}
				}
				else
				{
					waiting.put(strKey, line);
				}
			}
		}
		return writeTimings(traceView, timings, lDelay, "Lock", "Lock Delay", "Lock Delay", bOpen);
	}

	/**
	 * The web requests of the user statistics log ("<method> <url> ... <n> ms"), per method and
	 * URL without its query, and those that took longer than lDelay milliseconds.
	 */
	public Report detectWebDelay(TraceView traceView, long lDelay, boolean bOpen)
	{
		Pattern p = Pattern.compile("(?<what>\\b(?:GET|POST|PUT|DELETE|HEAD|PATCH|OPTIONS) [^\\s?]+)\\S*.*?(?<ms>\\d{1,15}) ?ms\\b");
		return writeTimings(traceView, findTimings(traceView, p, m -> m.group("what")), lDelay, "Request", "Web Delay",
			"Web Delay", bOpen);
	}

	/**
	 * The values of the OS statistics lines ("<name>: <number>[%]", several a line): per name the
	 * samples, the lowest, the average and the highest with its time. The severity is that of the
	 * highest average percentage: above 70, 80, 90 or 95.
	 */
	public Report analyzeOSStats(TraceView traceView, boolean bOpen)
	{
		Pattern p = Pattern.compile("(?<name>[A-Za-z][\\w ()/.-]*?)\\s*[:=]\\s*(?<value>\\d{1,15}(?:\\.\\d+)?)\\s*(?<percent>%)?");
		// samples, lowest, highest, total
		Map<String, double[]> stats = new TreeMap<String, double[]>();
		Map<String, TraceLine> highest = new HashMap<String, TraceLine>();
		StringBuilder strHTML = new StringBuilder(1024);
		long lHighestAverage = 0;

		for (TraceLine line : traceView.getTraceLines())
		{
			Matcher m = p.matcher(line.getMessage());
			while (m.find())
			{
				String strName = m.group("name").trim() + (m.group("percent") != null ? " %" : "");
				double dValue = Double.parseDouble(m.group("value"));
				double[] values = stats.computeIfAbsent(strName, k -> new double[] {0, dValue, dValue, 0});
				values[0]++;
				values[1] = Math.min(values[1], dValue);
				if (dValue >= values[2])
				{
					values[2] = dValue;
					highest.put(strName, line);
				}
				values[3] += dValue;
			}
		}

		if (stats.isEmpty())
		{
			strHTML.append("<p>No statistics found.</p>");
		}
		else
		{
			strHTML.append("<table><tr><th>Name</th><th>Samples</th><th>Lowest</th><th>Average</th><th>Highest</th><th>At</th></tr>");
			for (Map.Entry<String, double[]> entry : stats.entrySet())
			{
				double[] values = entry.getValue();
				double dAverage = values[3] / values[0];
				if (entry.getKey().endsWith("%"))
				{
					lHighestAverage = Math.max(lHighestAverage, (long) Math.ceil(dAverage));
				}
				strHTML.append("<tr><td>").append(StringEscapeUtils.escapeHtml4(entry.getKey())).append("</td><td>").append((long) values[0])
					.append(String.format(Locale.ROOT, "</td><td>%.1f</td><td>%.1f</td><td>%.1f</td><td>", values[1], dAverage, values[2]))
					.append(formatDate(traceView, highest.get(entry.getKey()).getDateStamp())).append("</td></tr>");
			}
			strHTML.append("</table>");
		}
		return writeReport("OS Statistics", strHTML, getSeverity(lHighestAverage, new long[] {70, 80, 90, 95}), "OS Statistics", bOpen);
	}

	/**
	 * The state changes of the high-availability services ("service <name> assigned|unassigned|
	 * moved|failed") and of the processes ("process <name> started|stopped|restarted|terminated|
	 * died|crashed"): per service or process the changes and the unplanned ones (all but assigned,
	 * started and stopped), then every change in time order. The severity is that of the most
	 * unplanned changes of one: above 0, 2, 5 or 10.
	 */
	public Report analyzeHAC(TraceView traceView, boolean bOpen)
	{
		Pattern p = Pattern.compile("(?i)\\b(?<kind>service|process) '?(?<name>[\\w.-]+)'? (?:is |was |has )?(?<change>"
			+ "assigned|unassigned|moved|failed|started|stopped|restarted|terminated|died|crashed)\\b");
		List<TraceLine> lines = new ArrayList<TraceLine>();
		Map<String, Counts> counts = new HashMap<String, Counts>();
		StringBuilder strHTML = new StringBuilder(1024);

		for (TraceLine line : traceView.getTraceLines())
		{
			Matcher m = p.matcher(line.getMessage());
			if (m.find())
			{
				Counts changes = count(counts, m.group("kind").toLowerCase(Locale.ROOT) + " " + m.group("name"), 2, line);
				changes.m_counts[0]++;
				if (!m.group("change").matches("(?i)assigned|started|stopped"))
				{
					changes.m_counts[1]++;
				}
				lines.add(line);
			}
		}

		appendCounts(strHTML, traceView, counts, "Service or process", new String[] {"Changes", "Unplanned"}, 1, 0);
		if (!lines.isEmpty())
		{
			lines.sort(Comparator.comparingLong(TraceLine::getDateStamp));
			strHTML.append("<h3>Changes</h3><table><tr><th>Time</th><th>Name</th><th>Message</th></tr>");
			for (TraceLine line : lines)
			{
				strHTML.append("<tr><td>").append(formatDate(traceView, line.getDateStamp())).append("</td><td>")
					.append(StringEscapeUtils.escapeHtml4(traceView.getName(line.getName()))).append("</td><td>")
					.append(StringEscapeUtils.escapeHtml4(line.getMessage())).append("</td></tr>");
			}
			strHTML.append("</table>");
		}
		return writeReport("HAC and Process Changes", strHTML, getSeverity(getHighest(counts, 1), new long[] {0, 2, 5, 10}), "HAC", bOpen);
	}

	/**
	 * Counts of one key in columns, with the time of its first and last line and the last line's
	 * message.
	 */
	private static final class Counts
	{
		private final long[]	m_counts;
		private long			m_lFirst = Long.MAX_VALUE;
		private long			m_lLast = Long.MIN_VALUE;
		private String			m_strLast = "";

		private Counts(int iColumns)
		{
			m_counts = new long[iColumns];
		}
	}

	/**
	 * The counts of strKey, made with iColumns columns when new, with line's time and message
	 * taken in; the caller adds to the columns.
	 */
	private static Counts count(Map<String, Counts> counts, String strKey, int iColumns, TraceLine line)
	{
		Counts keyCounts = counts.computeIfAbsent(strKey, k -> new Counts(iColumns));
		keyCounts.m_lFirst = Math.min(keyCounts.m_lFirst, line.getDateStamp());
		if (line.getDateStamp() >= keyCounts.m_lLast)
		{
			keyCounts.m_lLast = line.getDateStamp();
			keyCounts.m_strLast = line.getMessage();
		}
		return keyCounts;
	}

	private static long getHighest(Map<String, Counts> counts, int iColumn)
	{
		long lHighest = 0;
		for (Counts keyCounts : counts.values())
		{
			lHighest = Math.max(lHighest, keyCounts.m_counts[iColumn]);
		}
		return lHighest;
	}

	/**
	 * Appends a table of the keys whose count in column iSort is at least lMinimum, the highest
	 * first, with their counts, first and last time and last message.
	 */
	private static void appendCounts(StringBuilder strHTML, TraceView traceView, Map<String, Counts> counts, String strKey, String[] columns, int iSort, long lMinimum)
	{
		List<Map.Entry<String, Counts>> entries = new ArrayList<Map.Entry<String, Counts>>(counts.entrySet());
		entries.removeIf(entry -> entry.getValue().m_counts[iSort] < lMinimum);
		if (entries.isEmpty())
		{
			strHTML.append("<p>None found.</p>");
			return;
		}
		entries.sort(Comparator.comparingLong((Map.Entry<String, Counts> entry) -> -entry.getValue().m_counts[iSort]).thenComparing(Map.Entry::getKey));
		strHTML.append("<table><tr><th>").append(strKey).append("</th>");
		for (String strColumn : columns)
		{
			strHTML.append("<th>").append(strColumn).append("</th>");
		}
		strHTML.append("<th>First</th><th>Last</th><th>Last message</th></tr>");
		for (Map.Entry<String, Counts> entry : entries)
		{
			strHTML.append("<tr><td>").append(StringEscapeUtils.escapeHtml4(entry.getKey())).append("</td>");
			for (long lCount : entry.getValue().m_counts)
			{
				strHTML.append("<td>").append(lCount).append("</td>");
			}
			strHTML.append("<td>").append(formatDate(traceView, entry.getValue().m_lFirst)).append("</td><td>")
				.append(formatDate(traceView, entry.getValue().m_lLast)).append("</td><td>")
				.append(StringEscapeUtils.escapeHtml4(entry.getValue().m_strLast)).append("</td></tr>");
		}
		strHTML.append("</table>");
	}

	/**
	 * The topology synchronization of the service discovery server per node ("node <name>" in the
	 * message; lines without one count for the server itself): messages, warnings and errors. The
	 * severity is that of the most errors of one node: above 0, 5, 20 or 100.
	 */
	public Report analyzeSvcDisc(TraceView traceView, boolean bOpen)
	{
		Pattern p = Pattern.compile("(?i)\\bnode '?(?<node>[\\w.-]*\\w)");
		Map<String, Counts> counts = new HashMap<String, Counts>();
		StringBuilder strHTML = new StringBuilder(1024);

		for (TraceLine line : traceView.getTraceLines())
		{
			Matcher m = p.matcher(line.getMessage());
			Counts nodeCounts = count(counts, m.find() ? m.group("node") : "(server)", 3, line);
			nodeCounts.m_counts[0]++;
			if (line.getLevel().isGreaterOrEqual(Level.ERROR))
			{
				nodeCounts.m_counts[2]++;
			}
			else if (line.getLevel().equals(Level.WARN))
			{
				nodeCounts.m_counts[1]++;
			}
		}
		appendCounts(strHTML, traceView, counts, "Node", new String[] {"Messages", "Warnings", "Errors"}, 2, 0);
		return writeReport("Topology Sync", strHTML, getSeverity(getHighest(counts, 2), new long[] {0, 5, 20, 100}), "Topology Sync", bOpen);
	}

	/**
	 * The calls of the CMDB API audit log ("client <name> ... operation <name> ... <n> ms") per
	 * client and operation: count, calls over 5000 ms, longest and average; the severity is that of
	 * the longest against 5000 ms. With bHPOnly a graph of each client's calls per minute follows.
	 */
	public Report analyzeUCMDBApi(TraceView traceView, boolean bHPOnly, boolean bOpen)
	{
		Pattern p = Pattern.compile("(?i)\\bclient[:=]? ?'?(?<client>[^',\\s]+)'?.*?\\boperation[:=]? ?'?(?<op>[^',\\s]+)'?.*?(?<ms>\\d{1,15}) ?ms\\b");
		List<Timing> timings = findTimings(traceView, p, m -> m.group("client") + " / " + m.group("op"));
		StringBuilder strHTML = new StringBuilder(1024);
		Severity severity = appendTimings(strHTML, traceView, timings, 5000, "Client / operation");
		String strChart = null;

		if (bHPOnly && !timings.isEmpty())
		{
			Graph graph = new Graph();
			Map<String, Map<Long, Long>> callsPerMinute = new TreeMap<String, Map<Long, Long>>();
			for (Timing timing : timings)
			{
				String strClient = timing.m_strWhat.substring(0, timing.m_strWhat.indexOf(" / "));
				callsPerMinute.computeIfAbsent(strClient, k -> new TreeMap<Long, Long>())
					.merge(timing.m_line.getDateStamp() / 60000 * 60000, 1L, Long::sum);
			}
			for (Map.Entry<String, Map<Long, Long>> entry : callsPerMinute.entrySet())
			{
				int iSeries = graph.addSeries(entry.getKey());
				entry.getValue().forEach((lMinute, lCalls) -> graph.addPoint(iSeries, lMinute, lCalls));
			}
			strChart = graph.createChart("Date", "Calls", "UCMDB API Calls per Minute", "UcmdbApiChart");
			strHTML.append("<h3>Calls per minute</h3><img src='").append(strChart).append("'>");
		}
		Report report = writeReport("UCMDB API Calls", strHTML, severity, "UCMDB API", bOpen);
		if (strChart != null)
		{
			report.setGraphFilename(getReportDir() + strChart);
		}
		return report;
	}

	/**
	 * The bus's problems with its peers: per peer ("/<host>:<port>" in a WARN or worse line) the
	 * connection timeouts (CONNECTION_TIMEDOUT) and the other problems. The severity is that of
	 * the most of one peer: above 0, 10, 100 or 1000. With bHPOnly the graph of the timeouts per
	 * hour follows (BusTimeoutGraph), whose severity counts too.
	 */
	public Report analyzeBus(TraceView traceView, boolean bHPOnly, boolean bOpen)
	{
		Pattern p = Pattern.compile("/(?<host>[\\w.-]*\\w):\\d+");
		Map<String, Counts> counts = new HashMap<String, Counts>();
		StringBuilder strHTML = new StringBuilder(1024);
		long[] thresholds = new long[] {0, 10, 100, 1000};

		for (TraceLine line : traceView.getTraceLines())
		{
			Matcher m = p.matcher(line.getMessage());
			if (line.getLevel().isGreaterOrEqual(Level.WARN) && m.find())
			{
				count(counts, m.group("host"), 2, line).m_counts[line.getMessage().contains("CONNECTION_TIMEDOUT") ? 0 : 1]++;
			}
		}
		appendCounts(strHTML, traceView, counts, "Peer", new String[] {"Timeouts", "Other problems"}, 0, 0);
		Severity severity = getSeverity(Math.max(getHighest(counts, 0), getHighest(counts, 1)), thresholds);

		Report graph = null;
		if (bHPOnly)
		{
			graph = BusTimeoutGraph.analyzeBusTimeouts(traceView, "Bus", false);
			strHTML.append("<h3>Timeouts per hour</h3>").append(graph.getHTML());
			if (graph.getSeverity().ordinal() > severity.ordinal())
			{
				severity = graph.getSeverity();
			}
		}
		Report report = writeReport("Bus Peers", strHTML, severity, "Bus", bOpen);
		if (graph != null)
		{
			report.setGraphFilename(graph.getGraphFilename());
		}
		return report;
	}

	/**
	 * How long the correlation by key pattern took in the backend log ("key pattern '<pattern>'
	 * ... <n> ms"), per pattern, and the runs longer than iLimit milliseconds.
	 */
	public Report analyzeCorrelationKeys(TraceView traceView, int iLimit, boolean bOpen)
	{
		Pattern p = Pattern.compile("(?i)\\bkey pattern '(?<what>[^']*)'.*?(?<ms>\\d{1,15}) ?ms\\b");
		return writeTimings(traceView, findTimings(traceView, p, m -> m.group("what")), iLimit, "Key pattern", "Event Key Correlation Pattern Delay",
			"Key Correlation Pattern Delay", bOpen);
	}

	/**
	 * The correlation keys of the events received in the flow trace ("received event ..., key:
	 * <key>, ..."): the keys of more than iLimit events, most first.
	 */
	public Report analyzeCorrelationKeysFlowTrace(TraceView traceView, int iLimit, boolean bOpen)
	{
		Pattern p = Pattern.compile("(?i)\\bkey: (?<key>[^,]+)");
		Map<String, Counts> counts = countEvents(traceView, strEvent -> {
			Matcher m = p.matcher(strEvent);
			return m.find() ? m.group("key").trim() : null;
		});
		return writeEvents(traceView, "Event Correlation Keys", "Key", counts, iLimit, "Correlation Keys", bOpen);
	}

	/**
	 * Counts the events received in the flow trace (lines named FlowTrace with "received event
	 * <attributes> title: <title>") by the key fKey makes of their attributes and title; null
	 * leaves an event out.
	 */
	private static Map<String, Counts> countEvents(TraceView traceView, Function<String, String> fKey)
	{
		Pattern p = Pattern.compile("\\breceived event (?<event>.*\\btitle:.*)", Pattern.DOTALL);
		short shFlowTrace = traceView.getNameIndex("FlowTrace");
		Map<String, Counts> counts = new HashMap<String, Counts>();
		for (TraceLine line : traceView.getTraceLines())
		{
			Matcher m = p.matcher(line.getMessage());
			String strKey = line.getName() == shFlowTrace && m.find() ? fKey.apply(m.group("event").trim()) : null;
			if (strKey != null)
			{
				count(counts, strKey, 1, line).m_counts[0]++;
			}
		}
		return counts;
	}

	/**
	 * The page of the keys of more than iLimit events; the severity is that of the most events of
	 * one key against iLimit.
	 */
	private Report writeEvents(TraceView traceView, String strTitle, String strKey, Map<String, Counts> counts, int iLimit, String strCaption, boolean bOpen)
	{
		StringBuilder strHTML = new StringBuilder(1024);
		long lHighest = getHighest(counts, 0);
		strHTML.append("<p>").append(counts.size()).append(" different, the most ").append(lHighest).append(" events; those of more than ")
			.append(iLimit).append(" events:</p>");
		appendCounts(strHTML, traceView, counts, strKey, new String[] {"Events"}, 0, iLimit + 1L);
		return writeReport(strTitle, strHTML, getSeverity(lHighest, iLimit), strCaption, bOpen);
	}

	/**
	 * The events received in the flow trace with the same attributes and title, more than iLimit
	 * times.
	 */
	public Report detectIdenticalEvents(TraceView traceView, int iLimit, boolean bOpen)
	{
		return writeEvents(traceView, "Identical Events", "Event", countEvents(traceView, strEvent -> strEvent), iLimit, "Identical Events", bOpen);
	}

	/**
	 * The events received in the flow trace whose attributes and title differ only in numbers,
	 * more than iLimit times.
	 */
	public Report detectSimilarEvents(TraceView traceView, int iLimit, boolean bOpen)
	{
		return writeEvents(traceView, "Similar Events", "Event (numbers as #)", countEvents(traceView, strEvent -> strEvent.replaceAll("\\d+", "#")),
			iLimit, "Similar Events", bOpen);
	}

	public String analyzeEventStatistics(String strFile, boolean bOpen)
	{
		throw new UnsupportedOperationException("pending");
	}
}
