package atg.nucleus.logging;

/**
 * This interface describes logging capabilities used by ATG service classes.
 *
 * @see LoggingSupport
 **/
public interface ApplicationLogging
{
  /** Class version string */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/logging/ApplicationLogging.java#2 $$Change: 651448 $";

  // 
  // Default log settings for info, error, warning, and debug
  // 
  public static final boolean DEFAULT_LOG_INFO_STATUS = true;
  public static final boolean DEFAULT_LOG_ERROR_STATUS = true;
  public static final boolean DEFAULT_LOG_WARNING_STATUS = true;
  /**
   * Debug is the only level that is off by default, so a component writes debug output only after
   * it is turned on explicitly.
   */
  public static final boolean DEFAULT_LOG_DEBUG_STATUS = false;


  /**
   * Tells the component whether to log informational messages.
   * 
   **/
  public boolean isLoggingInfo();

  /**
   * Called to tell component whether to log informational messages.
   * 
   **/
  public void setLoggingInfo(boolean pLoggingInfo);
  

  /**
   * Tells the component whether to log warning messages.
   * 
   **/
  public boolean isLoggingWarning();
  
  /**
   * Called to tell component whether to log warning messages.
   * 
   **/
  public void setLoggingWarning(boolean pLoggingWarning);


  /**
   * Tells the component whether to log error messages.
   * 
   **/
  public boolean isLoggingError();
  
  /**
   * Called to tell component whether to log error messages.
   * 
   **/
  public void setLoggingError(boolean pLoggingError);
  
  /**
   * Tells the component whether to log Debug messages.
   * 
   **/
  public boolean isLoggingDebug();
  
  /**
   * Called to tell comoponent whether to log Debug messages
   * 
   */
  public void setLoggingDebug(boolean pLoggingDebug);


  // 
  // Methods that allow objects to write logging messages
  // 
  
  public void logInfo(String pMessage);

  /**
   * Each level has three overloads: message only, throwable only, and message with throwable.
   */
  public void logInfo(Throwable pThrowable);

  public void logInfo(String pMessage, Throwable pThrowable);

  public void logWarning(String pMessage);

  public void logWarning(Throwable pThrowable);

  public void logWarning(String pMessage, Throwable pThrowable);

  public void logError(String pMessage);

  public void logError(Throwable pThrowable);

  public void logError(String pMessage, Throwable pThrowable);

  public void logDebug(String pMessage);

  public void logDebug(Throwable pThrowable);

  public void logDebug(String pMessage, Throwable pThrowable);


}
