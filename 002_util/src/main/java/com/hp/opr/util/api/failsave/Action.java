package com.hp.opr.util.api.failsave;

import com.hp.opr.util.api.logger.Logger;

/**
 * Unit of work for Retryer: returning false retries quietly, while a thrown exception goes to
 * handleError first.
 */
public abstract class Action
{
  private static final Logger s_log = Logger.get(Action.class);

  /**
   * Tries to execute an action
   * 
   * @return false if failed and should be retried, otherwise true
   */
  public abstract boolean execute();

  /**
   * Called whenever the execution threw an exception, so we can do some
   * logging or some other error handling stuff
   * 
   * @param retryCount number of tries left, including the failed one
   * @param e the exception thrown by the execution
   */
  public void handleError(int retryCount, Exception e)
  {
    // if no more retries left --> log
    if (retryCount == 1)
    {
      // Retryer passes 1 on the last try, so only the final failure is logged.
      s_log.error(e, "Too many retries. Could not execute action: ", e);
    }
  }
}
