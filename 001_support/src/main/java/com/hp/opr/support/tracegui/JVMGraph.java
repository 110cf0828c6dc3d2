package com.hp.opr.support.tracegui;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Graphs the JVM statistics HEAP lines over time.
 */
public final class JVMGraph
{
	/**
	 * Indexes into the values of getMemory.
	 */
	static final int USED = 0;
	static final int COMMITTED = 1;
	static final int MAX = 2;
	static final int FREE = 3;
	static final int FREE_PERCENT = 4;

	// a section "NAME - [KEY: value unit, ...]" of a JVM statistics message
	private static final Pattern s_section = Pattern.compile("([A-Z][A-Z -]*?) - \\[([^\\]]*)\\]");
	private static final Pattern s_value = Pattern.compile("(\\w+):\\s*([\\d.]+)\\s*([KMGT]?B)?");

	private JVMGraph()
	{
	}

	/**
	 * One page with the heap used, committed and maximum over time, or a note that the view has no
	 * HEAP statistics. The severity is NORMAL; analyzeJVMStats of Analyzer rates the values.
	 */
	public static Report analyzeJVMStats(TraceView traceView, String strLabel, boolean bOpen)
	{
		StringBuilder strHTMLPage = new StringBuilder(1024);
		String strFilename = createChart(traceView, strLabel);

		strHTMLPage.append("<h3>JVM Heap - " + StringEscapeUtils.escapeHtml4(strLabel) + "</h3>");
		if (strFilename == null)
			strHTMLPage.append("<p>No HEAP statistics found</p>");
		else
			strHTMLPage.append("<img src='" + strFilename + "'></img>");
		strHTMLPage.append(Analyzer.printHTMLEnd());

		Report report = new Report(Analyzer.writeToFileAndOpen("JVMGraph - " + strLabel, strHTMLPage, bOpen), Analyzer.Severity.NORMAL, strLabel);
		if (strFilename != null)
			report.setGraphFilename(Analyzer.getReportDir() + strFilename);
		return report;
	}

	/**
	 * Draws the heap used, committed and maximum (MB) of the dated lines into JVMChart-<label>;
	 * returns the chart's file name, or null when no line has a HEAP section.
	 */
	static String createChart(TraceView traceView, String strLabel)
	{
		Graph graph = new Graph();
		int iUsed = graph.addSeries("Heap used (MB)");
		int iCommitted = graph.addSeries("Heap committed (MB)");
		int iMax = graph.addSeries("Heap max (MB)");
		boolean bPoints = false;

		List<TraceLine> lines = traceView.getTraceLines();
		for (TraceLine line : lines)
		{
			float[] heap = getMemory(line.getMessage(), "HEAP");
			if (heap == null || line.getDateStamp() == -1)
				continue;
			bPoints = true;
			if (heap[USED] >= 0)
				graph.addPoint(iUsed, line.getDateStamp(), (long) heap[USED]);
			if (heap[COMMITTED] >= 0)
				graph.addPoint(iCommitted, line.getDateStamp(), (long) heap[COMMITTED]);
			if (heap[MAX] >= 0)
				graph.addPoint(iMax, line.getDateStamp(), (long) heap[MAX]);
		}
		if (!bPoints)
			return null;
		return graph.createChart("Date", "MB", "JVM Heap - " + strLabel, "JVMChart-" + strLabel);
	}

	/**
	 * The memory of the first section whose name matches strSectionRegEx in a JVM statistics
	 * message, e.g. "HEAP - [USED: 512.0 MB, COMMITTED: 1024.0 MB, MAX: 2048.0 MB, FREE: 1536.0 MB]":
	 * used, committed, maximum and free MB and the free percentage of the maximum (FREE, else
	 * MAX - USED); -1 where not given (e.g. "N/A"). Null when no section matches.
	 */
	static float[] getMemory(String strMessage, String strSectionRegEx)
	{
		Matcher m = s_section.matcher(strMessage);
		while (m.find())
		{
			if (!m.group(1).trim().matches(strSectionRegEx))
				continue;
			float[] values = new float[] { -1, -1, -1, -1, -1 };
			Matcher mValue = s_value.matcher(m.group(2));
			while (mValue.find())
			{
				int iIndex = -1;
				switch (mValue.group(1).toUpperCase(Locale.ENGLISH))
				{
					case "USED":
						iIndex = USED;
						break;
					case "COMMITTED":
						iIndex = COMMITTED;
						break;
					case "MAX":
						iIndex = MAX;
						break;
					case "FREE":
						iIndex = FREE;
						break;
					default:
						break;
				}
				if (iIndex >= 0)
					values[iIndex] = toMB(Float.parseFloat(mValue.group(2)), mValue.group(3));
			}
			if (values[FREE] < 0 && values[MAX] > 0 && values[USED] >= 0)
				values[FREE] = values[MAX] - values[USED];
			if (values[FREE] >= 0 && values[MAX] > 0)
				values[FREE_PERCENT] = values[FREE] * 100 / values[MAX];
			return values;
		}
		return null;
	}

	private static float toMB(float fValue, String strUnit)
	{
		if (strUnit == null || strUnit.equals("MB"))
			return fValue;
		switch (strUnit)
		{
			case "B":
				return fValue / (1024 * 1024);
			case "KB":
				return fValue / 1024;
			case "GB":
				return fValue * 1024;
			default:
				return fValue * 1024 * 1024;
		}
	}
}
