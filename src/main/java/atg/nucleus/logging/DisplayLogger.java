package atg.nucleus.logging;

import atg.nucleus.GenericService;

import java.io.PrintStream;

/**
 * Base class of the log listeners that write log events as text lines to a
 * PrintStream (see {@link PrintStreamLogger} and {@link FileLogger}). With
 * prefixEachLine (the default) every line of a message, including the lines
 * of a stack trace, starts with the event's prefix (identifier, time,
 * originator); otherwise only the first line does.
 */
public class DisplayLogger extends GenericService implements LogListener
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/logging/DisplayLogger.java#2 $$Change: 651448 $";

  //-------------------------------------
  /** The stream that log lines are written to */
  protected PrintStream mLogStream;

  /** The stream that prefixes each line, wrapping mLogStream */
  protected LogPrintStream mPrefixLogStream;

  /** Number of events written since the logger started */
  protected int mWrittenEvents;

  /** If true, each line of a message gets the log line prefix */
  protected boolean mPrefixEachLine = true;

  /** If true, the prefix leaves out the date and time */
  protected boolean mSuppressTimestamp = false;

  //-------------------------------------
  public boolean isPrefixEachLine() {
    return mPrefixEachLine;
  }

  public void setPrefixEachLine(boolean pPrefixEachLine) {
    mPrefixEachLine = pPrefixEachLine;
  }

  public boolean isSuppressTimestamp() {
    return mSuppressTimestamp;
  }

  public void setSuppressTimestamp(boolean pSuppressTimestamp) {
    mSuppressTimestamp = pSuppressTimestamp;
  }

  /** Returns the number of events written since the logger started. */
  public int getWrittenEvents() {
    return mWrittenEvents;
  }

  //-------------------------------------
  /**
   * Writes the event: nothing while there is no stream.
   */
  public synchronized void logEvent(LogEvent pLogEvent)
  {
    PrintStream out = mLogStream;
    if (out == null || pLogEvent == null)
      return;

    LogPrintStream prefixed = mPrefixLogStream;
    if (prefixed != null) {
      prefixed.setEvent(pLogEvent);
      pLogEvent.writeLogMessage(prefixed);
      prefixed.println();
      if (pLogEvent.getThrowable() != null)
        pLogEvent.getThrowable().printStackTrace(prefixed);
      prefixed.flush();
      prefixed.setEvent(null);
    }
    else {
      if (mSuppressTimestamp)
        pLogEvent.writeOriginatorPrefix(out);
      else
        pLogEvent.writeLogLinePrefix(out);
      pLogEvent.writeLogMessage(out);
      out.println();
      if (pLogEvent.getThrowable() != null)
        pLogEvent.getThrowable().printStackTrace(out);
    }
    out.flush();
    mWrittenEvents++;
  }
}
