/*
 * Times operations by wall clock. started returns the current milliseconds and may log a label.
 * ended logs "<what> took N ms" measured from that start. Loggers are named "measurement." plus
 * the class name, so their level can be set apart from the class's normal logger. The Debug
 * variants do the same at debug level.
 */
package com.hp.opr.util.api.logger;

/**
 * Provides measurements logging at an appropriate level.
 * 
 * use:
 * <pre>
 * {@code
 * final long start = MeasurementLogger.get(MyClass.class).started();
 * ...do something
 * MeasurementLogger.get(MyClass.class).ended("my operation", start);
 * }
 * </pre>
 */
public final class MeasurementLogger
{
  private final Logger m_logger;

  private MeasurementLogger(final Class<?> clazz)
  {
    // Passing this class as the wrapper makes log4j report the caller, not MeasurementLogger, as
    // the location of the record.
    m_logger = Logger.get(("measurement." + clazz.getName()), MeasurementLogger.class);
  }

  public static MeasurementLogger get(final Class<?> clazz)
  {
    return new MeasurementLogger(clazz);
  }

  public long started() {
    return this.started(null);
  }

  public long started(final String what)
  {
    final long start = System.currentTimeMillis();
    // A null or empty label only takes the time.
    if (what != null && !what.isEmpty())
    {
      m_logger.info(what);
    }
    return start;
  }

  public void ended(final String what, final long startTime)
  {
    ended(what, startTime, System.currentTimeMillis());
  }

  public void ended(final String what, final long startTime, final long endTime)
  {
    if (m_logger.isInfoEnabled()) {
      // Example: start 1000 and end 1250 log "load took 250 ms". The level check avoids building
      // the arguments when info is off.
      m_logger.info(what, " took ", (endTime - startTime), " ms");
    }
  }

  public long startedDebug() {
    return this.startedDebug(null);
  }

  public long startedDebug(final String what)
  {
    final long start = System.currentTimeMillis();
    if (what != null && !what.isEmpty())
    {
      m_logger.debug(what);
    }
    return start;
  }

  public void endedDebug(final String what, final long startTime)
  {
    endedDebug(what, startTime, System.currentTimeMillis());
  }

  public void endedDebug(final String what, final long startTime, final long endTime)
  {
    if (m_logger.isDebugEnabled()) {
      m_logger.debug(what, " took ", (endTime - startTime), " ms");
    }
  }

}
