package atg.nucleus.logging.java;

import atg.nucleus.logging.DebugLogEvent;
import atg.nucleus.logging.ErrorLogEvent;
import atg.nucleus.logging.ExternalLogSystemLogListener;
import atg.nucleus.logging.InfoLogEvent;
import atg.nucleus.logging.LogEvent;
import atg.nucleus.logging.LogListener;
import atg.nucleus.logging.ShortLoggingNameManager;
import atg.nucleus.logging.TraceLogEvent;
import atg.nucleus.logging.WarningLogEvent;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * This class provides an adaptor from ApplicationLogging to Java Logging
 * (aka the java.util.logging framework).  The main function is to ensure
 * that messages are marked as originating from the appropriate
 * pseudo-java class names, and that severity levels are mapped appropriately.
 * <p>
 * Since the Java logging framework has no way to specify an arbitrary
 * type of severity level, we need to encode some of the information
 * into the message text itself.
 * <p>
 * The main service this provides is to mark a message as originating
 * from a pseudo-java class name generated from the nucleus path name
 * of the originating component.
 * <p>
 * This class supports the useNucleusPathForClassName on the
 * ExternalLogSystemLogListener to report the nucleus path of the
 * originator as the source class name, shortened unless full paths
 * are used.
 */

public class JavaLoggingLogListener
  extends ExternalLogSystemLogListener
  implements LogListener

{
  //-----------------------------------
  /**
   * @beaninfo
   *   description: Version String
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/logging/java/JavaLoggingLogListener.java#2 $$Change: 651448 $";

  //-----------------------------------
  // Constructors
  //-----------------------------------

  ShortLoggingNameManager mShortLoggingNameManager ;

  public JavaLoggingLogListener ()
  {
    // The factory is overridable and runs during this constructor, before any subclass fields are
    // initialized.
    mShortLoggingNameManager = createShortLoggingNameManager ();
  }

  // ---------------------------------

  /**
   * Set AlwaysFetchMethod. True by default.
   * <p>
   * If true, Java-specific logging tries to retrieve the name of the
   * method which originated the log message. This can lead to
   * performance issues, since inspecting stack frames is
   * potentially expensive.
   */
  public void setAlwaysFetchMethod (boolean pAlwaysFetchMethod)
  {
    mAlwaysFetchMethod = pAlwaysFetchMethod;
  }

  // -------------------------------------

  public boolean isAlwaysFetchMethod ()
  {
    return mAlwaysFetchMethod;
  }

  /**
   * Defaults to true, so every record that reaches a handler asks for the method name, which may
   * mean a stack walk.
   */
  private boolean mAlwaysFetchMethod = true;

  //-----------------------------------

  public Logger getLoggerForLogEvent (LogEvent pLogEvent)
  {
    // See if the class has a 1.4-style logger.
    String strLoggerName = getPseudoClassNameForNucleusPath ( pLogEvent.getOriginator () );

    // Logger.getLogger returns the same instance for the same name, so configuration set on a
    // component's pseudo class name applies to all its events.
    Logger jlogger = Logger.getLogger (strLoggerName);

    return jlogger;
  }

  // -------------------------------------

  /**
   * Whether to prepend debug, trace, or error messages
   * with (DEBUG), (TRACE) or (Error).
   * <p>
   * By default true.
   */

  public void setPrependNucleusLoggingLevelIdentifiers( boolean pPrependNucleusLoggingLevelIdentifiers )
  {
    mPrependNucleusLoggingLevelIdentifiers = pPrependNucleusLoggingLevelIdentifiers;
  }

  // -------------------------------------

  public boolean isPrependNucleusLoggingLevelIdentifiers()
  {
    return mPrependNucleusLoggingLevelIdentifiers;
  }

  private boolean      mPrependNucleusLoggingLevelIdentifiers = true; 

  //-----------------------------------
  /**
   *
   * Sends the log event on to the Java logger with the mapped level
   * and message.
   *
   */
  public void logEvent(final LogEvent pLogEvent)
  {
    Logger jlogger = getLoggerForLogEvent (pLogEvent);

    Level jlevel;
    String strPrefix = null;

    if ( pLogEvent instanceof ErrorLogEvent)
    {
      jlevel =  Level.SEVERE;
      // Error, debug and trace get a text prefix, because Java levels cannot carry these Nucleus
      // severities exactly.
      strPrefix = "(Error) ";
    }

    else if ( pLogEvent instanceof InfoLogEvent)
      jlevel =  Level.INFO;

    else if ( pLogEvent instanceof WarningLogEvent)
      jlevel = Level.WARNING;

    else if ( pLogEvent instanceof DebugLogEvent)
    {
      if (isUseInfoForDebug())
        jlevel = Level.INFO;
      else
        jlevel = Level.FINE;
      // Debug and trace both map to FINE, or to INFO, and only the prefix tells them apart.
      // HandlerToLogListener maps FINE back to a debug event.
      strPrefix = "(DEBUG) ";
    }
    else if ( pLogEvent instanceof TraceLogEvent)
    {
      if (isUseInfoForDebug())
        jlevel = Level.INFO;
      else
        jlevel = Level.FINE;
      strPrefix = "(TRACE) ";
    }
    else
      jlevel = Level.CONFIG;

    // Events of any other type go out at CONFIG without a prefix. With a prefix, an error "boom"
    // becomes "(Error) boom".
    DynamoJavaLogRecord jlrecord;
    if (strPrefix==null)
      jlrecord = new DynamoJavaLogRecord (jlevel, pLogEvent);

    else
    {
      jlrecord = new DynamoJavaLogRecord (jlevel,
                                          strPrefix+pLogEvent.getMessage (),
                                          pLogEvent);
    }

    // Setting the class name here clears the record's infer flag, so at most the method name is
    // still looked up later.
    if ( isUseNucleusPathForClassName())
    {
      String strOriginator = pLogEvent.getOriginator ();

      // A null originator becomes an empty name, so the short name lookup and the record get a
      // string.
      if (strOriginator==null)
        strOriginator = "";


      if (!isUseFullPaths ())
      {
        strOriginator = mShortLoggingNameManager.getShortName
          (strOriginator);

      }
      jlrecord.setSourceClassName (strOriginator);
    }

    // Needed when the class was set above. Without it, the method name would never be looked up
    // after setSourceClassName cleared inference.
    if (isAlwaysFetchMethod ())
      jlrecord.setNeedToFetchMethod (true);

    // Logger.log drops records below the logger's level before any handler calls the source
    // getters, so no stack walk happens for them.
    jlogger.log (jlrecord);
  }

  protected ShortLoggingNameManager createShortLoggingNameManager ()
  {
    return new JavaShortLoggingNameManager ();
  }

  // ---------------------------------------

  class NoMethodInfoLogEvent
    extends InfoLogEvent
    implements DynamoJavaLogRecord.MethodProvidingLogEvent
  {
    public NoMethodInfoLogEvent(String pMessage, String pOriginator, Throwable pThrowable)
    {
      super( pMessage, pOriginator, pThrowable);
    }

    public String getJavaLoggingMethodName ()
    {
      return null;
    }
  }

  /**
   * This overrides to handle how we actually log information about short
   * log names
   */
  class JavaShortLoggingNameManager
    extends ShortLoggingNameManager
  {
    /**
     * The originator is this listener's own absolute name, so mapping lines appear under this
     * listener's logger, not under the component's.
     */
    protected void printNewMapping (String pShortName, String pLongName)
    {
      // Log the mapping directly through logEvent with a NoMethodInfoLogEvent,
      // which returns null from getJavaLoggingMethodName so no stack frames
      // are inspected for the method name.
      JavaLoggingLogListener.this.logEvent(new NoMethodInfoLogEvent("Mapping " + pShortName +
                                             " -> " + pLongName, JavaLoggingLogListener.this.getAbsoluteName(), null));
    }
  }

} // end of class
