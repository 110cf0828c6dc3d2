/*
 * Plugs into commons-logging: newInstance returns an adapter that forwards each call to this
 * package's Logger, so commons-logging output goes to log4j. The adapter's two-argument methods
 * pass the throwable first. Logger's throwable-first methods need this order to append the cause
 * messages and, at debug level, the stack trace.
 */
package com.hp.opr.util.api.logger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.impl.LogFactoryImpl;

public class OprLogFactory extends LogFactoryImpl
{

  private static class OprLogger implements Log
  {
    private final Logger m_logger;

    public OprLogger(final String name)
    {
      // OprLogger is given as the wrapper class, so log4j skips the adapter's frames and reports
      // the real caller as the location.
      m_logger = Logger.get(name, OprLogger.class);
    }

    @Override
    public void trace(final Object msg)
    {
      m_logger.trace(msg);
    }

    @Override
    public void trace(final Object msg, final Throwable t)
    {
      // The arguments are swapped so the throwable comes first; this selects
      // Logger.trace(Throwable, Object...) rather than a message-only call.
      m_logger.trace(t, msg);
    }

    @Override
    public void debug(final Object msg)
    {
      m_logger.debug(msg);
    }

    @Override
    public void debug(final Object msg, final Throwable t)
    {
      m_logger.debug(t, msg);
    }

    @Override
    public void info(final Object msg)
    {
      m_logger.info(msg);
    }

    @Override
    public void info(final Object msg, final Throwable t)
    {
      m_logger.info(t, msg);
    }

    @Override
    public void warn(final Object msg)
    {
      m_logger.warn(msg);
    }

    @Override
    public void warn(final Object msg, final Throwable t)
    {
      m_logger.warn(t, msg);
    }

    @Override
    public void error(final Object msg)
    {
      m_logger.error(msg);
    }

    @Override
    public void error(final Object msg, final Throwable t)
    {
      m_logger.error(t, msg);
    }

    @Override
    public void fatal(final Object msg)
    {
      m_logger.fatal(msg);
    }

    @Override
    public void fatal(final Object msg, final Throwable t)
    {
      m_logger.fatal(t, msg);
    }

    @Override
    public boolean isTraceEnabled()
    {
      return m_logger.isTraceEnabled();
    }

    @Override
    public boolean isDebugEnabled()
    {
      return m_logger.isDebugEnabled();
    }

    @Override
    public boolean isInfoEnabled()
    {
      return m_logger.isInfoEnabled();
    }

    /**
     * Always true, but each warn, error or fatal call on Logger still checks the configured level,
     * so nothing below that level is logged.
     */
    @Override
    public boolean isWarnEnabled()
    {
      // whatever, let everything pass
      return true;
    }

    @Override
    public boolean isErrorEnabled()
    {
      // whatever, let everything pass
      return true;
    }

    @Override
    public boolean isFatalEnabled()
    {
      // whatever, let everything pass
      return true;
    }
  }

  @Override
  protected Log newInstance(final String name)
  {
    // Creates an adapter named after the requested log name, which becomes the log4j logger name.
    return new OprLogger(name);
  }

}
