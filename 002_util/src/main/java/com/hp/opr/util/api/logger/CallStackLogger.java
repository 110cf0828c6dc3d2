package com.hp.opr.util.api.logger;

public final class CallStackLogger
{
  private static String s_newline = System.getProperty("line.separator");

  private CallStackLogger()
  {
    // empty
  }

  /**
   * Logs a call stack at debug level, one frame per line, each line indented
   * one step deeper than the previous one.
   * 
   * @param stackTrace the stack trace elements, innermost frame first
   * @param log the logger which should log the callstack
   */
  public static synchronized void logCallStack(StackTraceElement[] stackTrace, Logger log)
  {
    int lineNum = 0;
    // Stays null for an empty array, so nothing is logged.
    StringBuffer buf = null;
    // start with the outermost caller
    for (int i = stackTrace.length - 1; i >= 0; i--)
    {
      if (buf == null)
      {
        buf = new StringBuffer();
      }
      buf.append("\t|");
      // The dash count grows by one per frame, e.g. the third frame from the outside gets "\t|--".
      addDashes(lineNum++, buf);
      buf.append(stackTrace[i]).append(s_newline);
    }

    if (buf != null)
    {
      log.debug(buf.toString());
    }
  }

  private static void addDashes(int numOfDashes, StringBuffer buf)
  {
    for (int i = 0; i < numOfDashes; i++)
    {
      buf.append('-');
    }
  }

}
