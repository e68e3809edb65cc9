package atg.aop.advisor;

import atg.nucleus.logging.ApplicationLogging;

import java.lang.reflect.Method;

import org.springframework.aop.MethodBeforeAdvice;

/**
 * Generic debug advice that by default logs to std out or logs to a logger.
 *
 **/

public class DebugAdvice implements MethodBeforeAdvice  {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/aop/advisor/DebugAdvice.java#2 $$Change: 651448 $";
  
  /**
   * Null sends messages to standard out; setLogger may change this at any time.
   */
  ApplicationLogging mLogger = null;

  /**
   *   Constuctor with no arguments.  Message will be sent to std out
   *
   **/

  public DebugAdvice () {
  };

  /**
   *   Constuctor using the given logger.
   *   @param pLog
   **/

  public DebugAdvice (ApplicationLogging pLog) {
    mLogger = pLog;
  };

  /**
   *   This method is called in order to handle the given call.
   *
   **/
  public void before (Method method, Object[] args, Object target) throws Throwable {
    // The time is in epoch milliseconds; a null target prints as "null".
    String message = "DebugAdvice: " + System.currentTimeMillis() + " about to invoke " + method + " on target " + target;

    // log if we have a logger otherwise std out

    if (mLogger == null) {
      // Standard out is used unconditionally, with no debug flag checked here.
      System.out.println (message);
    } else {
      mLogger.logDebug (message);
    }
  }

  /**
   *   Returns the internal logger
   **/

  public ApplicationLogging getLogger () {
    return mLogger;
  }

  /**
   *   Sets the internal logging object
   **/

  public void setLogger (ApplicationLogging pLog) {
    mLogger = pLog;
  }
}
