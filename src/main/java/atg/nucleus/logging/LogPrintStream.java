package atg.nucleus.logging;

import atg.core.io.PrefixPrintStream;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * LogPrintStream extends PrefixPrintStream to add log prefixing information
 * at the beginning of every line.
 *
 * 
 */

public class LogPrintStream
extends PrefixPrintStream
{
    //-------------------------------------
    // class Version string
    //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/logging/LogPrintStream.java#2 $$Change: 651448 $";
  
  //-------------------------------------
  // member variables
    //-------------------------------------
  LogEvent mEvent;
  PrintStream mPrintStream;

  boolean mSuppressTimestamp = false;

  // constructors
  public LogPrintStream(OutputStream pOut) {
    super(pOut);
    // Prefix text is written back through this stream by way of mPrintStream.
    mPrintStream = new PrintStream(this);
  }

  // constructor version which can set the use timestamp value
  public LogPrintStream(OutputStream pOut, boolean pSuppressTimestamp) {
    super(pOut);
    mSuppressTimestamp = pSuppressTimestamp;
    mPrintStream = new PrintStream(this);
  }

  /**
   * printPrefix is called whenever LogPrintStream needs to print the prefix.
   */
  protected void printPrefix() {
    // With no event set, lines get no prefix.
    if (null != getEvent()) {
        // Suppressing the timestamp writes only the originator and a separator.
        if ( mSuppressTimestamp)
	  getEvent().writeOriginatorPrefix(mPrintStream);
	else
	  getEvent().writeLogLinePrefix(mPrintStream);
    }
  }

  public LogEvent getEvent() { 
    return mEvent; 
  }
  /**
   * The event must be set before the lines that should carry its prefix are written.
   */
  public void setEvent(LogEvent pEvent) {
    mEvent = pEvent; 
  }
}
