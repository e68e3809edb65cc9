package atg.nucleus.logging;

/**
 * This class can be embedded by components which want to support
 * logging.  It forwards all logging calls to the logger set with
 * {@code setLogger}, and does nothing when no logger is set.
 * Trace calls are forwarded only if the logger is a
 * {@code TraceApplicationLogging}.
 */
public class LoggingSupport extends VariableArgumentApplicationLoggingImpl
                            implements TraceApplicationLogging {

  /** Class version string. */
  public static String CLASS_VERSION =
	  "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/logging/LoggingSupport.java#2 $$Change: 651448 $";
  
  /** Parent logger */
  ApplicationLogging mLogger;

  /**
   * With no logger, every log call does nothing and every query returns false.
   */
  public LoggingSupport() {
  }

  public LoggingSupport(ApplicationLogging pLogger) {
	  setLogger(pLogger);
  }

  public ApplicationLogging getLogger() {
    return mLogger;
  }
      
  /**
   * Null is allowed and turns all calls into no-ops. No flags are kept here, so levels come from
   * the new logger only.
   */
  public void setLogger(ApplicationLogging pLogger) {
    mLogger = pLogger;
  }
  
  /// {@code ApplicationLogging} methods for set and query

  public boolean isLoggingInfo() { 
	  // Returning false with no logger lets callers that check first skip building the message.
	  if (mLogger == null) return false;
	  else return mLogger.isLoggingInfo();
  }
  
  public void setLoggingInfo(boolean pLogging) { 
	  // With no logger the setting is dropped, not remembered. Setting levels before setLogger has
	  // no effect.
	  if (mLogger != null) 
		  mLogger.setLoggingInfo(pLogging);
  }

  public boolean isLoggingWarning() { 
	  if (mLogger == null) return false;
	  else return mLogger.isLoggingWarning();
  }
  
  public void setLoggingWarning(boolean pLogging) { 
  	  if (mLogger != null) 
  	  mLogger.setLoggingWarning(pLogging);
  }

  public boolean isLoggingError() { 
	  if (mLogger == null) return false;
	  else return mLogger.isLoggingError();
  }
  
  public void setLoggingError(boolean pLogging) { 
  	  if (mLogger != null) 
  	  mLogger.setLoggingError(pLogging);
  }

  public boolean isLoggingDebug() { 
	  if (mLogger == null) return false;
	  else return mLogger.isLoggingDebug();
  }
  
  public void setLoggingDebug(boolean pLogging) { 
  	  if (mLogger != null) 
  	  mLogger.setLoggingDebug(pLogging);
  }
  
  public boolean isLoggingTrace() {
	  // instanceof is false for null, so this also covers the case of no logger.
	  if (!(mLogger instanceof TraceApplicationLogging)) return false;
	  else return ((TraceApplicationLogging)mLogger).isLoggingTrace();
  }
  
  /**
   * Ignored unless the logger supports trace.
   */
  public void setLoggingTrace(boolean pLogging) {
	  if (mLogger instanceof TraceApplicationLogging) 
		  ((TraceApplicationLogging)mLogger).setLoggingTrace(pLogging);
  }
  
  /// logging functionality
 
  /// Print an informational message.
  public void logInfo(String pMessage) { 
	  if (mLogger != null) 
  	  mLogger.logInfo(pMessage);
  }
  
  /// Print an informational message.
  public void logInfo(Throwable pException) {
	  if (mLogger != null) 
	  mLogger.logInfo(pException);
  }
  
  /// Print an informational message and exception.
  public void logInfo(String pMessage, Throwable pException) { 
		  if (mLogger != null) 
		  mLogger.logInfo(pMessage, pException);
  }

  /// Print a warning message.
  public void logWarning(String pMessage) { 
	  if (mLogger != null) 
  	  mLogger.logWarning( pMessage);
  }
  
  /// Print a warning message.
  public void logWarning( Throwable pException) {
	  if (mLogger != null) 
  	  mLogger.logWarning(pException);
  }

  /// Print a warning message and exception.
  public void logWarning(String pMessage, Throwable pException) { 
		  if (mLogger != null) 
  	  mLogger.logWarning( pMessage, pException);
  }

  /// Print an error message.
  public void logError(String pMessage) { 
	  if (mLogger != null) 
  	  mLogger.logError( pMessage);
  }
  
  /// Print an error message.
  public void logError(Throwable pException) {
	  if (mLogger != null) 
  	  mLogger.logError(pException);
  }

  /// Print an error message and exception.
  public void logError(String pMessage, Throwable pException) { 
		  if (mLogger != null) 
  	  mLogger.logError( pMessage, pException);
  }

  /// Print a debug message.
  public void logDebug(String pMessage) { 
	  if (mLogger != null) 
  	  mLogger.logDebug( pMessage);
  }
  
  /// Print a debug message.
  public void logDebug(Throwable pException) {
	  if (mLogger != null) 
  	  mLogger.logDebug(pException);
  }

  /// Print a debug message and exception.
  public void logDebug(String pMessage, Throwable pException) { 
		  if (mLogger != null) 
  	  mLogger.logDebug( pMessage, pException);
  }

  public void logTrace(String pMessage) {
	  // Trace messages to a logger without trace support are dropped, not sent as debug.
	  if (mLogger instanceof TraceApplicationLogging) {
		  ((TraceApplicationLogging)mLogger).logTrace(pMessage);
	  }
  }
  
  public void logTrace(Throwable pException) {
	  if (mLogger instanceof TraceApplicationLogging) {
		  ((TraceApplicationLogging)mLogger).logTrace(pException);
	  }
  }

  public void logTrace(String pMessage, Throwable pException) { 
	  if (mLogger instanceof TraceApplicationLogging) {
		  ((TraceApplicationLogging)mLogger).logTrace(pMessage, pException);
	  }
  }

  /**
   * Returns this object as the logger used for variable-argument logging.
   */
  protected ApplicationLogging getLoggingForVlogging() {
    // Variable-argument calls come back through this object and so follow the same null and trace
    // rules.
    return this;
    }
}
