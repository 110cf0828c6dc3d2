package com.hp.opr.util.api.failsave;

/**
 * Class which can execute an action with retry possibility
 */
public final class Retryer
{
  private Retryer()
  {
    // empty
  }

  /**
   * Executes an action up to aTries times until it succeeds
   * 
   * @param aAction action which should be executed
   * @param aTries maximum tries
   */
  public static void doWithRetry(Action aAction, int aTries)
  {
    boolean success = false;
    // i counts down from aTries to 1, so handleError sees 1 on the last try; aTries of zero or
    // less runs nothing.
    for(int i = aTries;i > 0;i--)
    {
      try
      {
        success = aAction.execute();
        
        if (success)
        {
          break;
        }
      }
      catch (Exception e)
      {
        aAction.handleError(i, e);
      }
    }
  }
}
