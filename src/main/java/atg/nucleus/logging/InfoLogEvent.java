package atg.nucleus.logging;

/**
 * A class that represents info log events
 *
 */
public class InfoLogEvent extends LogEvent {
  //-------------------------------------
  // class Version string
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/logging/InfoLogEvent.java#2 $$Change: 651448 $";
  
  /**
   * This is printed as the first field of each log line and string form, marking the event as
   * info.
   */
  static final String INFO_LOG_ID = "**** info";
  
  /**
   * Constructor which accepts a message string.
   */
  public InfoLogEvent (String pMessage) { 
    super (pMessage); 
  }
  
  /**
   * Constructor which accepts an originator and a message string.
   */
  public InfoLogEvent (String pMessage, String pOriginator) { 
    super (pMessage, pOriginator); 
  }
  
  /**
   * Constructor which accepts a Throwable.
   */
  public InfoLogEvent (String pMessage, Throwable pThrowable) {
    super (pMessage, pThrowable);
  }
  
  /**
   * Constructor which accepts an originator, message string, and a Throwable.
   */
  public InfoLogEvent (String pMessage, String pOriginator, Throwable pThrowable) {
    super (pMessage, pOriginator, pThrowable);
  }

  /**
   * Returns the constant identifier
   */
  public String getIdentifier() { return INFO_LOG_ID; }
}
