package atg.nucleus.logging.commons;

import atg.nucleus.logging.DebugLogEvent;
import atg.nucleus.logging.ErrorLogEvent;
import atg.nucleus.logging.ExternalLogSystemLogListener;
import atg.nucleus.logging.InfoLogEvent;
import atg.nucleus.logging.LogEvent;
import atg.nucleus.logging.TraceLogEvent;
import atg.nucleus.logging.WarningLogEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The CommonsLoggingLogListener implements a log listener for the Apache
 * commons logging framework.  For each logged message, the listener creates a
 * org.apache.commons.logging.Log object named after the originating nucleus
 * component.  It then determines the message severity level, and logs the
 * message to the appropriate method in the commons framework.
 *
 */

public class CommonsLoggingLogListener
  extends ExternalLogSystemLogListener

{
  //-----------------------------------
  /**
   * @beaninfo
   *   description: Version String
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/logging/commons/CommonsLoggingLogListener.java#2 $$Change: 651448 $";

  // -------------------------------------
  /**
   * Extend the super class behavior to send the log event to the commons log
   * framework.
   *
   * @param pLogEvent the event to log
   */

  public void logEvent (LogEvent pLogEvent)
  {
    // The logger is named after the originating component, so commons logging configuration can
    // set levels and outputs per Nucleus component.
    String strLoggerName = getPseudoClassNameForNucleusPath
      ( pLogEvent.getOriginator());

    Log clog = LogFactory.getLog (strLoggerName);

    String strMessage = pLogEvent.getMessage ();

    Throwable exception = pLogEvent.getThrowable ();

    // The throwable may be null and is passed on unchanged at every level. Event types not listed
    // here go out at info.
    if ( pLogEvent instanceof ErrorLogEvent)
      clog.error (strMessage, exception);

    else if ( pLogEvent instanceof InfoLogEvent)
      clog.info (strMessage, exception);

    else if ( pLogEvent instanceof WarningLogEvent)
      clog.warn (strMessage, exception);

    else if ( pLogEvent instanceof DebugLogEvent)
    {
      // With useInfoForDebug set, debug and trace go out at info level. The "DEBUG " or "TRACE "
      // prefix keeps the original severity visible in the text.
      if (isUseInfoForDebug())
        clog.info("DEBUG "+strMessage, exception);
      else
        clog.debug (strMessage, exception);
    }
    else if ( pLogEvent instanceof TraceLogEvent)
    {
      if (isUseInfoForDebug())
        clog.info("TRACE "+strMessage, exception);
      else
        clog.trace (strMessage, exception);
    }
    else
      clog.info (strMessage, exception);
  }
  // -------------------------------------

} // end of class
