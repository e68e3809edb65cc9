package atg.nucleus.logging;

import atg.nucleus.ServiceException;

import java.io.PrintStream;

/**
 * This is used to output the log messages to a printstream.
 */

public class PrintStreamLogger extends DisplayLogger {

  /** Class version string. */
  public static String CLASS_VERSION =
	  "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/logging/PrintStreamLogger.java#2 $$Change: 651448 $";
  
  /**
   * Read only when the prefix stream is created. Changing it takes effect at the next
   * setPrintStream or service start.
   */
  boolean mTerse;
  
  /**
   * Sets whether log output should be terse.
   */
  public void setTerse(boolean pTerse) {
	  mTerse = pTerse;
  }
  
  /**
   * Returns true if terse logging has been set.
   */
  public boolean isTerse() {
	  return mTerse;
  }

  /**
   * Sets the stream which we will print out to.
   * @beaninfo
   *      description: The PrintStream which we will log to.
   * @param pPrintStream the stream to use
   */
  public void setPrintStream(PrintStream pPrintStream) {
    mLogStream = pPrintStream;
    // With prefixing off, the existing prefix stream is left as it is and is not rebuilt around
    // the new stream.
    if (mPrefixEachLine) {
      mPrefixLogStream = createPrefixLogPrintStream(mLogStream, mSuppressTimestamp);
      }
    }

  /**
   * Returns a LogPrintStream that wraps the passed in PrintStream, prefixing
   * each line of output with the standard log entry prefix.
   * @param pLogStream the stream to wrap
   * @param pSuppressTimestamp true if the timestamp should not be included
   * @return the new LogPrintStream
   */
  protected LogPrintStream createPrefixLogPrintStream(PrintStream pLogStream,
                                                      boolean pSuppressTimestamp) {
	if (isTerse()) {
	  return(new TerseLogPrintStream(pLogStream, pSuppressTimestamp));
	}
	else {
      return(new LogPrintStream(pLogStream, pSuppressTimestamp));
	}
  }
  
  /**
   * Returns the printstream we are currently logging to.
   */
  public PrintStream getPrintStream() {
    return mLogStream;
    }

  /// Start logging service, also wrap the passed in printstream...
  
    /**
     * Initializes the logger, using System.out if no stream has been set.
     */
    @Override
    public void doStartService() throws ServiceException {
      // The written-event count starts again from zero on each service start.
      mWrittenEvents = 0;
      // Falls back to System.out only when no stream has been set.
      if (mLogStream == null)
        mLogStream = System.out;

      // Rebuilt at every start so that the current terse and timestamp settings apply. With
      // prefixing off, the prefix stream is cleared.
      if(mPrefixEachLine)
        mPrefixLogStream = createPrefixLogPrintStream(mLogStream, mSuppressTimestamp);
      else mPrefixLogStream = null;
      }

  /**
   * Does nothing.
   */
  @Override
  public void doStopService() throws ServiceException {
    }
}
