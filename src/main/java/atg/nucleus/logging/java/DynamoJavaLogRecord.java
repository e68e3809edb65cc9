package atg.nucleus.logging.java;

import atg.nucleus.logging.LogEvent;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * A LogRecord we use to control messages handled through the Java logging
 * system.  Messages logged via our logging interfaces go through this
 * code.
 */

public class DynamoJavaLogRecord
  extends LogRecord

{
  //-----------------------------------
  /**
   * @beaninfo
   *   description: Version String
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/logging/java/DynamoJavaLogRecord.java#2 $$Change: 651448 $";

  //-----------------------------------
  // Constructors + private variables
  //-----------------------------------

  static Set<String> sMethodNamesSet;

  /**
   * Stays true until a source class or method is set or inferred. The getters check it, so the
   * stack is only walked if something actually asks for the source.
   */
  boolean mNeedToInferCaller;
  LogEvent mLogEvent;
  /**
   * Requests the method name even after the class name was set directly, which clears the infer
   * flag.
   */
  boolean mNeedToFetchMethod;

  static
  {
    sMethodNamesSet = createLoggingMethodNameSet ();
      
  }

  // ---------------------------------------

  public DynamoJavaLogRecord (Level pLevel,
                              LogEvent pLogEvent)
  {
    this (pLevel,
          pLogEvent.getMessage (),
          pLogEvent);
  }

  // ---------------------------------------

  public DynamoJavaLogRecord (Level pLevel,
                              String pMessage,
                              LogEvent pLogEvent)
  {
    super (pLevel, pMessage);

    mLogEvent = pLogEvent;

    mNeedToInferCaller = true;

    // The record carries a throwable only when the event has one.
    if (pLogEvent.getThrowable ()!=null)
      super.setThrown (pLogEvent.getThrowable ());
  }

  // ---------------------------------------

  /**
   * If set, we then look for the first stack frame we encounter
   * with a method name other than the recognized
   * methods for logging.
   */
  public void setNeedToFetchMethod (boolean pNeedToFetchMethod)
  {
    mNeedToFetchMethod = pNeedToFetchMethod;
  }

  // ---------------------------------------

  public boolean isNeedToFetchMethod ()
  {
    return mNeedToFetchMethod;
  }

  // ---------------------------------------
  public long getMillis()
  {
    // LogEvents have a Date. LogRecords store just millis.
    return mLogEvent.getDateTimeStamp().getTime();
  }

  // ---------------------------------------
  public String getSourceClassName()
  {
    // Inference is lazy. A record that is filtered out or never formatted never pays for the stack
    // walk.
    if (mNeedToInferCaller)
    {
      inferCaller ();
    }

    return super.getSourceClassName();
  }

  // ---------------------------------------

  public void setSourceClassName(String sourceClassName)
  {
    super.setSourceClassName (sourceClassName);

    // Only infer the caller once per client
    // call
    mNeedToInferCaller = false;
  }

  // ---------------------------------------

  public String getSourceMethodName()
  {
    // The second flag covers the case where the class was supplied by the listener but the method
    // still has to be found.
    if (mNeedToInferCaller || mNeedToFetchMethod)
    {
      // If mLogEvent implements MethodProvidingLogEvent, use getJavaLoggingMethodName to
      // get the name of the method. Otherwise, have to guess caller by looking
      // at stack frames
      if (mLogEvent instanceof MethodProvidingLogEvent)
      {
        // The setter clears both flags, so this runs once. A null name from the event is stored as
        // is and no stack walk follows.
        this.setSourceMethodName(((MethodProvidingLogEvent)mLogEvent).getJavaLoggingMethodName());
      }
      else
      {
        inferCaller ();
      }

    }

    return super.getSourceMethodName();
  }

  // -------------------------------------

  public void setSourceMethodName(String sourceMethodName)
  {
    super.setSourceMethodName (sourceMethodName);

    // Only infer the caller or method once per client
    // call
    mNeedToInferCaller = false;
    mNeedToFetchMethod = false;
  }

  // -------------------------------------
  // Infer the class/method name of the caller by walking the
  // stack frames of a freshly created throwable.

  private void inferCaller()
  {
    // Remember what was requested, then clear the flags so the
    // setters called below don't trigger another inference.
    boolean bOldNeedToInferCaller = mNeedToInferCaller;
    boolean bOldNeedToFetchMethod = mNeedToFetchMethod;
    // The flags are cleared before the walk. If no frame is found, the next getter call does not
    // retry, and the source stays unset.
    mNeedToInferCaller = false;
    mNeedToFetchMethod = false;



    // Get the stack trace.
    StackTraceElement stack[] = (new Throwable()).getStackTrace();
    // The top frames belong to this method, the getter and the handler code that called it. The
    // first loop skips them up to the first logging method. The second loop skips chained logging
    // frames, such as logError calling vlogError, and takes the caller after them.
    int ix = 0;

    // Search back to the first logging method
    while (ix < stack.length)
    {
      StackTraceElement frame = stack[ix];
      String cname = frame.getClassName();

      String method = frame.getMethodName();
      // The match is by method name only. A method named, for example, logInfo in any class counts
      // as a logging frame.
      if (sMethodNamesSet.contains(method))
      {
        break;
      }
      ++ix;
    }

    // Now search for the first frame before the "logXXX" methods
    while (ix < stack.length)
    {
      StackTraceElement frame = stack[ix];
      String cname = frame.getClassName();
      String method = frame.getMethodName();
      if (!sMethodNamesSet.contains(method))
      {
        // We've found the relevant frame
        if (bOldNeedToInferCaller)
          this.setSourceClassName(cname);

        // The class is set only if it was requested. The method is set if either flag was set.
        // Both setters clear the flags again.
        if (bOldNeedToInferCaller || bOldNeedToFetchMethod)
          this.setSourceMethodName(frame.getMethodName());
        return;
      }
      ++ix;
    }
    // We haven't found a suitable frame, so just punt. This is
    // OK as we are only committed to making a "best effort" here.
  }

  // ---------------------------------------

  static Set<String> createLoggingMethodNameSet ()
  {
    // This creates the set of logging method names whose frames
    // are skipped when looking for the caller.
    Set<String> setMethodNames = new HashSet<String> ();

    // There are two sets of methods:
    //   - logXXX
    //   - vlogXXX
    setMethodNames.add ("logInfo");
    setMethodNames.add ("logDebug");
    setMethodNames.add ("logWarning");
    setMethodNames.add ("logError");
    setMethodNames.add ("logTrace");

    setMethodNames.add ("vlogInfo");
    setMethodNames.add ("vlogDebug");
    setMethodNames.add ("vlogWarning");
    setMethodNames.add ("vlogError");
    setMethodNames.add ("vlogTrace");

    return setMethodNames;
  }

  // ---------------------------------------

  /**
   * Interface for LogEvent which may provide the name of the method
   * from which it was logged.
   */
  public interface MethodProvidingLogEvent
  {
    /**
     * May return null. The null is then stored as the method name, and no stack walk is done.
     */
    public String getJavaLoggingMethodName ();
  }
} // end of class
