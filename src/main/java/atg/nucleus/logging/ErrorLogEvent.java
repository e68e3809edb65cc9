package atg.nucleus.logging;

/**
 * A class that represents error log events.
 * 
 */
public class ErrorLogEvent extends LogEvent {

  //-------------------------------------
  // class Version string
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/logging/ErrorLogEvent.java#2 $$Change: 651448 $";
  
  /**
   * This is printed as the first field of each log line and string form, marking the event as an
   * error.
   */
  static final String ERROR_LOG_ID = "**** Error";
  /**
   * Constructor which accepts a message string.
   */
  public ErrorLogEvent (String pMessage) { 
    super (pMessage); 
  }

  /**
   * Constructor which accepts an originator and a message string.
   */
  public ErrorLogEvent (String pMessage, String pOriginator) { 
    super (pMessage, pOriginator); 
  }

  /**
   * Constructor which accepts a Throwable.
   */
  public ErrorLogEvent (String pMessage, Throwable pThrowable) {
    super (pMessage, pThrowable);
  }

  /**
   * Constructor which accepts an originator, message string, and a Throwable.
   */
  public ErrorLogEvent (String pMessage, String pOriginator, Throwable pThrowable) {
    super (pMessage, pOriginator, pThrowable);
  }
  
  /**
   * Returns the constant identifier
   */
  public String getIdentifier() { 
    // Overrides the base identifier, so the subclass changes only this field of the output.
    return ERROR_LOG_ID; 
  }
}
