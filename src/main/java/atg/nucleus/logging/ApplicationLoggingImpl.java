package atg.nucleus.logging;

import atg.nucleus.Nucleus;
import atg.nucleus.ServiceEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A stand-alone ApplicationLogging: holds the logging flags and a list of
 * log listeners, and sends each logged message as a LogEvent to those
 * listeners, named after its logging identifier (the component's absolute
 * name once it is known). Used where an object that is not a GenericService
 * needs to log.
 */
public class ApplicationLoggingImpl extends VariableArgumentApplicationLoggingImpl
  implements ApplicationLoggingSender, TraceApplicationLogging
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/logging/ApplicationLoggingImpl.java#2 $$Change: 651448 $";

  //-------------------------------------
  /** The originator of the log events */
  String mLoggingIdentifier;

  List<LogListener> mLogListeners = new CopyOnWriteArrayList<LogListener>();

  boolean mLoggingInfo = true;
  boolean mLoggingWarning = true;
  boolean mLoggingError = true;
  boolean mLoggingDebug = false;
  boolean mLoggingTrace = false;

  //-------------------------------------
  public ApplicationLoggingImpl() {
  }

  /**
   * @param pLoggingIdentifier the originator named in the log events
   */
  public ApplicationLoggingImpl(String pLoggingIdentifier) {
    mLoggingIdentifier = pLoggingIdentifier;
  }

  //-------------------------------------
  public String getLoggingIdentifier() {
    return mLoggingIdentifier;
  }

  public void setLoggingIdentifier(String pLoggingIdentifier) {
    mLoggingIdentifier = pLoggingIdentifier;
  }

  //-------------------------------------
  /**
   * Takes the logging identifier from the component the event starts: its
   * absolute Nucleus name, when this logger has none yet; and, for a
   * LoggingPropertied component, the logging settings of its configuration
   * (logListeners, loggingDebug, ...), which belong to this sender.
   */
  public void initializeFromServiceEvent(ServiceEvent pEvent)
  {
    if (pEvent == null)
      return;
    Nucleus n = pEvent.getNucleus();
    if (mLoggingIdentifier == null && n != null && pEvent.getService() != null)
      mLoggingIdentifier = n.getAbsoluteNameOf(pEvent.getService());
    if (pEvent.getService() instanceof LoggingPropertied && pEvent.getServiceConfiguration() != null)
      pEvent.getServiceConfiguration().configureService(this, n, null);
  }

  //-------------------------------------
  // ApplicationLoggingSender

  public void addLogListener(LogListener pListener) {
    mLogListeners.add(pListener);
  }

  public void removeLogListener(LogListener pListener) {
    mLogListeners.remove(pListener);
  }

  public LogListener[] getLogListeners() {
    return mLogListeners.toArray(new LogListener[0]);
  }

  public int getLogListenerCount() {
    return mLogListeners.size();
  }

  /**
   * Sends the event to each of the log listeners.
   */
  public void sendLogEvent(LogEvent pLogEvent) {
    for (LogListener listener : mLogListeners)
      listener.logEvent(pLogEvent);
  }

  //-------------------------------------
  // flags

  public boolean isLoggingInfo() { return mLoggingInfo; }
  public void setLoggingInfo(boolean pLogging) { mLoggingInfo = pLogging; }
  public boolean isLoggingWarning() { return mLoggingWarning; }
  public void setLoggingWarning(boolean pLogging) { mLoggingWarning = pLogging; }
  public boolean isLoggingError() { return mLoggingError; }
  public void setLoggingError(boolean pLogging) { mLoggingError = pLogging; }
  public boolean isLoggingDebug() { return mLoggingDebug; }
  public void setLoggingDebug(boolean pLogging) { mLoggingDebug = pLogging; }
  public boolean isLoggingTrace() { return mLoggingTrace; }
  public void setLoggingTrace(boolean pLogging) { mLoggingTrace = pLogging; }

  //-------------------------------------
  // logging methods

  public void logInfo(String pMessage) { logInfo(pMessage, null); }
  public void logInfo(Throwable pThrowable) { logInfo(null, pThrowable); }
  public void logInfo(String pMessage, Throwable pThrowable) {
    sendLogEvent(new InfoLogEvent(pMessage, mLoggingIdentifier, pThrowable));
  }

  public void logWarning(String pMessage) { logWarning(pMessage, null); }
  public void logWarning(Throwable pThrowable) { logWarning(null, pThrowable); }
  public void logWarning(String pMessage, Throwable pThrowable) {
    sendLogEvent(new WarningLogEvent(pMessage, mLoggingIdentifier, pThrowable));
  }

  public void logError(String pMessage) { logError(pMessage, null); }
  public void logError(Throwable pThrowable) { logError(null, pThrowable); }
  public void logError(String pMessage, Throwable pThrowable) {
    sendLogEvent(new ErrorLogEvent(pMessage, mLoggingIdentifier, pThrowable));
  }

  public void logDebug(String pMessage) { logDebug(pMessage, null); }
  public void logDebug(Throwable pThrowable) { logDebug(null, pThrowable); }
  public void logDebug(String pMessage, Throwable pThrowable) {
    sendLogEvent(new DebugLogEvent(pMessage, mLoggingIdentifier, pThrowable));
  }

  public void logTrace(String pMessage) { logTrace(pMessage, null); }
  public void logTrace(Throwable pThrowable) { logTrace(null, pThrowable); }
  public void logTrace(String pMessage, Throwable pThrowable) {
    sendLogEvent(new TraceLogEvent(pMessage, mLoggingIdentifier, pThrowable));
  }

  //-------------------------------------
  /** The vlog methods log through this object. */
  protected ApplicationLogging getLoggingForVlogging() {
    return this;
  }
}
