package atg.nucleus.logging;

/**
 * This adds a trace level to ApplicationLogging. VariableArgumentApplicationLoggingImpl checks for
 * this interface and uses the debug level when it is absent.
 */
public interface TraceApplicationLogging 
  extends ApplicationLogging
{
  // Used by version control: do not remove!!!!!
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/logging/TraceApplicationLogging.java#2 $$Change: 651448 $";

  //----------------------------------------
  // Default setting for trace logging

  public static final boolean DEFAULT_LOG_TRACE_STATUS = false;
  
  //----------------------------------------
  // Methods for Trace.
  
  public boolean isLoggingTrace();
  public void setLoggingTrace(boolean pLoggingTrace);

  /**
   * The overloads take a message, a throwable, or both, matching the other levels.
   */
  public void logTrace(String pLogMessage);
  public void logTrace(Throwable pThrowable);
  public void logTrace(String pLogMessage, Throwable pThrowable);

} // interface TraceApplicationLogging
