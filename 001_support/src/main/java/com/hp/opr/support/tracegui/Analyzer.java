package com.hp.opr.support.tracegui;

import com.hp.opr.support.util.Util;
import com.hp.opr.util.api.logger.Logger;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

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

	/**
	 * The exception rules shipped with the main code (see getRules).
	 */
	private static final String RULES_RESOURCE = "data/exceptionrules.txt";
	/**
	 * Error lines from which a log is MAJOR.
	 */
	static final int MAJOR_ERRORS = 100;
	private static final Level[] LEVELS = { Level.FATAL, Level.ERROR, Level.WARN, Level.INFO, Level.DEBUG, Level.TRACE };
	private static final int LEVEL_WARN = 2;
	private static final List<String> STATES = Arrays.asList("NEW", "RUNNABLE", "BLOCKED", "WAITING", "TIMED_WAITING", "TERMINATED");

	private static final Pattern s_exception = Pattern.compile("\\b((?:[a-z][\\w$]*\\.)+[A-Z][\\w$]*(?:Exception|Error))\\b");
	private static final Pattern s_keyValue = Pattern.compile("([\\w.-]+)=([^,;\\s]*)");
	private static final Pattern s_statCount = Pattern.compile("(.+?)\\s*[:=;\\t]\\s*(\\d+)");
	private static final Pattern s_threadHeader = Pattern.compile("^\"(.*?)\"\\s+(?:#|Id=)(\\d+)");
	private static final Pattern s_headerState = Pattern.compile("^\".*?\"\\s+(?:#|Id=)\\d+\\s+(?:in\\s+)?(\\w+)");
	private static final Pattern s_headerLock = Pattern.compile("\\sBLOCKED on (?:lock=)?(\\S+)");
	private static final Pattern s_ownedBy = Pattern.compile(" owned by \".*\" (?:Id=|#)(\\d+)");
	private static final Pattern s_threadState = Pattern.compile("java\\.lang\\.Thread\\.State: (\\w+)");
	private static final Pattern s_waitLock = Pattern.compile("(?m)^\\s*-\\s+(?:waiting to lock <([^>]+)>|parking to wait for\\s+<([^>]+)>|blocked on (\\S+))");
	private static final Pattern s_heldLock = Pattern.compile("(?m)^\\s*-\\s+(?:locked <([^>]+)>|locked (\\S+)|<([^>]+)> \\(a )");
	private static final Pattern s_frame = Pattern.compile("(?m)^\\s*at (.+?)\\s*$");
	private static final Pattern s_jvmDeadlock = Pattern.compile("(?m)^Found (?:one|\\d+) .*deadlock");

	private static List<ExceptionRule> s_rules = null;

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

	/**
	 * The queues of the jms_util section of an opr-checker file, one line a queue of key=value
	 * pairs, e.g. "Queue=opr_gateway_queue, count=12, delivering=0, consumers=1". The severity
	 * follows the highest count of waiting messages (see getQueueSeverity).
	 */
	public static Report printHTMLJmsUtil106(String strJmsUtil)
	{
		List<String> keys = new ArrayList<String>();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		Severity severity = Severity.NORMAL;

		for (String strLine : strJmsUtil.split("\\r?\\n"))
		{
			Map<String, String> row = new LinkedHashMap<String, String>();
			Matcher m = s_keyValue.matcher(strLine);
			while (m.find())
			{
				row.put(m.group(1), m.group(2));
				if (!keys.contains(m.group(1)))
				{
					keys.add(m.group(1));
				}
			}
			if (row.size() > 1)
			{
				rows.add(row);
			}
		}

		StringBuilder strHTML = new StringBuilder("<h3>JMS Queues</h3><table class='list'>");
		if (rows.isEmpty())
		{
			strHTML.append("<tr><td>Queues</td><td>no queue data found</td></tr>");
		}
		else
		{
			strHTML.append("<tr>");
			for (String strKey : keys)
			{
				strHTML.append("<td>").append(escape(strKey)).append("</td>");
			}
			strHTML.append("</tr>");
		}
		for (Map<String, String> row : rows)
		{
			strHTML.append("<tr>");
			for (String strKey : keys)
			{
				String strValue = row.containsKey(strKey) ? row.get(strKey) : "";
				Severity queueSeverity = Severity.NORMAL;
				if (strKey.equalsIgnoreCase("count") && strValue.matches("\\d+"))
				{
					queueSeverity = getQueueSeverity(Long.parseLong(strValue));
					severity = max(severity, queueSeverity);
				}
				strHTML.append(cell(strValue, queueSeverity));
			}
			strHTML.append("</tr>");
		}
		strHTML.append("</table>");
		return new Report(strHTML.toString(), severity, "JMS Queues");
	}

	/**
	 * Messages waiting in a queue: more than 100000 CRITICAL, 10000 MAJOR, 1000 MINOR, 100
	 * WARNING.
	 */
	static Severity getQueueSeverity(long lCount)
	{
		if (lCount > 100000)
		{
			return Severity.CRITICAL;
		}
		if (lCount > 10000)
		{
			return Severity.MAJOR;
		}
		if (lCount > 1000)
		{
			return Severity.MINOR;
		}
		return lCount > 100 ? Severity.WARNING : Severity.NORMAL;
	}

	/**
	 * The levels of the log4j files under conf/core/Tools/log4j of a home folder or log grabber
	 * (folder or zip). A file left at DEBUG or TRACE makes it WARNING. With bOpen the table is
	 * also written as page LogConfig and opened.
	 */
	public static Report analyzeLogConfig(String strHomeDir, TraceGUIApp app, boolean bOpen)
	{
		LogConfigurator configurator = new LogConfigurator();
		configurator.loadAllApps(strHomeDir, app);
		Severity severity = Severity.NORMAL;

		StringBuilder strHTML = new StringBuilder("<h3>Logging Levels</h3><table class='list'>");
		strHTML.append("<tr><td>Log Configuration</td><td>Level</td><td>Max File Size</td></tr>");
		for (LogConfig config : configurator.getLogConfigs().values())
		{
			Severity configSeverity = Severity.NORMAL;
			if (config.isSystemLoggingEnabled("DEBUG") || config.isSystemLoggingEnabled("TRACE"))
			{
				configSeverity = Severity.WARNING;
				severity = Severity.WARNING;
			}
			strHTML.append("<tr><td>").append(escape(config.getName())).append("</td>")
				.append(cell(config.getLogLevel(), configSeverity))
				.append("<td>").append(escape(config.getFileSizeString())).append("</td></tr>");
		}
		if (configurator.getLogConfigs().isEmpty())
		{
			strHTML.append("<tr><td>Log Configuration</td><td>none found</td><td></td></tr>");
		}
		strHTML.append("</table>");

		if (bOpen)
		{
			writeToFileAndOpen("LogConfig", new StringBuilder(strHTML).append(printHTMLEnd()), true);
		}
		return new Report(strHTML.toString(), severity, "Logging Levels");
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

	/**
	 * -analyze (bSummarize false): the fatal, error and warning lines and the lines holding an
	 * exception, grouped by level, category, exception and first message line (numbers ignored),
	 * each with the known solution of the first ExceptionRule that matches. -summarize: the count
	 * of lines per category and level. The page is LogAnalysis or LogSummary - strRules; the
	 * severity follows getLogSeverity.
	 */
	public Report analyzeRules(TraceView traceView, String strRules, String strCaption, boolean bSummarize, boolean bOpen)
	{
		SimpleDateFormat df = getDateFormat(traceView);
		long[] counts = new long[LEVELS.length];
		Map<String, long[]> categories = new TreeMap<String, long[]>();
		Map<String, Finding> findings = new LinkedHashMap<String, Finding>();
		boolean bOutOfMemory = false;
		long lFirst = -1;
		long lLast = -1;

		for (TraceLine line : traceView.getTraceLines())
		{
			int iLevel = getLevelIndex(line.getLevel());
			String strCategory = traceView.getName(line.getName());
			String strMessage = line.getMessage();
			counts[iLevel]++;
			categories.computeIfAbsent(strCategory, k -> new long[LEVELS.length])[iLevel]++;
			if (line.getDateStamp() != -1)
			{
				lFirst = lFirst == -1 ? line.getDateStamp() : Math.min(lFirst, line.getDateStamp());
				lLast = Math.max(lLast, line.getDateStamp());
			}
			if (traceView.getOutOfMemoryPattern().matcher(strMessage).find())
			{
				bOutOfMemory = true;
			}

			Matcher m = s_exception.matcher(strMessage);
			String strException = m.find() ? m.group(1) : "";
			if (bSummarize || (iLevel > LEVEL_WARN && strException.isEmpty()))
			{
				continue;
			}
			String strFirstLine = strMessage.split("\\r?\\n", 2)[0];
			String strKey = iLevel + "|" + strCategory + "|" + strException + "|" + strFirstLine.replaceAll("\\d+", "#");
			Finding finding = findings.get(strKey);
			if (finding == null)
			{
				finding = new Finding(line.getLevel(), strCategory, strException, strFirstLine);
				for (ExceptionRule rule : getRules())
				{
					if (rule.match(traceView, line))
					{
						finding.m_strSolution = rule.getSolution();
						break;
					}
				}
				findings.put(strKey, finding);
			}
			finding.add(line.getDateStamp(), traceView.getSourceName(line.getSource()));
		}

		Severity severity = getLogSeverity(counts[0], counts[1], counts[LEVEL_WARN], bOutOfMemory);
		String strTitle = (bSummarize ? "LogSummary - " : "LogAnalysis - ") + strRules;
		StringBuilder strHTML = new StringBuilder(4096);
		strHTML.append("<h3>").append(escape(strTitle)).append("</h3>").append(printSeverity(severity));
		strHTML.append("<p>").append(traceView.getTraceLines().size()).append(" lines");
		if (lFirst != -1)
		{
			strHTML.append(" from ").append(df.format(new Date(lFirst))).append(" to ").append(df.format(new Date(lLast)));
		}
		strHTML.append(": ").append(counts[0]).append(" fatal, ").append(counts[1]).append(" errors, ")
			.append(counts[LEVEL_WARN]).append(" warnings").append(bOutOfMemory ? ", out of memory" : "").append("</p>");

		if (bSummarize)
		{
			strHTML.append("<table><tr><th>Category</th>");
			for (Level level : LEVELS)
			{
				strHTML.append("<th>").append(level).append("</th>");
			}
			strHTML.append("<th>Total</th></tr>");
			List<Map.Entry<String, long[]>> rows = new ArrayList<Map.Entry<String, long[]>>(categories.entrySet());
			rows.add(new AbstractMap.SimpleEntry<String, long[]>("Total", counts));
			for (Map.Entry<String, long[]> row : rows)
			{
				strHTML.append("<tr><td>").append(escape(row.getKey())).append("</td>");
				long lTotal = 0;
				for (int i = 0; i < LEVELS.length; i++)
				{
					lTotal += row.getValue()[i];
					strHTML.append(cell(row.getValue()[i], i <= LEVEL_WARN && row.getValue()[i] > 0 ? getLevelSeverity(i) : Severity.NORMAL));
				}
				strHTML.append("<td>").append(lTotal).append("</td></tr>");
			}
		}
		else
		{
			List<Finding> sorted = new ArrayList<Finding>(findings.values());
			sorted.sort((first, second) -> first.m_level.equals(second.m_level)
				? Long.compare(second.m_lCount, first.m_lCount) : second.m_level.toInt() - first.m_level.toInt());
			strHTML.append("<table><tr><th>Level</th><th>Count</th><th>Category</th><th>Exception</th><th>Message</th>"
				+ "<th>First</th><th>Last</th><th>Files</th><th>Known Solution</th></tr>");
			for (Finding finding : sorted)
			{
				int iLevel = getLevelIndex(finding.m_level);
				strHTML.append("<tr>").append(cell(finding.m_level, iLevel <= LEVEL_WARN ? getLevelSeverity(iLevel) : Severity.NORMAL))
					.append("<td>").append(finding.m_lCount).append("</td><td>").append(escape(finding.m_strCategory))
					.append("</td><td>").append(escape(finding.m_strException)).append("</td><td>").append(escape(finding.m_strMessage))
					.append("</td><td>").append(finding.m_lFirst == -1 ? "" : df.format(new Date(finding.m_lFirst)))
					.append("</td><td>").append(finding.m_lLast == -1 ? "" : df.format(new Date(finding.m_lLast)))
					.append("</td><td>").append(escape(String.join(", ", finding.m_files)))
					.append("</td><td>").append(escape(finding.m_strSolution)).append("</td></tr>");
			}
		}
		strHTML.append("</table>");
		return writeReport(strTitle, strHTML, severity, strCaption, bOpen);
	}

	/**
	 * analyzeRules of the command line, named "cmd".
	 */
	public Report analyzeRules(TraceView traceView, boolean bSummarize, boolean bOpen)
	{
		return analyzeRules(traceView, "cmd", bSummarize ? "Trace Summary" : "Trace Analysis", bSummarize, bOpen);
	}

	/**
	 * CRITICAL with a fatal line or an out-of-memory error, MAJOR from MAJOR_ERRORS error lines
	 * on, MINOR with fewer, WARNING with warnings only, else NORMAL.
	 */
	static Severity getLogSeverity(long lFatal, long lError, long lWarn, boolean bOutOfMemory)
	{
		if (lFatal > 0 || bOutOfMemory)
		{
			return Severity.CRITICAL;
		}
		if (lError >= MAJOR_ERRORS)
		{
			return Severity.MAJOR;
		}
		if (lError > 0)
		{
			return Severity.MINOR;
		}
		return lWarn > 0 ? Severity.WARNING : Severity.NORMAL;
	}

	/**
	 * Colour of a level's count: fatal CRITICAL, error MINOR, warning WARNING.
	 */
	private static Severity getLevelSeverity(int iLevel)
	{
		return iLevel == 0 ? Severity.CRITICAL : (iLevel == 1 ? Severity.MINOR : Severity.WARNING);
	}

	/**
	 * Index into LEVELS: the first level the given one reaches, TRACE for anything lower.
	 */
	private static int getLevelIndex(Level level)
	{
		for (int i = 0; i < LEVELS.length - 1; i++)
		{
			if (level.isGreaterOrEqual(LEVELS[i]))
			{
				return i;
			}
		}
		return LEVELS.length - 1;
	}

	/**
	 * The rules of RULES_RESOURCE, read once: one a line, "<file regex or *>TAB<text regex>TAB<solution>",
	 * lines starting with # ignored.
	 */
	private static synchronized List<ExceptionRule> getRules()
	{
		if (s_rules != null)
		{
			return s_rules;
		}
		s_rules = new ArrayList<ExceptionRule>();
		try (InputStream is = Analyzer.class.getClassLoader().getResourceAsStream(RULES_RESOURCE))
		{
			if (is == null)
			{
				s_log.error("missing " + RULES_RESOURCE);
				return s_rules;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
			String strLine;
			while ((strLine = reader.readLine()) != null)
			{
				String[] fields = strLine.split("\t");
				if (strLine.startsWith("#") || fields.length < 3)
				{
					continue;
				}
				try
				{
					s_rules.add(new ExceptionRule(fields[0], fields[1], fields[2]));
				}
				catch (PatternSyntaxException e)
				{
					s_log.error(e, "ignoring rule " + strLine);
				}
			}
		}
		catch (IOException e)
		{
			s_log.error(e, "failed to read " + RULES_RESOURCE);
		}
		return s_rules;
	}

	/**
	 * The flow-trace records of each event (by message id) whose step is in steps or is step, in
	 * time order; a gap between two consecutive records longer than lDelay ms is a delay, except
	 * the time an event spends in step (from a record of step to the next), which is expected.
	 * The step of a record is the first ":"-separated part of its message that names one
	 * (letters and digits, any case), e.g. "id: opr-backend: EventReceiver: received" is
	 * EVENTRECEIVER. The severity follows getDelaySeverity.
	 */
	public Report detectMsgDelay(TraceView traceView, long lDelay, EnumSet<FlowTraceStep> steps, FlowTraceStep step, boolean bOpen)
	{
		SimpleDateFormat df = getDateFormat(traceView);
		short shFlowTrace = traceView.getNameIndex("FlowTrace");
		Map<String, List<TraceLine>> events = new LinkedHashMap<String, List<TraceLine>>();

		for (TraceLine line : traceView.getTraceLines())
		{
			if (line.getName() != shFlowTrace || line.getMsgID() == null || line.getDateStamp() == -1)
			{
				continue;
			}
			line.setStep(getFlowTraceStep(line.getMessage()));
			if (line.getStep() != null && (steps.contains(line.getStep()) || line.getStep() == step))
			{
				events.computeIfAbsent(line.getMsgID(), k -> new ArrayList<TraceLine>()).add(line);
			}
		}

		List<TraceLine[]> delays = new ArrayList<TraceLine[]>();
		long lMaxDelay = 0;
		for (List<TraceLine> lines : events.values())
		{
			lines.sort(Comparator.comparingLong(TraceLine::getDateStamp));
			for (int i = 1; i < lines.size(); i++)
			{
				long lGap = lines.get(i).getDateStamp() - lines.get(i - 1).getDateStamp();
				if (lGap > lDelay && lines.get(i - 1).getStep() != step)
				{
					delays.add(new TraceLine[] { lines.get(i - 1), lines.get(i) });
					lMaxDelay = Math.max(lMaxDelay, lGap);
				}
			}
		}
		delays.sort((first, second) -> Long.compare(second[1].getDateStamp() - second[0].getDateStamp(), first[1].getDateStamp() - first[0].getDateStamp()));

		Severity severity = getDelaySeverity(lMaxDelay, lDelay);
		StringBuilder strHTML = new StringBuilder(4096);
		strHTML.append("<h3>Event Delay over ").append(lDelay).append(" ms</h3>").append(printSeverity(severity));
		strHTML.append("<p>").append(events.size()).append(" events traced, ").append(delays.size()).append(" delays")
			.append(delays.isEmpty() ? "" : ", longest " + lMaxDelay + " ms").append("</p>");
		strHTML.append("<table><tr><th>Event</th><th>From Step</th><th>To Step</th><th>From</th><th>To</th><th>Delay (ms)</th></tr>");
		for (TraceLine[] delay : delays)
		{
			long lGap = delay[1].getDateStamp() - delay[0].getDateStamp();
			strHTML.append("<tr><td>").append(escape(delay[0].getMsgID())).append("</td><td>").append(delay[0].getStep())
				.append("</td><td>").append(delay[1].getStep()).append("</td><td>").append(df.format(new Date(delay[0].getDateStamp())))
				.append("</td><td>").append(df.format(new Date(delay[1].getDateStamp()))).append("</td>")
				.append(cell(lGap, getDelaySeverity(lGap, lDelay))).append("</tr>");
		}
		strHTML.append("</table>");
		return writeReport("EventDelay", strHTML, severity, "Event Delay", bOpen);
	}

	/**
	 * NORMAL when no delay passed the threshold; from 10 times the threshold CRITICAL, from 5
	 * times MAJOR, from twice MINOR, else WARNING.
	 */
	static Severity getDelaySeverity(long lMaxDelay, long lThreshold)
	{
		if (lMaxDelay <= lThreshold)
		{
			return Severity.NORMAL;
		}
		if (lMaxDelay >= 10 * lThreshold)
		{
			return Severity.CRITICAL;
		}
		if (lMaxDelay >= 5 * lThreshold)
		{
			return Severity.MAJOR;
		}
		return lMaxDelay >= 2 * lThreshold ? Severity.MINOR : Severity.WARNING;
	}

	private static FlowTraceStep getFlowTraceStep(String strMessage)
	{
		for (String strPart : strMessage.split(":"))
		{
			String strName = strPart.replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.ENGLISH);
			for (FlowTraceStep step : FlowTraceStep.values())
			{
				if (step.name().equals(strName))
				{
					return step;
				}
			}
		}
		return null;
	}

	/**
	 * The JVM statistics records whose free heap, and with bIncludePerm free perm (a PERM
	 * section, else NON-HEAP), falls below fHeap or fPerm percent of the maximum (see
	 * JVMGraph.getMemory). With bGraph the page shows the heap over time. The severity follows
	 * getMemorySeverity on the lowest free percentages.
	 */
	public Report analyzeJVMStats(TraceView traceView, String strName, float fHeap, float fPerm, boolean bOpen, boolean bIncludePerm, boolean bGraph)
	{
		SimpleDateFormat df = getDateFormat(traceView);
		List<TraceLine> lines = new ArrayList<TraceLine>(traceView.getTraceLines());
		StringBuilder strRows = new StringBuilder(4096);
		float fLowestHeap = -1;
		float fLowestPerm = -1;
		int iRecords = 0;
		int iLow = 0;

		lines.sort(Comparator.comparingLong(TraceLine::getDateStamp));
		for (TraceLine line : lines)
		{
			float[] heap = JVMGraph.getMemory(line.getMessage(), "HEAP");
			float[] perm = JVMGraph.getMemory(line.getMessage(), ".*PERM.*");
			if (perm == null)
			{
				perm = JVMGraph.getMemory(line.getMessage(), "NON-HEAP");
			}
			if (heap == null && perm == null)
			{
				continue;
			}
			iRecords++;
			float fHeapFree = heap == null ? -1 : heap[JVMGraph.FREE_PERCENT];
			float fPermFree = perm == null || !bIncludePerm ? -1 : perm[JVMGraph.FREE_PERCENT];
			fLowestHeap = lowest(fLowestHeap, fHeapFree);
			fLowestPerm = lowest(fLowestPerm, fPermFree);
			boolean bLowHeap = fHeapFree >= 0 && fHeapFree < fHeap;
			boolean bLowPerm = fPermFree >= 0 && fPermFree < fPerm;
			if (!bLowHeap && !bLowPerm)
			{
				continue;
			}
			iLow++;
			strRows.append("<tr><td>").append(line.getDateStamp() == -1 ? "" : df.format(new Date(line.getDateStamp()))).append("</td>")
				.append("<td>").append(heap == null ? "" : heap[JVMGraph.USED] + " / " + heap[JVMGraph.MAX]).append("</td>")
				.append(cell(fHeapFree < 0 ? "" : String.format(Locale.ENGLISH, "%.1f", fHeapFree), bLowHeap ? getMemorySeverity(fHeapFree, fHeap) : Severity.NORMAL));
			if (bIncludePerm)
			{
				strRows.append(cell(fPermFree < 0 ? "" : String.format(Locale.ENGLISH, "%.1f", fPermFree), bLowPerm ? getMemorySeverity(fPermFree, fPerm) : Severity.NORMAL));
			}
			strRows.append("</tr>");
		}

		Severity severity = getMemorySeverity(fLowestHeap, fHeap);
		if (bIncludePerm)
		{
			severity = max(severity, getMemorySeverity(fLowestPerm, fPerm));
		}
		StringBuilder strHTML = new StringBuilder(4096);
		strHTML.append("<h3>JVM Statistics - ").append(escape(strName)).append("</h3>").append(printSeverity(severity));
		strHTML.append("<p>").append(iRecords).append(" records, ").append(iLow).append(" with less than ").append(fHeap).append(" % heap");
		if (bIncludePerm)
		{
			strHTML.append(" or ").append(fPerm).append(" % perm");
		}
		strHTML.append(" free; lowest free heap ").append(fLowestHeap < 0 ? "unknown" : String.format(Locale.ENGLISH, "%.1f %%", fLowestHeap));
		if (bIncludePerm)
		{
			strHTML.append(", lowest free perm ").append(fLowestPerm < 0 ? "unknown" : String.format(Locale.ENGLISH, "%.1f %%", fLowestPerm));
		}
		strHTML.append("</p><table><tr><th>Time</th><th>Heap Used / Max (MB)</th><th>Heap Free %</th>")
			.append(bIncludePerm ? "<th>Perm Free %</th>" : "").append("</tr>").append(strRows).append("</table>");

		String strChart = bGraph ? JVMGraph.createChart(traceView, strName) : null;
		if (strChart != null)
		{
			strHTML.append("<img src='").append(strChart).append("'></img>");
		}
		Report report = writeReport("JVMStats - " + strName, strHTML, severity, strName, bOpen);
		if (strChart != null)
		{
			report.setGraphFilename(getReportDir() + strChart);
		}
		return report;
	}

	private static float lowest(float fLowest, float fValue)
	{
		return fValue < 0 ? fLowest : (fLowest < 0 ? fValue : Math.min(fLowest, fValue));
	}

	/**
	 * NORMAL when the lowest free percentage is unknown (negative) or not below the threshold,
	 * CRITICAL below half the threshold, else MAJOR.
	 */
	static Severity getMemorySeverity(float fLowestFree, float fThreshold)
	{
		if (fLowestFree < 0 || fLowestFree >= fThreshold)
		{
			return Severity.NORMAL;
		}
		return fLowestFree < fThreshold / 2 ? Severity.CRITICAL : Severity.MAJOR;
	}

	/**
	 * Thread dumps: a dump is the threads (records starting with '"') after a record that is not
	 * one (a banner or a dated log line) or of another file. Per dump, the possible deadlocks (a
	 * cycle of threads each waiting for a lock the next holds, or the dump's own "Found ...
	 * deadlock" report) and the waiting and blocked threads grouped by state, top frame and lock.
	 * With bLog each dump gets its own page, else all share one; there is always at least one
	 * report. The severity follows getThreadDumpSeverity.
	 */
	public List<Report> analyzeThreadDump(TraceView traceView, String strName, boolean bLog, boolean bOpen)
	{
		SimpleDateFormat df = getDateFormat(traceView);
		List<List<TraceLine>> dumps = new ArrayList<List<TraceLine>>();
		List<Long> times = new ArrayList<Long>();
		List<TraceLine> dump = null;

		for (TraceLine line : traceView.getTraceLines())
		{
			boolean bThread = line.getMessage().startsWith("\"");
			if (dump == null || (!dump.isEmpty() && (!bThread || line.getSource() != dump.get(dump.size() - 1).getSource())))
			{
				dump = new ArrayList<TraceLine>();
				dumps.add(dump);
				times.add(line.getDateStamp());
			}
			if (bThread)
			{
				dump.add(line);
			}
		}
		if (dumps.isEmpty())
		{
			dumps.add(new ArrayList<TraceLine>());
			times.add(-1L);
		}

		List<Report> reports = new ArrayList<Report>();
		StringBuilder strHTML = new StringBuilder(4096);
		Severity severity = Severity.NORMAL;
		for (int i = 0; i < dumps.size(); i++)
		{
			String strDump = (times.get(i) == -1 ? "" : df.format(new Date(times.get(i))))
				+ (dumps.get(i).isEmpty() ? "" : " " + traceView.getSourceName(dumps.get(i).get(0).getSource()));
			Severity dumpSeverity = printThreadDump(dumps.get(i), strDump.trim(), strHTML);
			severity = max(severity, dumpSeverity);
			if (bLog)
			{
				reports.add(writeReport("ThreadDump - " + strName + " - " + (i + 1), strHTML, dumpSeverity, (strName + " " + strDump).trim(), bOpen));
				strHTML = new StringBuilder(4096);
			}
		}
		if (!bLog)
		{
			reports.add(writeReport("ThreadDump - " + strName, strHTML, severity, strName, bOpen));
		}
		return reports;
	}

	/**
	 * Appends the section of one dump and returns its severity.
	 */
	private static Severity printThreadDump(List<TraceLine> lines, String strDump, StringBuilder strHTML)
	{
		Map<String, DumpThread> threads = new LinkedHashMap<String, DumpThread>();
		Map<String, String> lockOwners = new HashMap<String, String>();
		Map<String, Integer> states = new TreeMap<String, Integer>();
		boolean bReported = false;

		for (TraceLine line : lines)
		{
			String strMessage = line.getMessage();
			Matcher m = s_jvmDeadlock.matcher(strMessage);
			if (m.find())
			{
				bReported = true;
				strMessage = strMessage.substring(0, m.start());
			}
			DumpThread thread = new DumpThread(strMessage, line.getLevel());
			threads.put(thread.m_strId, thread);
			states.merge(thread.m_strState, 1, Integer::sum);
			for (String strLock : thread.m_held)
			{
				lockOwners.put(strLock, thread.m_strId);
			}
		}

		// follow each thread to the owner of the lock it waits for; coming back to a thread on the path is a cycle
		List<List<DumpThread>> deadlocks = new ArrayList<List<DumpThread>>();
		Set<Set<String>> found = new HashSet<Set<String>>();
		for (DumpThread thread : threads.values())
		{
			List<DumpThread> path = new ArrayList<DumpThread>();
			DumpThread current = thread;
			while (current != null && !path.contains(current))
			{
				path.add(current);
				String strOwner = current.m_strOwnerId != null ? current.m_strOwnerId : lockOwners.get(current.m_strWaitLock);
				current = strOwner == null ? null : threads.get(strOwner);
			}
			if (current != null)
			{
				List<DumpThread> cycle = path.subList(path.indexOf(current), path.size());
				Set<String> ids = new HashSet<String>();
				cycle.forEach(member -> ids.add(member.m_strId));
				if (found.add(ids))
				{
					deadlocks.add(cycle);
				}
			}
		}

		int iBlocked = states.containsKey("BLOCKED") ? states.get("BLOCKED") : 0;
		Severity severity = getThreadDumpSeverity(bReported || !deadlocks.isEmpty(), iBlocked);
		strHTML.append("<h3>Thread Dump ").append(escape(strDump)).append("</h3>").append(printSeverity(severity));
		strHTML.append("<p>").append(threads.size()).append(" threads");
		for (Map.Entry<String, Integer> state : states.entrySet())
		{
			strHTML.append(", ").append(state.getValue()).append(' ').append(state.getKey());
		}
		strHTML.append("</p>");

		if (bReported)
		{
			strHTML.append("<p>The dump reports a Java-level deadlock.</p>");
		}
		if (!deadlocks.isEmpty())
		{
			strHTML.append("<table><tr><th>Possible Deadlock</th></tr>");
			for (List<DumpThread> cycle : deadlocks)
			{
				strHTML.append("<tr><td style='background: ").append(getColor(Severity.CRITICAL)).append("'>");
				for (int i = 0; i < cycle.size(); i++)
				{
					DumpThread next = cycle.get((i + 1) % cycle.size());
					strHTML.append(escape("\"" + cycle.get(i).m_strName + "\" waits for " + (cycle.get(i).m_strWaitLock == null ? "a lock" : cycle.get(i).m_strWaitLock)
						+ " held by \"" + next.m_strName + "\"")).append("<br>");
				}
				strHTML.append("</td></tr>");
			}
			strHTML.append("</table>");
		}

		Map<String, List<DumpThread>> groups = new TreeMap<String, List<DumpThread>>();
		for (DumpThread thread : threads.values())
		{
			if (thread.m_strState.contains("WAITING") || thread.m_strState.equals("BLOCKED"))
			{
				groups.computeIfAbsent(thread.m_strState + "|" + thread.m_strFrame + "|" + thread.m_strWaitLock, k -> new ArrayList<DumpThread>()).add(thread);
			}
		}
		strHTML.append("<table><tr><th>State</th><th>Threads</th><th>Waiting In</th><th>Lock</th><th>Lock Held By</th><th>Thread Names</th></tr>");
		for (List<DumpThread> group : groups.values())
		{
			DumpThread first = group.get(0);
			String strOwner = first.m_strOwnerId != null ? first.m_strOwnerId : lockOwners.get(first.m_strWaitLock);
			StringBuilder strNames = new StringBuilder();
			for (int i = 0; i < group.size() && i < 5; i++)
			{
				strNames.append(i == 0 ? "" : ", ").append(group.get(i).m_strName);
			}
			strHTML.append("<tr>").append(cell(first.m_strState, first.m_strState.equals("BLOCKED") ? Severity.MINOR : Severity.NORMAL))
				.append("<td>").append(group.size()).append("</td><td>").append(escape(first.m_strFrame)).append("</td><td>")
				.append(escape(first.m_strWaitLock == null ? "" : first.m_strWaitLock)).append("</td><td>")
				.append(escape(strOwner == null || !threads.containsKey(strOwner) ? "" : threads.get(strOwner).m_strName)).append("</td><td>")
				.append(escape(strNames.toString() + (group.size() > 5 ? ", ..." : ""))).append("</td></tr>");
		}
		strHTML.append("</table>");
		return severity;
	}

	/**
	 * CRITICAL with a deadlock, MAJOR from 10 blocked threads, MINOR from 3, WARNING from 1,
	 * else NORMAL.
	 */
	static Severity getThreadDumpSeverity(boolean bDeadlock, int iBlocked)
	{
		if (bDeadlock)
		{
			return Severity.CRITICAL;
		}
		if (iBlocked >= 10)
		{
			return Severity.MAJOR;
		}
		if (iBlocked >= 3)
		{
			return Severity.MINOR;
		}
		return iBlocked > 0 ? Severity.WARNING : Severity.NORMAL;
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
		return writeTitledReport(strTitle, strHTML, severity, strCaption, bOpen);
	}

	/**
	 * Writes the body, headed by the title and sanitized, as the page strTitle.
	 */
	private Report writeTitledReport(String strTitle, StringBuilder strHTML, Severity severity, String strCaption, boolean bOpen)
	{
		return writeReport(strTitle, new StringBuilder("<h3>" + StringEscapeUtils.escapeHtml4(strTitle) + "</h3>").append(strHTML), severity, strCaption, bOpen);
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
		return writeTitledReport("OS Statistics", strHTML, getSeverity(lHighestAverage, new long[] {70, 80, 90, 95}), "OS Statistics", bOpen);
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
		return writeTitledReport("HAC and Process Changes", strHTML, getSeverity(getHighest(counts, 1), new long[] {0, 2, 5, 10}), "HAC", bOpen);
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
		return writeTitledReport("Topology Sync", strHTML, getSeverity(getHighest(counts, 2), new long[] {0, 5, 20, 100}), "Topology Sync", bOpen);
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
		Report report = writeTitledReport("UCMDB API Calls", strHTML, severity, "UCMDB API", bOpen);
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
		Report report = writeTitledReport("Bus Peers", strHTML, severity, "Bus", bOpen);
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
		return writeTitledReport(strTitle, strHTML, getSeverity(lHighest, iLimit), strCaption, bOpen);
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

	/**
	 * The report of an event statistics file: lines "name: value" (or "name=value") before the
	 * first section are general figures; a line "[Section]" starts a section whose lines
	 * "name: count" are shown sorted by count with their share of the section's total. Empty lines
	 * and lines starting with # are skipped. Returns the page's path.
	 */
	public String analyzeEventStatistics(String strFile, boolean bOpen)
	{
		List<String> lines = Util.readInFile(strFile, null);
		Map<String, Map<String, Long>> sections = new LinkedHashMap<String, Map<String, Long>>();
		Map<String, Long> section = null;
		StringBuilder strHTML = new StringBuilder(4096);

		strHTML.append("<h3>Event Statistics - ").append(escape(new File(strFile).getName())).append("</h3>");
		if (lines == null)
		{
			strHTML.append("<p>Could not read ").append(escape(strFile)).append("</p>");
			lines = new ArrayList<String>();
		}
		strHTML.append("<table>");
		for (String strLine : lines)
		{
			String strTrim = strLine.trim();
			Matcher m = s_statCount.matcher(strTrim);
			if (strTrim.isEmpty() || strTrim.startsWith("#"))
			{
				continue;
			}
			if (strTrim.startsWith("[") && strTrim.endsWith("]"))
			{
				section = new LinkedHashMap<String, Long>();
				sections.put(strTrim.substring(1, strTrim.length() - 1).trim(), section);
			}
			else if (section != null && m.matches())
			{
				section.merge(m.group(1).trim(), Long.parseLong(m.group(2)), Long::sum);
			}
			else if (section == null)
			{
				String[] fields = strTrim.split("\\s*[:=]\\s*", 2);
				strHTML.append("<tr><td>").append(escape(fields[0])).append("</td><td>").append(fields.length > 1 ? escape(fields[1]) : "").append("</td></tr>");
			}
		}
		strHTML.append("</table>");

		for (Map.Entry<String, Map<String, Long>> entry : sections.entrySet())
		{
			List<Map.Entry<String, Long>> counts = new ArrayList<Map.Entry<String, Long>>(entry.getValue().entrySet());
			counts.sort((first, second) -> Long.compare(second.getValue(), first.getValue()));
			long lTotal = counts.stream().mapToLong(Map.Entry::getValue).sum();
			strHTML.append("<h3>").append(escape(entry.getKey())).append("</h3><table><tr><th>").append(escape(entry.getKey()))
				.append("</th><th>Events</th><th>%</th></tr>");
			for (Map.Entry<String, Long> count : counts)
			{
				strHTML.append("<tr><td>").append(escape(count.getKey())).append("</td><td>").append(count.getValue()).append("</td><td>")
					.append(String.format(Locale.ENGLISH, "%.1f", lTotal == 0 ? 0.0 : 100.0 * count.getValue() / lTotal)).append("</td></tr>");
			}
			strHTML.append("<tr><td>Total</td><td>").append(lTotal).append("</td><td></td></tr></table>");
		}
		return writeReport("EventStatistics - " + new File(strFile).getName(), strHTML, Severity.NORMAL, "Event Statistics", bOpen).getHTML();
	}

	private static String escape(String strText)
	{
		return StringEscapeUtils.escapeHtml4(strText);
	}

	/**
	 * A table cell, coloured when the severity is above NORMAL.
	 */
	private static String cell(Object value, Severity severity)
	{
		String strStyle = severity == Severity.NORMAL ? "" : " style='background: " + getColor(severity) + "'";
		return "<td" + strStyle + ">" + escape(String.valueOf(value)) + "</td>";
	}

	private static Severity max(Severity first, Severity second)
	{
		return second.ordinal() > first.ordinal() ? second : first;
	}

	private static String printSeverity(Severity severity)
	{
		return "<p>Severity: <span style='background: " + getColor(severity) + "'>" + severity + "</span></p>";
	}

	private static SimpleDateFormat getDateFormat(TraceView traceView)
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
		if (traceView.getDisplayTZ() != null)
		{
			df.setTimeZone(traceView.getDisplayTZ());
		}
		return df;
	}

	/**
	 * Ends and sanitizes the body, writes it as page strTitle and returns the report on it.
	 */
	private Report writeReport(String strTitle, StringBuilder strHTML, Severity severity, String strCaption, boolean bOpen)
	{
		strHTML.append(printHTMLEnd());
		return new Report(writeToFileAndOpen(strTitle, new StringBuilder(sanitizeString(strHTML.toString())), bOpen), severity, strCaption);
	}

	/**
	 * Lines of analyzeRules that share level, category, exception and first message line.
	 */
	private static class Finding
	{
		private final Level m_level;
		private final String m_strCategory;
		private final String m_strException;
		private final String m_strMessage;
		private final Set<String> m_files = new TreeSet<String>();
		private String m_strSolution = "";
		private long m_lCount = 0;
		private long m_lFirst = -1;
		private long m_lLast = -1;

		Finding(Level level, String strCategory, String strException, String strMessage)
		{
			m_level = level;
			m_strCategory = strCategory;
			m_strException = strException;
			m_strMessage = strMessage;
		}

		void add(long lDate, String strFile)
		{
			m_lCount++;
			m_files.add(strFile);
			if (lDate != -1)
			{
				m_lFirst = m_lFirst == -1 ? lDate : Math.min(m_lFirst, lDate);
				m_lLast = Math.max(m_lLast, lDate);
			}
		}
	}

	/**
	 * One thread of a dump: name and id from the header ("name" #id or "name" Id=id); the state
	 * from the java.lang.Thread.State line, else the word after the id, else the level (ERROR
	 * BLOCKED, WARN WAITING); the lock it waits for, the owner the header names, the locks it
	 * holds and its top frame.
	 */
	private static class DumpThread
	{
		private final String m_strName;
		private final String m_strId;
		private final String m_strState;
		private final String m_strWaitLock;
		private final String m_strOwnerId;
		private final String m_strFrame;
		private final List<String> m_held = new ArrayList<String>();

		DumpThread(String strMessage, Level level)
		{
			String strHeader = strMessage.split("\\r?\\n", 2)[0];
			Matcher m = s_threadHeader.matcher(strHeader);
			boolean bHeader = m.find();
			m_strName = bHeader ? m.group(1) : strHeader;
			m_strId = bHeader ? m.group(2) : strHeader;

			m = s_threadState.matcher(strMessage);
			String strState = m.find() ? m.group(1) : null;
			m = s_headerState.matcher(strHeader);
			if (strState == null && m.find() && STATES.contains(m.group(1)))
			{
				strState = m.group(1);
			}
			if (strState == null)
			{
				strState = level.isGreaterOrEqual(Level.ERROR) ? "BLOCKED" : (level.isGreaterOrEqual(Level.WARN) ? "WAITING" : "RUNNABLE");
			}
			m_strState = strState;

			m = s_waitLock.matcher(strMessage);
			String strLock = m.find() ? firstGroup(m) : null;
			m = s_headerLock.matcher(strHeader);
			if (strLock == null && m.find())
			{
				strLock = m.group(1);
			}
			m_strWaitLock = strLock;
			m = s_ownedBy.matcher(strHeader);
			m_strOwnerId = m.find() ? m.group(1) : null;
			m = s_heldLock.matcher(strMessage);
			while (m.find())
			{
				m_held.add(firstGroup(m));
			}
			m = s_frame.matcher(strMessage);
			m_strFrame = m.find() ? m.group(1) : "";
		}

		private static String firstGroup(Matcher m)
		{
			for (int i = 1; i <= m.groupCount(); i++)
			{
				if (m.group(i) != null)
				{
					return m.group(i);
				}
			}
			return m.group();
		}
	}
}
