package atg.nucleus.logging;

import java.util.EventListener;

/**
 * Defines LogListener events handled by Loggers as defined
 * by the Dynamo JavaBeans specification.
 *
 * 
 */
public interface LogListener extends EventListener {
  //-------------------------------------
  // class Version string
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/logging/LogListener.java#2 $$Change: 651448 $";
  
  /**
   * This method should be implemented to capture events generated
   * by a component being logged.
   */
  void logEvent (final LogEvent pLogEvent);
}
