package com.hp.opr.support.tracegui;

import java.util.Date;
import java.util.EnumSet;
import java.util.List;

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

	public Analyzer()
	{
	}

	public static String getReportDir()
	{
		throw new UnsupportedOperationException("pending");
	}

	public static String getColor(Severity severity)
	{
		throw new UnsupportedOperationException("pending");
	}

	public static String printHTMLEnd()
	{
		throw new UnsupportedOperationException("pending");
	}

	public static String writeToFileAndOpen(String strTitle, StringBuilder strHTMLBody, boolean bOpen)
	{
		throw new UnsupportedOperationException("pending");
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

	public String sanitizeString(String strText)
	{
		throw new UnsupportedOperationException("pending");
	}

	public String generateIndexHTML(String strType, Date date, List<Report> reports, TraceFilter filter, String strCaption, boolean bOpen)
	{
		throw new UnsupportedOperationException("pending");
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
