package atg.nucleus.logging;

import atg.core.exception.StackTraceUtils;

import java.text.MessageFormat;

/**
 * Implements {@link atg.nucleus.logging.ApplicationLogging} by forwarding to an
 * optional parent logger, or by printing to the standard output and error
 * streams when no parent logger is set. Also counts logged warnings and errors
 * and offers a {@code MessageFormat} based formatting helper.
 */


public class LoggingFormatter 
  extends VariableArgumentApplicationLoggingImpl 
  implements ApplicationLogging
  {

  /** Class version string. */
  public static String CLASS_VERSION = 
	  "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/logging/LoggingFormatter.java#2 $$Change: 651448 $";
    
  /// Counters, flags, and objects.
  
  /** True if we will log error messages. */
    protected boolean        mLoggingError   = true;

  /** The number of error messages logged. */
  protected int mErrorCount;

  /** True if we will log warning messages. */
  protected boolean        mLoggingWarning = true;

  /** The number of warning messages logged. */
  protected int mWarningCount;

  /** True if we will log debug messages. */
  protected boolean        mLoggingDebug   = false;

  /** True if we will log info messages. */
  protected boolean        mLoggingInfo    = true;
  
  /** True if we will log trace messages. */
  protected boolean 	   mLoggingTrace	 = false;

  /** Optional output target can be set and reset whenever formatter is in use. */
  protected ApplicationLogging mApplicationLogger;

  /** Creates a formatter without a parent logger. */
  public LoggingFormatter() {
    }


  /** Creates a formatter that forwards to the given parent logger. */
  public LoggingFormatter(ApplicationLogging pParentLogger) {
    // A null parent means messages are printed to System.out or System.err.
    setApplicationLogger(pParentLogger);
    }
  
  /// Generic service support
  
  /**
   * Returns the number of errors sent to this ApplicationLogging object.
   */
  public int getErrorCount() {
    return mErrorCount;
    }

  /**
   * Returns the number of warnings sent to this ApplicationLogging object.
   */
  public int getWarningCount() {
    return mWarningCount;
    }
  
  /// {@code ApplicationLogging} store, default to our own if not set, {@code isLoggingFoo()} methods.

  /**
   * Stores the logger that we will send the received log messages to.
   * @param pLogger the logger
   */
  public void setApplicationLogger(ApplicationLogging pLogger) {
      // Null switches output back to the standard streams. The local flags and counters are kept
      // across the switch.
      mApplicationLogger = pLogger;
      }
      
  /** Returns true if info logging is enabled. */
  public boolean isLoggingInfo() {
    // With a parent set, the local flag is not read. The answer is whatever the parent reports.
    if(mApplicationLogger != null)
      return mApplicationLogger.isLoggingInfo();
    else
      return mLoggingInfo;
    }

  /** Enables or disables info logging, if possible. */
  public void setLoggingInfo(boolean pLoggingInfo) {
    if(mApplicationLogger != null)
      mApplicationLogger.setLoggingInfo(pLoggingInfo);
    // The local flag is always stored, so it takes effect as soon as the parent is cleared.
    mLoggingInfo = pLoggingInfo;
    }

  /** Returns true if warning logging is enabled. */
  public boolean isLoggingWarning() {
    if(mApplicationLogger != null)
      return mApplicationLogger.isLoggingWarning();
    else
      return mLoggingWarning;
    }

  /** Enables or disables warning logging. */
  public void setLoggingWarning(boolean pLoggingWarning) {
    if(mApplicationLogger != null)
      mApplicationLogger.setLoggingWarning(pLoggingWarning);
    mLoggingWarning = pLoggingWarning;
    }

  /** Returns true if error logging is enabled. */
  public boolean isLoggingError() {
    if(mApplicationLogger != null)
      return mApplicationLogger.isLoggingError();
    else
      return mLoggingError;
    }

  /** Enables or disables error logging. */
  public void setLoggingError(boolean pLoggingError) {
    if(mApplicationLogger != null)
      mApplicationLogger.setLoggingError(pLoggingError);
    mLoggingError = pLoggingError;
    }

  /** Returns true if debug logging is enabled. */
  public boolean isLoggingDebug() {
    if(mApplicationLogger != null)
      return mApplicationLogger.isLoggingDebug();
    else
      return mLoggingDebug;
    }

  /** Enables or disables debug logging. */
  public void setLoggingDebug(boolean pLoggingDebug) {
    if(mApplicationLogger != null)
      mApplicationLogger.setLoggingDebug(pLoggingDebug);
    mLoggingDebug = pLoggingDebug;
    }
    
  /** Returns true if trace logging is enabled. */
  public boolean isLoggingTrace() {
	  // A parent without trace support reports its debug flag as the trace flag. Only a null
	  // parent uses mLoggingTrace.
	  if(mApplicationLogger != null) 
		  if (mApplicationLogger instanceof TraceApplicationLogging)
			  return ((TraceApplicationLogging)mApplicationLogger).isLoggingTrace();
		  else
			  return mApplicationLogger.isLoggingDebug();
	  else
		  return mLoggingTrace;
  }
  
  /** Enables or disables trace logging. */
  public void setLoggingTrace(boolean pLoggingTrace) {
	  // For a parent without trace support, only the local flag changes. isLoggingTrace then keeps
	  // returning the parent's debug flag, not the value just set.
	  if(mApplicationLogger != null &&
		 mApplicationLogger instanceof TraceApplicationLogging)
		  ((TraceApplicationLogging)mApplicationLogger).setLoggingTrace(pLoggingTrace);
	  mLoggingTrace = pLoggingTrace;
  }
  
  /// Logging methods
  
  /**
   * Returns logging identifier.
   */
  protected String getLoggingIdentifier() {
    // Uses the runtime class, so subclasses show their own name in the printed prefix, e.g. "Info
    // com.example.Foo: started".
    return getClass().getName();
    }

  /** Logs an informational message. */
  public void logInfo(String pMessage) {
    // No level check is made, so this prints even when mLoggingInfo is false. Info, debug and
    // trace go to System.out; warnings and errors go to System.err.
    if (mApplicationLogger == null)
      System.out.println("Info "+getLoggingIdentifier()+": "+pMessage);
    else mApplicationLogger.logInfo(pMessage);
    }

  /** Logs an informational message from the given throwable. */
  public void logInfo(Throwable pThrowable) {
    if (mApplicationLogger == null)
      System.out.println("Info "+getLoggingIdentifier()+": "+
	StackTraceUtils.getStackTrace(pThrowable, -1, -1));
    else mApplicationLogger.logInfo(pThrowable);
    }

  /** Logs an informational message and a throwable. */
  public void logInfo(String pMessage, Throwable pThrowable) {
    if (mApplicationLogger == null)
      System.out.println("Info "+getLoggingIdentifier()+": "+pMessage+": "+
	StackTraceUtils.getStackTrace(pThrowable, -1, -1));
    else mApplicationLogger.logInfo(pMessage, pThrowable);
    }

  /** Logs a warning message. */
  public void logWarning(String pMessage) {
    // Counted before dispatch and whether or not a parent is set, so the count includes warnings
    // the parent may filter out.
    mWarningCount++;
    if (mApplicationLogger == null)
      System.err.println("Warning "+getLoggingIdentifier()+": "+pMessage);
    else mApplicationLogger.logWarning(pMessage);
    }

  /** Logs a warning from the given throwable. */
  public void logWarning(Throwable pThrowable) {
    mWarningCount++;
    if (mApplicationLogger == null)
      System.err.println("Warning "+getLoggingIdentifier()+": "+
	StackTraceUtils.getStackTrace(pThrowable, -1, -1));
    else mApplicationLogger.logWarning(pThrowable);
    }

  /** Logs a warning message and a throwable. */
  public void logWarning(String pMessage, Throwable pThrowable) {
    mWarningCount++;
    if (mApplicationLogger == null)
      System.err.println("Warning "+getLoggingIdentifier()+": "+pMessage+": "+
	StackTraceUtils.getStackTrace(pThrowable, -1, -1));
    else mApplicationLogger.logWarning(pMessage, pThrowable);
    }

  /** Logs an error message. */
  public void logError(String pMessage) {
    // Same counting rule as warnings: every call counts, forwarded or printed.
    mErrorCount++;
    if (mApplicationLogger == null)
      System.err.println("Error "+getLoggingIdentifier()+": "+pMessage);
    else mApplicationLogger.logError(pMessage);
    }

  /** Logs an error message from the given throwable. */
  public void logError(Throwable pThrowable) {
    mErrorCount++;
    if (mApplicationLogger == null)
      System.err.println("Error "+getLoggingIdentifier()+": "+
  	        StackTraceUtils.getStackTrace(pThrowable, -1, -1));
    else mApplicationLogger.logError(pThrowable);
    }

  /** Logs an error message and a throwable. */
  public void logError(String pMessage, Throwable pThrowable) {
    mErrorCount++;
    if (mApplicationLogger == null)
      System.err.println("Error "+getLoggingIdentifier()+": "+pMessage+": "+
  	    StackTraceUtils.getStackTrace(pThrowable, -1, -1));
    else mApplicationLogger.logError(pMessage, pThrowable);
    }

  /** Logs a debug message. */
  public void logDebug(String pMessage) {
    if (mApplicationLogger == null)
      System.out.println("Debug "+getLoggingIdentifier()+": "+pMessage);
    else mApplicationLogger.logDebug(pMessage);
    }

  /** Logs a debug message from the given throwable. */
  public void logDebug(Throwable pThrowable) {
    if (mApplicationLogger == null)
      System.out.println("Debug "+getLoggingIdentifier()+": "+
	StackTraceUtils.getStackTrace(pThrowable, -1, -1));
    else mApplicationLogger.logDebug(pThrowable);
    }

  /** Logs a debug message and a throwable. */
  public void logDebug(String pMessage, Throwable pThrowable) {
    if (mApplicationLogger == null)
      System.out.println("Debug "+getLoggingIdentifier()+": "+pMessage+": "+
	StackTraceUtils.getStackTrace(pThrowable, -1, -1));
    else mApplicationLogger.logDebug(pMessage, pThrowable);
    }
  
  /**
   * Logs a trace message.
   * 
   * @param pMessage the trace message to log
   */
  public void logTrace(String pMessage) {
	// Without trace support in the parent, trace messages are sent as debug messages.
	if (mApplicationLogger == null)
	  System.out.println("Trace "+getLoggingIdentifier()+": "+pMessage);
	else {
	  if (mApplicationLogger instanceof TraceApplicationLogging) {
		((TraceApplicationLogging)mApplicationLogger).logTrace(pMessage);
	  }
	  else mApplicationLogger.logDebug(pMessage);
	}
  }
  
  /**
   * Logs a trace message from the given throwable.
   * 
   * @param pThrowable a throwable from which to log the trace message
   */
  public void logTrace(Throwable pThrowable) {
	if (mApplicationLogger == null)
	  System.out.println("Trace "+getLoggingIdentifier()+": "+
				 StackTraceUtils.getStackTrace(pThrowable, -1, -1));
	else {
	  if (mApplicationLogger instanceof TraceApplicationLogging) {
		((TraceApplicationLogging)mApplicationLogger).logTrace(pThrowable);
	  }
	  else mApplicationLogger.logDebug(pThrowable);
	}
  }

  /**
   * Logs a trace message and a throwable.
   * 
   * @param pMessage the trace message to log
   * @param pThrowable the throwable to log
   */
  public void logTrace(String pMessage, Throwable pThrowable) {
	if (mApplicationLogger == null)
	  System.out.println("Trace "+getLoggingIdentifier()+": "+pMessage+": "+
				 StackTraceUtils.getStackTrace(pThrowable, -1, -1));
	else {
	  if (mApplicationLogger instanceof TraceApplicationLogging)
		((TraceApplicationLogging)mApplicationLogger).logTrace(pMessage, pThrowable);
	  else
		mApplicationLogger.logDebug(pMessage, pThrowable);
	}
  }
  
  /// Utility: message formatter
  
  /**
   * Returns a string where the message has had the arguments inserted.
   * @param strMessage the {@code MessageFormat} pattern
   * @param pArgs the objects passed as arguments
   * @return the formatted string
   */
  public static String format(String strMessage, Object... pArgs) {
    // Varargs form: format("{0} of {1}", 3, 7) gives "3 of 7". A lone Object[] argument is spread
    // over the placeholders.
    return(MessageFormat.format(strMessage, pArgs));
    }

  /**
   * Returns this object as the logger used for variable-argument logging.
   */
  protected ApplicationLogging getLoggingForVlogging() {
    // Variable-argument calls are routed back through this object, so they use the same
    // parent-or-stream handling and counters.
    return this;
    }
  }
