/*
 * Counts the FlowTrace lines whose whole message matches the event-received pattern, and
 * optionally the automation-changed pattern. It charts those counts per interval and writes an
 * HTML summary report with a severity. analyzeEventStats walks the trace lines once and keeps two
 * running buckets. One is lInterval milliseconds wide and feeds the graph points and the interval
 * highest and lowest. The other is about one second wide and feeds the per-second highest and
 * lowest, which set the severity. After the loop it flushes both open buckets, builds the chart
 * and the summary list, and has Analyzer write the page and wrap it in a Report.
 */
package com.hp.opr.support.tracegui;

import com.hp.opr.util.api.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class EventGraph
{
	private static Logger s_log = Logger.get(EventGraph.class);
	
	private EventGraph()
	{
	}

	/**
	 * Thresholds are compared with a strict greater-than against the highest per-second count, so
	 * a peak of exactly 700 gives MINOR, not MAJOR, and 100 or less stays NORMAL.
	 */
	private static final int WARNING = 100;
	private static final int MINOR = 500;
	private static final int MAJOR = 700;
	private static final int CRITICAL = 1000;

	/**
	 * lInterval is the graph bucket width in milliseconds; the summary divides the total span by
	 * it, so it must not be zero when matches exist.
	 */
	public static Report analyzeEventStats(TraceView traceView, String strLabel, long lInterval, boolean bIncludeEventUpdates, boolean bOpen)
	{
		List<TraceLine>		lines = traceView.getTraceLines();
		StringBuilder		strHTMLPage = new StringBuilder(1024);
		Analyzer.Severity	severity = Analyzer.Severity.NORMAL;
		// Lines carry their category as a short index, so matching compares this index rather than
		// the name string.
		short				shIdx = traceView.getNameIndex("FlowTrace");
		Graph				graph = new Graph();
		// Used only in labels; integer division turns 60000 into 60 and any interval under 1000 ms
		// into 0.
		long				lIntervalInSeconds = lInterval / 1000;
	
		// process events
		long	lStartTime = -1;
		// Matches in the current graph bucket, which began at lStartTime.
		long	lCount = 0;	
		long	lTotalCount = 0;
		long	lTotalTime = 0;	
		long	lSecondCountStartTime = 0;
		long	lSecondCount = 0;
		long	lHighestRate = 0;
		long	lHighestRateTime = 0;
		long	lHighestIntervalRate = 0;
		long	lHighestIntervalRateTime = 0;
		// The lowest values start at 0, and 0 also means "not set yet", so a closed bucket holding
		// 0 never stays lowest; the next closed bucket replaces it.
		long	lLowestRate = 0;
		long	lLowestRateTime = 0;
		long	lLowestIntervalRate = 0;
		long	lLowestIntervalRateTime = 0;
		// matches() must cover the whole message, hence the leading and trailing .*; DOTALL lets
		// .* span multi-line messages.
		String	strRegEx = ".*opr-backend: EventReceiver: EventReceiver: received event .* title:.*";
		String	strRegExUp = ".*opr-backend: EventAutomation: Automation \\[Changed Event\\]. Changed Properties:.*";
		Pattern	p = java.util.regex.Pattern.compile(strRegEx, Pattern.DOTALL|Pattern.UNICODE_CASE);
		Pattern pUp = java.util.regex.Pattern.compile(strRegExUp, Pattern.DOTALL|Pattern.UNICODE_CASE);
		String	strUnit = "events";
		String	strUnitUCs = "Events";
		String	strUnitUC = "Event";
		String  strPrefix = "OmiEventGraph";

		// Only labels and the report file prefix change; the counting logic is the same.
		if(bIncludeEventUpdates)
		{
			strUnit = strUnit + " + updates";
			strUnitUCs = strUnitUCs + " + Updates";
			strUnitUC = strUnitUC + " + Update";
			strPrefix = "OmiEventUpdateGraph";
		}
		
		int iIndex = graph.addSeries("# of " + strUnitUCs + " per " + lIntervalInSeconds + " seconds");
		s_log.debug("Starting events graph");

		if(lines.size() > 0)
		{
			// timestamp of first trace
			lStartTime = lines.get(0).getDateStamp();
			// This is the span between the first and last line's timestamps; the summary section
			// is built only when it is positive.
			lTotalTime = lines.get(lines.size()-1).getDateStamp() - lines.get(0).getDateStamp();
			lSecondCountStartTime = lStartTime;
		}

		for (TraceLine line : lines)
		{
			// Only lines in the FlowTrace category are tested against the patterns.
			if (line.getName() == shIdx)
			{
				String strMsg = line.getMessage();
				try
				{
					boolean		bMatches = false;
					Matcher		m = p.matcher(strMsg);
			
					if(m.matches())
					{
						bMatches = true;
					}
					else
					{
						if(bIncludeEventUpdates)
						{
							m = pUp.matcher(strMsg);
			
							if(m.matches())
							{
								bMatches = true;
							}
						}
					}

					if(bMatches)
					{
						// The following check closes a bucket only when a match falls past
						// lStartTime + lInterval. Gaps without matches therefore produce no
						// points, and the new bucket starts at that match's own stamp. Example:
						// with interval 60000 and start 0, a match at 61000 emits point (0, count)
						// and starts the next bucket at 61000.
						lTotalCount++;

						// count for graph
						if(line.getDateStamp() > (lStartTime + lInterval))
						{
							// move to next graph point 
							graph.addPoint(iIndex, lStartTime, lCount);

							// track highest and lowest for graph
							if(lCount > lHighestIntervalRate)
							{
								lHighestIntervalRate = lCount;
								lHighestIntervalRateTime = lStartTime;
							}

							if((lCount < lLowestIntervalRate) || (lLowestIntervalRate == 0))
							{
								lLowestIntervalRate = lCount;
								lLowestIntervalRateTime = lStartTime;
							}

							lCount = 0;
							// Starting from the match's stamp rather than lStartTime + lInterval
							// makes bucket edges drift with the data.
							lStartTime = line.getDateStamp();
						}

						// count for highest and lowest
						if((line.getDateStamp() - lSecondCountStartTime) > 1000)
						{
							// track highest and lowest per second
							if(lSecondCount > lHighestRate)
							{
								// The second window closes when a match comes more than 1000 ms
								// after the window start. For example, with the start at 5000, a
								// match at 6001 closes it and one at 6000 does not.
								lHighestRate = lSecondCount;
								lHighestRateTime = lSecondCountStartTime;
							}

							if((lSecondCount < lLowestRate) || (lLowestRate == 0))
							{
								lLowestRate = lSecondCount;
								lLowestRateTime = lSecondCountStartTime;
							}

							// The closing match opens the new window, and the increments below
							// count it there.
							lSecondCountStartTime = line.getDateStamp();
							lSecondCount = 0;
						}

						lSecondCount++;
						lCount++;
					}
				}
				catch(PatternSyntaxException e)
				{
					s_log.error(e, "Illegal Expression " + strRegEx);
				}
			}
		}

		// the last interval and the last second end with the lines
		if(lTotalCount > 0)
		{
			// Flushes the still-open bucket and second, which the loop only closes when a later
			// match arrives; with no matches nothing is plotted.
			graph.addPoint(iIndex, lStartTime, lCount);
			if(lCount > lHighestIntervalRate)
			{
				lHighestIntervalRate = lCount;
				lHighestIntervalRateTime = lStartTime;
			}
			if((lCount < lLowestIntervalRate) || (lLowestIntervalRate == 0))
			{
				lLowestIntervalRate = lCount;
				lLowestIntervalRateTime = lStartTime;
			}
			if(lSecondCount > lHighestRate)
			{
				lHighestRate = lSecondCount;
				lHighestRateTime = lSecondCountStartTime;
			}
			if((lSecondCount < lLowestRate) || (lLowestRate == 0))
			{
				lLowestRate = lSecondCount;
				lLowestRateTime = lSecondCountStartTime;
			}
		}

		// if highest rate is greater than x then alert
		if(lHighestRate > CRITICAL)
			severity = Analyzer.Severity.CRITICAL;
		else if(lHighestRate > MAJOR)
			severity = Analyzer.Severity.MAJOR;
		else if(lHighestRate > MINOR)
			severity = Analyzer.Severity.MINOR;
		else if(lHighestRate > WARNING) 
			severity = Analyzer.Severity.WARNING;

		// create the graph
		String strFilename = graph.createChart("Date", strUnitUCs, strUnitUC + " Rate", "EventChart-" + strLabel);

		// The heading is written whenever there are lines, even if no matches were found.
		if(lines.size() > 0)
			strHTMLPage.append("<h3>" + strUnitUCs + " per " + lIntervalInSeconds + " seconds from " + lines.get(0).getDate(traceView.getDisplayTZ()) + " to " + lines.get(lines.size()-1).getDate(traceView.getDisplayTZ()) + "</h3>");
	
		if((lines.size() > 0) && (lTotalTime > 0) && (lTotalCount > 0))
		{
			SimpleDateFormat	df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
			// Integer division is clamped to at least 1 so the averages never divide by zero.
			// Example: a span of 150000 ms with interval 60000 gives 2, so 250 matches average 125
			// per interval.
			long 				lTotalInterval = lTotalTime / lInterval;
			long 				lTotalSeconds = lTotalTime / 1000;
		
			// avoid div by 0
			if(lTotalInterval < 1)
				lTotalInterval = 1;
			
			if(lTotalSeconds < 1)
				lTotalSeconds = 1;
			
			// Without a display zone the formatter keeps the JVM default time zone.
			if(traceView.getDisplayTZ() != null)
				df.setTimeZone(traceView.getDisplayTZ());
			
			strHTMLPage.append("<ul style=\"list-style-type:none;\">");
			// The minutes value is truncated, so a span under 60000 ms reads as 0 minutes.
			strHTMLPage.append("<li>" + lTotalCount + " total " + strUnit + " received in " + (lTotalTime/60000) + " minutes</li>");
			strHTMLPage.append("</ul><ul style=\"list-style-type:none;\">");
			strHTMLPage.append("<li>Graph Highest " + strUnitUCs + " Rate: " + lHighestIntervalRate + " " + strUnit + "/per " + lIntervalInSeconds + " seconds at " + df.format(new Date(lHighestIntervalRateTime)) + "</li>");
			strHTMLPage.append("<li>Graph Lowest " + strUnitUCs + " Rate: " + lLowestIntervalRate + " " + strUnit + "/per " + lIntervalInSeconds + " seconds at " + df.format(new Date(lLowestIntervalRateTime)) + "</li>");
			strHTMLPage.append("<li>Graph Average " + strUnitUCs + " Rate: " + ( lTotalCount / lTotalInterval ) + " " + strUnit + "/per " + lIntervalInSeconds + " seconds" +	"</li>");
			strHTMLPage.append("</ul><ul style=\"list-style-type:none;\">");	
			strHTMLPage.append("<li>Overall Highest " + strUnitUCs + " Rate: " + lHighestRate + " " + strUnit + "/second at " + df.format(new Date(lHighestRateTime)) + "</li>");
			strHTMLPage.append("<li>Overall Lowest " + strUnitUCs + " Rate: " + lLowestRate + " " + strUnit + "/second at " + df.format(new Date(lLowestRateTime)) + "</li>");
			strHTMLPage.append("<li>Overall Average " + strUnitUCs + " Rate: " + ( lTotalCount / lTotalSeconds) + " " + strUnit + "/second</li>");
			strHTMLPage.append("</ul>");
			strHTMLPage.append("<img src='" + strFilename + "'></img>");
		}
		
		strHTMLPage.append(Analyzer.printHTMLEnd());
		// The severity comes only from the per-second peak, not the interval peak.
		Report report = new Report(Analyzer.writeToFileAndOpen(strPrefix + " - " + strLabel, strHTMLPage, bOpen), severity, strUnitUC + " Flow");
		// createChart returns a name relative to the report directory, so the directory is
		// prefixed for the stored path.
		report.setGraphFilename(Analyzer.getReportDir() + strFilename);
		return(report);
	}
}
