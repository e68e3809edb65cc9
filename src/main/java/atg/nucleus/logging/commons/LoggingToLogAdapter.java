/*
 * Lets code written against the commons-logging Log interface write into a Dynamo
 * ApplicationLogging object given at construction. Each Log method converts its message with
 * objToString and forwards it to the matching logX or isLoggingX call. Fatal has no level of its
 * own and goes to error with a "Fatal: " prefix. Trace calls reach the target only when it also
 * implements TraceApplicationLogging; otherwise they are dropped and isTraceEnabled reports false.
 */
package atg.nucleus.logging.commons;

import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.TraceApplicationLogging;

import org.apache.commons.logging.Log;

/**
 * An adapter from the ApplicationLogging interface to the  
 * org.apache.commons.logging Log interface.
 *
 */

public class LoggingToLogAdapter
  implements Log
  
{
  //-----------------------------------
  /**
   * @beaninfo
   *   description: Version String
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/logging/commons/LoggingToLogAdapter.java#2 $$Change: 651448 $";

  //-----------------------------------
  // Constructors
  //-----------------------------------

  ApplicationLogging mLogging;
  /**
   * The same object as mLogging, typed as TraceApplicationLogging, or null when it lacks that
   * interface; the trace methods test this null instead of casting on each call.
   */
  TraceApplicationLogging mTraceLogging;

  public LoggingToLogAdapter (ApplicationLogging pLogging)
  {
    mLogging = pLogging;

    if (pLogging instanceof TraceApplicationLogging)
      mTraceLogging = (TraceApplicationLogging)pLogging;
    
  }

  // -------------------------------------
  public boolean isDebugEnabled ()
  {
    return  mLogging.isLoggingDebug ();
  }

  // -------------------------------------
  public boolean isErrorEnabled ()
  {
    return mLogging.isLoggingError ();
  }

  // -------------------------------------
  public boolean isFatalEnabled ()
  {
    // Fatal is enabled exactly when error is, which matches fatal() writing through logError.
    return mLogging.isLoggingError ();
  }

  // -------------------------------------
  public boolean isInfoEnabled ()
  {
    return mLogging.isLoggingInfo ();
  }

  // -------------------------------------
  public boolean isTraceEnabled ()
  {
    // Reporting false here lets callers skip building trace messages that trace() would discard
    // anyway.
    if (mTraceLogging==null)
      return false;
    return mTraceLogging.isLoggingTrace ();
  }

  // -------------------------------------
  public boolean isWarnEnabled ()
  {
    return mLogging.isLoggingWarning ();
  }

  //-------------------------------------

  public void trace (Object message)
  {
    if (mTraceLogging!=null)
      mTraceLogging.logTrace (objToString(message));
  }


  // -------------------------------------
  public void trace (Object message, Throwable t)
  {
    if (mTraceLogging!=null)
      mTraceLogging.logTrace (objToString(message), t);

  }


  // -------------------------------------
  public void debug (Object message)
  {
    mLogging.logDebug (objToString(message));
  }

  // -------------------------------------
  public void debug (Object message, Throwable t)
  {
    mLogging.logDebug (objToString(message), t);
  }

  // -------------------------------------
  public void info (Object message)
  {
    mLogging.logInfo (objToString(message));

  }

  // -------------------------------------
public void info (Object message, Throwable t)
  {
    mLogging.logInfo (objToString(message), t);

  }

  // -------------------------------------
  public void warn (Object message)
  {
    mLogging.logWarning (objToString(message));

  }

  // -------------------------------------
  public void warn (Object message, Throwable t)
  {
    mLogging.logWarning (objToString(message), t);
  }

  // -------------------------------------
  public void error (Object message)
  {
    mLogging.logError (objToString(message));

  }

  // -------------------------------------
  public void error (Object message, Throwable t)
  {
    mLogging.logError (objToString(message), t);
  }

  // -------------------------------------
  public void fatal (Object message)
  {
    // For example, fatal("disk full") logs "Fatal: disk full" at error level, so fatal messages
    // stay recognizable among ordinary errors.
    mLogging.logError ("Fatal: "+objToString(message));
  }

  // -------------------------------------
  public void fatal (Object message, Throwable t)
  {
    mLogging.logError ("Fatal: "+objToString(message), t);
  }

  // -------------------------------------

  protected String objToString (Object pObject)
  {
    // Log accepts any Object, including null; returning the text "null" avoids a
    // NullPointerException from toString, the same result String.valueOf gives.
    if (pObject==null)
      return "null";
    return pObject.toString ();
  }

} // end of class
