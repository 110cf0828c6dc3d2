package com.hp.opr.util.api.logger;

import org.apache.log4j.Level;

/*
 * All methods build the message from their arguments and delegate to log4j's log method.
 */
public class Logger
{
  private final org.apache.log4j.Logger m_log;
  /**
   * Passed to log4j as the wrapper class name, so location info names the code calling this
   * wrapper rather than Logger itself.
   */
  private final String                  m_wrapperFQCN;

  /**
   * Leaves m_log null; the logging methods of an instance made this way throw NullPointerException
   * unless a subclass overrides them.
   */
  protected Logger()
  {
    m_log = null;
    m_wrapperFQCN = null;
  }

  public static Logger get(final Class<?> clazz)
  {
    return new Logger(clazz, Logger.class);
  }

  /**
   * Pass the outermost wrapper class when Logger is called through another wrapper, so its frames
   * are skipped in location info as well.
   */
  public static Logger get(final Class<?> clazz, final Class<?> wrapperClazz)
  {
    return new Logger(clazz, wrapperClazz);
  }

  /**
   * By name rather than class; package-private, used by MeasurementLogger and the commons-logging
   * adapter.
   */
  static Logger get(final String name, final Class<?> wrapperClazz)
  {
    return new Logger(name, wrapperClazz);
  }

  private Logger(final String name, final Class<?> wrapperClazz)
  {
    m_log = org.apache.log4j.Logger.getLogger(name);
    m_wrapperFQCN = wrapperClazz.getName();
  }

  private Logger(final Class<?> clazz, final Class<?> wrapperClazz)
  {
    this(clazz.getName(), wrapperClazz);
  }

  /**
   * Concatenates args with no separators, a null arg giving "null", then adds the messages of t
   * and its causes. E.g. args ("load ", 3) with t "io failed" caused by "disk full" gives "load 3:
   * io failed -- disk full".
   */
  private static String makeString(final Object[] args, final Throwable t)
  {
    final StringBuilder builder = new StringBuilder();
    for (final Object s : args)
    {
      builder.append(s);
    }
    if (t != null)
    {
      // The first appended message gets ": ", later ones " -- "; a null message is skipped along
      // with its separator.
      String sep = ": ";
      String msg = t.getMessage();
      if (msg != null)
      {
        builder.append(sep);
        builder.append(t.getMessage());
        sep = " -- ";
      }
      Throwable cause = t.getCause();
      int n = 0;
      // At most 20 causes are followed, which bounds cause chains that loop through more than one
      // throwable.
      while (cause != null && cause != t && n++ < 20) {
        msg = cause.getMessage();
        if (msg != null)
        {
          builder.append(sep);
          builder.append(msg);
          sep = " -- ";
        }
        cause = cause.getCause();
      }
    }
    return builder.toString();
  }

  private static String makeString(final Object[] args)
  {
    return makeString(args, null);
  }

  public void trace(final Object... args)
  {
    // Checking the level first avoids concatenating args when the level is off.
    if (m_log.isEnabledFor(Level.TRACE))
    {
      m_log.log(m_wrapperFQCN, Level.TRACE, makeString(args), null);
    }
  }

  public void trace(final Throwable t, final Object... args)
  {
    if (m_log.isEnabledFor(Level.TRACE))
    {
      final String s = makeString(args, t);
      m_log.log(m_wrapperFQCN, Level.TRACE, s, t);
    }
  }

  public void debug(final Object... args)
  {
    if (m_log.isEnabledFor(Level.DEBUG))
    {
      m_log.log(m_wrapperFQCN, Level.DEBUG, makeString(args), null);
    }
  }

  // always log the throwable in debug mode.
  public void debug(final Throwable t, final Object... args)
  {
    if (m_log.isEnabledFor(Level.DEBUG))
    {
      final String s = makeString(args, t);
      m_log.log(m_wrapperFQCN, Level.DEBUG, s, t);
    }
  }

  public void info(final Object... args)
  {
    if (m_log.isEnabledFor(Level.INFO))
    {
      m_log.log(m_wrapperFQCN, Level.INFO, makeString(args), null);
    }
  }

  // log in info: message and throwable's message
  // log in debug: message, throwable's message and stack trace
  public void info(final Throwable t, final Object... args)
  {
    if (m_log.isEnabledFor(Level.INFO))
    {
      final String s = makeString(args, t);
      if (m_log.isEnabledFor(Level.DEBUG))
      {
        m_log.log(m_wrapperFQCN, Level.INFO, s, t);
      }
      else
      {
        m_log.log(m_wrapperFQCN, Level.INFO, s, null);
      }
    }
  }

  public void warn(final Object... args)
  {
    if (m_log.isEnabledFor(Level.WARN))
    {
      m_log.log(m_wrapperFQCN, Level.WARN, makeString(args), null);
    }
  }

  // log in info: message and throwable's message
  // log in debug: message, throwable's message and stack trace
  public void warn(final Throwable t, final Object... args)
  {
    if (m_log.isEnabledFor(Level.WARN))
    {
      final String s = makeString(args, t);
      if (m_log.isEnabledFor(Level.DEBUG))
      {
        m_log.log(m_wrapperFQCN, Level.WARN, s, t);
      }
      else
      {
        m_log.log(m_wrapperFQCN, Level.WARN, s, null);
      }
    }
  }

  public void error(final Object... args)
  {
    if (m_log.isEnabledFor(Level.ERROR))
    {
      m_log.log(m_wrapperFQCN, Level.ERROR, makeString(args), null);
    }
  }

  // log in info: message and throwable's message
  // log in debug: message, throwable's message and stack trace
  public void error(final Throwable t, final Object... args)
  {
    if (m_log.isEnabledFor(Level.ERROR))
    {
      final String s = makeString(args, t);
      if (m_log.isEnabledFor(Level.DEBUG))
      {
        m_log.log(m_wrapperFQCN, Level.ERROR, s, t);
      }
      else
      {
        m_log.log(m_wrapperFQCN, Level.ERROR, s, null);
      }
    }
  }
  
  public void fatal(final Object... args)
  {
    if (m_log.isEnabledFor(Level.FATAL))
    {
      m_log.log(m_wrapperFQCN, Level.FATAL, makeString(args), null);
    }
  }
  
  // log in info: message and throwable's message
  // log in debug: message, throwable's message and stack trace
  public void fatal(final Throwable t, final Object... args)
  {
    if (m_log.isEnabledFor(Level.FATAL))
    {
      final String s = makeString(args, t);
      if (m_log.isEnabledFor(Level.DEBUG))
      {
        m_log.log(m_wrapperFQCN, Level.FATAL, s, t);
      }
      else
      {
        m_log.log(m_wrapperFQCN, Level.FATAL, s, null);
      }
    }
  }

  public boolean isTraceEnabled()
  {
    return (m_log.isEnabledFor(Level.TRACE));
  }

  public boolean isDebugEnabled()
  {
    return (m_log.isEnabledFor(Level.DEBUG));
  }

  public boolean isInfoEnabled()
  {
    return (m_log.isEnabledFor(Level.INFO));
  }

  /**
   * The deprecated (Object, Throwable) overloads below win over the varargs ones for calls like
   * error("text", e), since fixed-arity methods are preferred in overload resolution. Their
   * checked exception forces such calls to be caught or declared, and at run time they always
   * throw and log nothing.
   */
  @SuppressWarnings("serial")
  private final static class YouMustUseThrowableAsFirstArgument extends Exception
  {
    public YouMustUseThrowableAsFirstArgument()
    {
      super("throwables must be passed as first argument to logger methods.");
    }
  }

  /**
   * @deprecated
   * throwables must be passed as first argument to logger methods.
   * these methods always throw YouMustUseThrowableAsFirstArgument exceptions.
   */
  @Deprecated
  public void trace(final Object o, final Throwable t) throws YouMustUseThrowableAsFirstArgument
  {
    throw new YouMustUseThrowableAsFirstArgument();
  }

  /**
   * @deprecated
   * throwables must be passed as first argument to logger methods.
   * these methods always throw YouMustUseThrowableAsFirstArgument exceptions.
   * */
  @Deprecated
  public void debug(final Object o, final Throwable t) throws YouMustUseThrowableAsFirstArgument
  {
    throw new YouMustUseThrowableAsFirstArgument();
  }

  /**
   * @deprecated
   * throwables must be passed as first argument to logger methods.
   * these methods always throw YouMustUseThrowableAsFirstArgument exceptions.
   * */
  @Deprecated
  public void info(final Object o, final Throwable t) throws YouMustUseThrowableAsFirstArgument
  {
    throw new YouMustUseThrowableAsFirstArgument();
  }

  /**
   * @deprecated
   * throwables must be passed as first argument to logger methods.
   * these methods always throw YouMustUseThrowableAsFirstArgument exceptions.
   * */
  @Deprecated
  public void warn(final Object o, final Throwable t) throws YouMustUseThrowableAsFirstArgument
  {
    throw new YouMustUseThrowableAsFirstArgument();
  }

  /**
   * @deprecated
   * throwables must be passed as first argument to logger methods.
   * these methods always throw YouMustUseThrowableAsFirstArgument exceptions.
   * */
  @Deprecated
  public void error(final Object o, final Throwable t) throws YouMustUseThrowableAsFirstArgument
  {
    throw new YouMustUseThrowableAsFirstArgument();
  }

  /**
   * @deprecated
   * throwables must be passed as first argument to logger methods.
   * these methods always throw YouMustUseThrowableAsFirstArgument exceptions.
   * */
  @Deprecated
  public void fatal(final Object o, final Throwable t) throws YouMustUseThrowableAsFirstArgument
  {
    throw new YouMustUseThrowableAsFirstArgument();
  }
}
