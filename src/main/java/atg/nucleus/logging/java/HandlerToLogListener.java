package atg.nucleus.logging.java;

import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;
import atg.nucleus.ServiceListener;
import atg.nucleus.logging.ApplicationLoggingImpl;
import atg.nucleus.logging.ApplicationLoggingSender;
import atg.nucleus.logging.DebugLogEvent;
import atg.nucleus.logging.ErrorLogEvent;
import atg.nucleus.logging.InfoLogEvent;
import atg.nucleus.logging.LogEvent;
import atg.nucleus.logging.LoggingPropertied;
import atg.nucleus.logging.TraceLogEvent;
import atg.nucleus.logging.WarningLogEvent;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * This class provides a simple handler to log listeners which can be added
 * to the Java logging handler tree.  When published to, a log message
 * will be fed through the ApplicationLogging Dynamo logging system.
 * <p>
 * This class implements LoggingPropertied so use of standard Dynamo
 * property  manipulation mechanisms are possible.
 */

public class HandlerToLogListener
  extends Handler
  implements LoggingPropertied,
             ServiceListener
{
  //-----------------------------------
  /**
   * @beaninfo
   *   description: Version String
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/logging/java/HandlerToLogListener.java#2 $$Change: 651448 $";

  //-----------------------------------

  ApplicationLoggingImpl mLogging;
  /**
   * Read again in stopService, so change it only while the service is stopped. Otherwise the
   * handler may be left on the root logger.
   */
  boolean mRegisterWithRootLogger;

  public HandlerToLogListener()
  {
    // Named after this class until startService initializes the sender from the service event.
    mLogging = new ApplicationLoggingImpl( getClass().getName() );
    // by default, after connection to Nucleus we will register this log listener
    // with the root logger.  We can alter whether or not we want that to happen
    this.mRegisterWithRootLogger = true;
  }

  // -------------------------------------

  /**
   * Set whether we should register with the root logger
   */
  public void setRegisterWithRootLogger (boolean pRegisterWithRootLogger)
  {
    mRegisterWithRootLogger = pRegisterWithRootLogger;
  }


  // -------------------------------------

  /**
   * Returns true if we should register with the root logger
   */
  public boolean isRegisterWithRootLogger ()
  {
    return this.mRegisterWithRootLogger;
  }


  // -------------------------------------

  /**
   * Get the ApplicationLoggingSender we use to actually send the
   * events to Nucleus
   */
  public ApplicationLoggingSender getLogging ()
  {
    return mLogging;
  }


  // -------------------------------------
  // Handler overrides
  //-------------------------------------

  /**
   * Send the given log record to Dynamo's logging system
   */
  public synchronized void publish (LogRecord pRecord)
  {
    // Is not loggable, forget it
    if (!isLoggable (pRecord))
      return;

    // What level do we log to?
    Level jlevel = pRecord.getLevel ();
    // This is the record's raw message. Parameters and resource bundle localization are not
    // applied here.
    String strMessage = pRecord.getMessage ();

    // Yields "class method", for example "com.acme.Foo doWork". A missing part is rendered as
    // "null" by string concatenation.
    String strIdentifier = getIdentifierFromLogRecord (pRecord);
    Throwable thrown = pRecord.getThrown ();

    // Create the appropriate type of LogEvent for this event.
    LogEvent logEvent;

    // Levels are compared by identity, so only the standard Level constants match. CONFIG, custom
    // levels and other instances fall through to a plain LogEvent.
    if ( jlevel == Level.SEVERE)
      logEvent = new ErrorLogEvent (strMessage, strIdentifier, thrown);

    else if ( jlevel == Level.INFO)
      logEvent = new InfoLogEvent (strMessage, strIdentifier, thrown);

    else if ( jlevel == Level.WARNING)
      logEvent = new WarningLogEvent (strMessage, strIdentifier, thrown);

    else if ( jlevel == Level.FINE)
      logEvent = new DebugLogEvent (strMessage, strIdentifier, thrown);

      // Finer than fine - i.e. debug, done as trace
    else if ( jlevel == Level.FINER)
      logEvent = new TraceLogEvent (strMessage, strIdentifier, thrown);

    else if ( jlevel == Level.FINEST)
      logEvent = new TraceLogEvent (strMessage, strIdentifier, thrown);

    else
      logEvent = new LogEvent (strMessage, strIdentifier, thrown);

    // publish is synchronized, so events from concurrent threads reach the sender one at a time.
    mLogging.sendLogEvent (logEvent);
  }


  //------------------------------------
  /**
   * Returns an identifier for the originator of the log flow
   *
   */
  protected String getIdentifierFromLogRecord (LogRecord pLogRecord)
  {
    return pLogRecord.getSourceClassName() + " " +
      pLogRecord.getSourceMethodName ();
  }

  // -------------------------------------
  // ServiceListener methods
  //-------------------------------------

  /**
   * Connect the logging sender to the given scope.
   */
  public void startService (ServiceEvent pEvent)
    throws ServiceException
  {
    mLogging.initializeFromServiceEvent (pEvent);

    // Registering is done only after the sender is initialized, so no record is forwarded to an
    // unconnected sender.
    if (isRegisterWithRootLogger ())
    {
      LogManager logManager = LogManager.getLogManager ();
      // This is the root logger. Every logger that uses its parent handlers will reach this
      // handler.
      Logger rootLogger = logManager.getLogger( "" );
      rootLogger.addHandler( this );
    }
  }


  // -------------------------------------

  /**
   * Disconnect the logging sender from Dynamo, and no longer
   * publishing to it.
   */
  public void stopService ()
  {
    if (isRegisterWithRootLogger ())
    {
      LogManager logManager = LogManager.getLogManager ();
      Logger rootLogger = logManager.getLogger( "" );
      rootLogger.removeHandler( this );
    }
  }

  // -------------------------------------
  // Dummy methods required by Handler interface
  //-------------------------------------

  public void flush ()
  {
  }

  // -------------------------------------

  public void close ()
  {
  }
  //-------------------------------------



  //-------------------------------------

  // for easy testing
  public void testLogging ()
  {
    LogManager logManager = LogManager.getLogManager ();
    Logger rootLogger = logManager.getLogger( "" );

    // Goes through the root logger to all its handlers, including this one once it is registered.
    rootLogger.log (Level.INFO, "This is informative.");
  }

  //-------------------------------------

} // end of class
