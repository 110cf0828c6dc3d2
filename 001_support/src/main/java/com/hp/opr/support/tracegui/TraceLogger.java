/*
 * Log4j appender that turns each logging event into a trace line and adds it to the view given at
 * construction. With a table, each append refreshes the table and the application's status bar.
 * Without one, a line whose add returned an index other than -1 is written to the file opened by
 * setOutFile, or to standard output when none is open.
 */
package com.hp.opr.support.tracegui;

import com.hp.opr.util.api.logger.Logger;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

public class TraceLogger extends AppenderSkeleton
{
  private TraceView m_traceView = null;

  private TraceTable m_traceTable = null;

  private BufferedWriter m_outFile = null;

  private TraceGUIApp m_app = null;
  
  private static Logger s_log = Logger.get(TraceLogger.class);

  public TraceLogger()
  {
  }

  public TraceLogger(TraceView traceView, TraceTable traceTable, TraceGUIApp app)
  {
    m_traceView = traceView;
    m_traceTable = traceTable;
    m_app = app;
  }

  @Override
  public void close()
  {
    if (m_outFile != null)
    {
      try
      {
        m_outFile.close();
      } catch (IOException e)
      {
        s_log.error(e, "Cannot close file");
      }
    }
  }

  @Override
  public boolean requiresLayout()
  {
    // Lines are formatted by the trace line itself, so no log4j layout is needed.
    return false;
  }

  /**
   * Sets the output file to print information to if no table is specified
   * 
   * @param strPath
   *          The file location to print information to.
   */
  public void setOutFile(String strPath)
  {
    s_log.debug("Trying to open "+strPath);
    try
    {
      // FileWriter truncates an existing file. A failed open leaves the earlier writer field
      // unchanged.
      m_outFile = new BufferedWriter(new FileWriter(strPath));
    } catch (IOException e)
    {
      s_log.error(e, "Cannot open "+strPath);
    }

  }

  @Override
  protected void append(LoggingEvent event)
  {
    TraceLine trace = new TraceLine(m_traceView, event);
    // With no view, -1 remains and the no-table branch writes nothing.
    int index = -1;
    if (m_traceView != null)
    {
      index = m_traceView.addTraceLine(trace, false, false);
    }

    if (m_traceTable != null) // update table
    {
      m_traceTable.fireTableDataChanged();
      // The app is only used with a table, so a non-null table needs a non-null app.
      m_app.updateStatusBar();

    } else if (index != -1) // print to file or systemout
    {
      if (m_outFile != null)
      {
        try
        {
          trace.dumpToFile(m_traceView, m_outFile);
          // Flushing each line keeps the file current while the program runs.
          m_outFile.flush();
        } catch (IOException e)
        {
          s_log.error(e, "Cannot write to file");
        }
      } else
      {
        trace.dumpToSystemOut(m_traceView);
      }
    }

  }

}
