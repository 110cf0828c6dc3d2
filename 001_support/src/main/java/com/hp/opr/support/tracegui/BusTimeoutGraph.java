/*
 * Scans the lines of a trace view for connection timeout messages and turns them into a chart and
 * a short HTML summary with a severity. analyzeBusTimeouts matches each message against one
 * pattern and takes the first captured group as the remote address. It keeps an hourly total plus
 * a count per address, and each address gets its own chart series the first time it appears. When
 * a match falls more than an hour after the current bucket's start, the counts are plotted at that
 * line's time and reset. The highest count of matches within one second sets the severity, and the
 * chart file is attached to the returned Report.
 */
package com.hp.opr.support.tracegui;

import com.hp.opr.util.api.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * This is here to generate bus queue timeout information from the trace messages
 * Used in the generation of the trace graph 
 *
 */
public final class BusTimeoutGraph
{
    private static Logger s_log = Logger.get( EventGraph.class );
    /**
     * Thresholds for the highest number of timeouts counted in one second. Each test is a strict
     * greater-than, so 100 per second is still NORMAL and 101 is WARNING.
     */
    private static final int WARNING = 100;
    private static final int MINOR = 500;
    private static final int MAJOR = 700;
    private static final int CRITICAL = 1000;
    
   /**
    * Private so the class is never instantiated; all the work is in the static method.
    */
   private BusTimeoutGraph()
   {

   }
   /**
    * Filter on timeouts - return the analysis as HTML 
    */
   public static Report analyzeBusTimeouts( TraceView traceView, String strLabel, boolean bOpen )
   {
       List<TraceLine> lines = traceView.getTraceLines();
       StringBuffer strHTMLPage = new StringBuffer( 1024 );
       Analyzer.Severity severity = Analyzer.Severity.NORMAL;
       Graph graph = new Graph();
       // One hour in milliseconds, 60 * 60 * 1000 = 3,600,000. Both the chart buckets and the
       // reported rates use this interval.
       long lInterval = 60 * 60 * 1000L;
       // Start of the current hour bucket. It stays -1 only when there are no lines, and then no
       // match can occur.
       long lStartTime = -1;
       long lCount = 0;
       long lTotalCount = 0;
       long lTotalTime = 0;
       // The per-second window starts at 0, so the first match always opens a fresh window.
       long lSecondCountStartTime = 0;
       long lSecondCount = 0;
       long lHighestRate = 0;
       long lHighestIntervalRate = 0;
       long lHighestIntervalRateTime = 0;
       long lLowestRate = 0;
       long lLowestIntervalRate = 0;
       long lLowestIntervalRateTime = 0;
       // Group 1 captures the address between the slash and the colon. The pattern begins and ends
       // with .* because matches() requires the whole message to match.
       String strTimeOutRegEx =
          ".*Did not receive data from /(.*?):(.*?) .*CONNECTION_TIMEDOUT.*";
       // timeoutMap holds per-address counts for the current bucket and is zeroed, not cleared, at
       // each boundary. ipMap maps each address to its chart series index and keeps every address
       // seen.
       Map<String,Integer> timeoutMap = new HashMap<String,Integer>();
       Map<String,Integer> ipMap = new HashMap<String,Integer>();
       Pattern p = Pattern.compile( strTimeOutRegEx, Pattern.UNICODE_CASE );
       String strUnit = "Client Timeouts";
       // Series for the overall hourly count, added before any address series.
       int iIndex = graph.addSeries("# of client timeouts per hour");
       
       s_log.debug( "Starting bus graph" );
       
       // Start and span come from the first and last lines whether or not they match. If the last
       // line is not later than the first, lTotalTime is not positive and the summary below is
       // skipped.
       if ( lines.size( ) > 0 )
       {
          lStartTime = lines.get( 0 ).getDateStamp( );
          lTotalTime =
             lines.get( lines.size( ) - 1 ).getDateStamp( )
                - lines.get( 0 ).getDateStamp( );
       }

       for ( TraceLine line : lines )
       {
          String strMsg = line.getMessage( );
          try
          {
             Matcher m = p.matcher( strMsg );
             if ( m.matches( ) )
             {
                String strIP = m.group( 1 );
                int iIPCount = 0;
                int iIPIndex = 0;
                lTotalCount++;
                // An address gets its own series on its first match and keeps that index for the
                // rest of the run.
                if( ipMap.containsKey( strIP ) )
                {
                    iIPIndex = ipMap.get( strIP );
                }
                else
                {
                    iIPIndex = graph.addSeries( strIP );
                    ipMap.put( strIP, iIPIndex );
                }
                if( timeoutMap.containsKey( strIP ) )
                {
                   iIPCount = timeoutMap.get( strIP );
                }
                timeoutMap.put( strIP, iIPCount + 1 );
                // Example: the lines start at 10:00 and a match comes at 11:00:01, which exceeds
                // 10:00 plus one hour. The counts gathered so far are plotted at 11:00:01, and the
                // next bucket starts at that time, not at 11:00.
                if ( line.getDateStamp( ) > lStartTime + lInterval )
                {
                   List<Map.Entry<String, Integer>> timeoutList =
                      new LinkedList<Map.Entry<String, Integer>>( timeoutMap.entrySet( ) );

                   graph.addPoint(iIndex, line.getDateStamp(), lCount);
                   // Plots each address's count for the bucket, then zeroes it, so an address seen
                   // earlier plots 0 in later quiet hours instead of vanishing.
                   for ( Map.Entry<String, Integer> entry : timeoutList )
                   {
                      Integer iCount = entry.getValue( );
                      String strKey = entry.getKey( );
                      graph.addPoint( ipMap.get( strKey ), line.getDateStamp( ), iCount );
                      timeoutMap.put( strKey, 0 );
                   }
                   // Highest and lowest hourly counts, stamped with the time of the line that
                   // closed the bucket. A lowest value of 0 counts as unset, so the first closed
                   // bucket always sets it.
                   if ( lCount > lHighestIntervalRate )
                   {
                      lHighestIntervalRate = lCount;
                      lHighestIntervalRateTime = line.getDateStamp( );
                   }
                   if ( lCount < lLowestIntervalRate
                      || lLowestIntervalRate == 0 )
                   {
                      lLowestIntervalRate = lCount;
                      lLowestIntervalRateTime = line.getDateStamp( );
                   }
                   lCount = 0;
                   lStartTime = line.getDateStamp( );
                }

                // A gap of more than 1000 ms since the window start closes the per-second window.
                // Its count updates the highest and lowest per-second rates before a new window
                // starts at this line.
                if ( (line.getDateStamp( ) - lSecondCountStartTime) > 1000 )
                {
                   if ( lSecondCount > lHighestRate )
                   {
                      lHighestRate = lSecondCount;
                   }
                   if ( lSecondCount < lLowestRate || lLowestRate == 0 )
                   {
                      lLowestRate = lSecondCount;
                   }
                   lSecondCountStartTime = line.getDateStamp( );
                   lSecondCount = 0;
                }
                // The current match counts toward the new window and bucket, after any flush
                // above.
                lSecondCount++;
                lCount++;
             }
          }
          catch (PatternSyntaxException e)
          {
             s_log.error(e, "Illegal Expression " );
          }
       }

       // The last hour ends with the lines; its points are plotted at its end.
       if ( lTotalCount > 0 )
       {
          // Example: a trace whose matches all fall in its first 20 minutes never crosses a
          // boundary. It still gets one point per series, plotted at its start plus one hour, and
          // its open per-second window is folded into the extremes here.
          long lEndTime = lStartTime + lInterval;
          graph.addPoint( iIndex, lEndTime, lCount );
          for ( Map.Entry<String, Integer> entry : timeoutMap.entrySet( ) )
          {
             graph.addPoint( ipMap.get( entry.getKey( ) ), lEndTime, entry.getValue( ) );
          }
          if ( lCount > lHighestIntervalRate )
          {
             lHighestIntervalRate = lCount;
             lHighestIntervalRateTime = lEndTime;
          }
          if ( lCount < lLowestIntervalRate || lLowestIntervalRate == 0 )
          {
             lLowestIntervalRate = lCount;
             lLowestIntervalRateTime = lEndTime;
          }
          if ( lSecondCount > lHighestRate )
          {
             lHighestRate = lSecondCount;
          }
          if ( lSecondCount < lLowestRate || lLowestRate == 0 )
          {
             lLowestRate = lSecondCount;
          }
       }

       // Only the peak per-second count decides the severity. For example, 600 timeouts within one
       // second exceeds MINOR (500) but not MAJOR (700), which gives MINOR.
       if ( lHighestRate > CRITICAL )
       {
          severity = Analyzer.Severity.CRITICAL;
       }
       else if ( lHighestRate > MAJOR )
       {
          severity = Analyzer.Severity.MAJOR;
       }
       else if ( lHighestRate > MINOR )
       {
          severity = Analyzer.Severity.MINOR;
       }
       else if ( lHighestRate > WARNING )
       {
          severity = Analyzer.Severity.WARNING;
       }

       // The chart is created even when nothing matched; only the HTML text depends on the check
       // below.
       String strFilename = graph.createChart( "Date", strUnit, strUnit + " Rate", "BusChart-" + strLabel );


       // Without a positive time span and at least one match, the Report gets empty HTML but still
       // carries the severity and the graph file.
       if ( lines.size( ) > 0 && lTotalTime > 0 && lTotalCount > 0 )
       {
          SimpleDateFormat df =
             new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss,SSS" );
          // Whole hours in the trace, at least 1 so the average never divides by zero. For
          // example, 2.5 hours gives 2 and 50 timeouts average 25 per hour; a 20-minute trace
          // divides by 1.
          long lTotalInterval = lTotalTime / lInterval;
          if ( lTotalInterval < 1 )
          {
             lTotalInterval = 1;
          }
          if( traceView.getDisplayTZ() != null )
             df.setTimeZone( traceView.getDisplayTZ() );
          
          strHTMLPage.append( "<ul style=\"list-style-type:none;\">" );

          // The hours shown are truncated the same way, so a 2.5-hour trace reads as 2 hours.
          strHTMLPage.append( "<li>" + lTotalCount + " total " + strUnit
             + " received in " + (lTotalTime / (60 * 60 * 1000)) + " hours"
             + "</li>" );
          strHTMLPage.append( "</ul><ul style=\"list-style-type:none;\">" );
          strHTMLPage.append( "<li>Graph Highest " + strUnit + " Rate: "
             + lHighestIntervalRate + " " + strUnit + "/per hour at "
             + df.format( new Date( lHighestIntervalRateTime ) )
             + "</li>" );
          strHTMLPage.append( "<li>Graph Lowest " + strUnit + " Rate: "
             + lLowestIntervalRate + " " + strUnit + "/per hour at "
             + df.format( new Date( lLowestIntervalRateTime ) ) + "</li>" );
          strHTMLPage.append( "<li>Graph Average " + strUnit + " Rate: "
             + (lTotalCount / lTotalInterval) + " " + strUnit
             + "/per hour</li>" );
          strHTMLPage.append( "</ul>" );
          strHTMLPage.append("<img src='"+strFilename+"'></img>");
       }
       Report report = new Report(strHTMLPage.toString(), severity, strUnit);
       // The Report gets the filename prefixed with the report directory, while the img tag above
       // uses the bare name.
       report.setGraphFilename( Analyzer.getReportDir( ) + strFilename );
       return report;

    }
}
