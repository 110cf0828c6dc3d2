/*
 * Sends java.util.logging output to log4j. activate replaces all handlers on the JUL root logger
 * with a single handler. That handler turns each record into a call on the log4j logger of the
 * same name. Both methods synchronize on the class and use s_handler as the "installed" flag, so
 * repeated activate calls do nothing.
 */
package com.hp.opr.util.api.logger;

import java.text.MessageFormat;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;

public final class JULBridge
{
  private static JUL2CLHandler s_handler = null;
  private static Logger s_log;

  private JULBridge()
  {
    // no direct instance required
  }

  public synchronized static void activate()
  {
    if (s_handler == null)
    {
      // s_log stays null until the first activate. The handler and deactivate only run after that,
      // so they never see it unset.
      s_log = Logger.get(JULBridge.class);
      java.util.logging.Logger rootLogger = LogManager.getLogManager().getLogger("");
      // Removing the existing handlers means each record is written only through log4j and not
      // also by JUL's own handlers.
      for (Handler handler : rootLogger.getHandlers())
      {
        rootLogger.removeHandler(handler);
      }
      s_handler = new JUL2CLHandler();
      // Setting ALL on both the handler and the root logger stops JUL from filtering, so log4j's
      // configured levels decide what appears.
      s_handler.setLevel(Level.ALL);
      rootLogger.addHandler(s_handler);
      rootLogger.setLevel(Level.ALL);
      s_log.info("activated");
    }
  }

  public synchronized static void deactivate()
  {
    // The removed handlers are not restored; clearing s_handler lets a later activate() install
    // the bridge again.
    if (s_handler != null)
    {
      s_log.info("deactivating...");
      java.util.logging.Logger rootLogger = LogManager.getLogManager().getLogger("");
      rootLogger.removeHandler(s_handler);
      s_handler = null;
    }
  }

  protected static class JUL2CLHandler extends Handler
  {
    private final Map<String, org.apache.log4j.Logger> m_cachedLogs;

    {
      // A concurrent map is used because publish may run on many threads. Two threads that miss at
      // the same moment both put a value, which is harmless because log4j returns the same logger
      // for the same name.
      m_cachedLogs = new ConcurrentHashMap<String, org.apache.log4j.Logger>();
    }

    private org.apache.log4j.Logger getLog(String logName)
    {
      org.apache.log4j.Logger log = m_cachedLogs.get(logName);
      if (log == null)
      {
        log = org.apache.log4j.Logger.getLogger(logName);
        m_cachedLogs.put(logName, log);
      }
      return log;
    }

    @Override
    public void flush()
    {
      // noop
    }

    @Override
    public void close()
    {
      // noop
    }

    @Override
    public void publish(LogRecord ref)
    {
      org.apache.log4j.Logger log = null;

      String loggerName = ref.getLoggerName();
      // Records without a logger name are dropped, with an info note.
      if (loggerName != null)
      {
        log = getLog(loggerName);
      }

      if (log == null)
      {
        s_log.info("couldn't get log4j logger for '" + loggerName + "'");
        return;
      }

      String message = ref.getMessage();
      ResourceBundle bundle = ref.getResourceBundle();
      try
      {
        if (bundle != null)
        {
          // The JUL message is treated as a bundle key. If the key is missing, the raw message is
          // kept.
          message = bundle.getString(message);
        }
      }
      catch (MissingResourceException e)
      {
        s_log.debug(e, "failed to get message '", message, "' from resource bundle");
      }

      try
      {
        Object[] parameters = ref.getParameters();
        // Only records that carry parameters are formatted, so braces in plain messages stay as
        // written. A bad pattern leaves the unformatted message.
        if (parameters != null && parameters.length != 0)
        {
          message = MessageFormat.format(message, parameters);
        }
      }
      catch (Exception e)
      {
        s_log.debug(e, "failed to format message '", message, "'");
      }

      Throwable exception = ref.getThrown();
      Level level = ref.getLevel();

      // Levels are compared by identity: SEVERE maps to error, WARNING to warn, INFO to info, and
      // CONFIG to debug. FINE, FINER, FINEST and any other Level instance map to trace.
      if (level == Level.SEVERE)
      {
        log.error(message, exception);
      }
      else if (level == Level.WARNING)
      {
        log.warn(message, exception);
      }
      else if (level == Level.INFO)
      {
        log.info(message, exception);
      }
      else if (level == Level.CONFIG)
      {
        log.debug(message, exception);
      }
      else
      {
        log.trace(message, exception);
      }
    }
  }
}
