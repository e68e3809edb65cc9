package atg.nucleus.logging;

import atg.service.dynamo.LangLicense;

import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A class that represents log events.
 *
 */
public class LogEvent {
  //-------------------------------------
  // class Version string
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/logging/LogEvent.java#2 $$Change: 651448 $";
  
  static final String LOG_ID = "**** log";
  /**
   * Loaded once when the class loads. A missing bundle makes the class fail to load.
   */
  static final ResourceBundle sResources = ResourceBundle.getBundle 
    ("atg.nucleus.logging.LogEventResources", LangLicense.getLicensedDefault());
  /**
   * One SimpleDateFormat is shared by all events. That class is not thread-safe, so each use locks
   * on it.
   */
  static DateFormat formatter = new SimpleDateFormat (sResources.getString("logEventFormat"),
						      Locale.getDefault());
  //-------------------------------------
  
  //-------------------------------------
  /**
   * @beaninfo description: Gets the separator string used
   *   for delimited values written to the log. One tab character
   *   is used by default.
   **/
  String mTokenSeperator = "\t";

  //-------------------------------------
  public void setTokenSeperator(final String pTokenSeperator) {
    mTokenSeperator = pTokenSeperator; 
  }
  
  public String getTokenSeperator() { return mTokenSeperator; }
  //-------------------------------------
  
  //-------------------------------------
  /**
   * @beaninfo description: Gets the replacement string used
   *   when a value is not provided, e.g. null originator.
   *   The value is three hyphens by default.
   **/
  String mNullObjectReplacement = "---";

  //-------------------------------------
  public void setNullObjectReplacement(final String pNullObjectReplacement) {
    mNullObjectReplacement = pNullObjectReplacement; 
  }
  
  public String getNullObjectReplacement() { return mNullObjectReplacement; }
  //-------------------------------------

  /** 
   * Identifier of this type of the event.
   * @see LogPrintStream
   **/
  public String getIdentifier() { return LOG_ID; }

  //-------------------------------------
  // properties
  //-------------------------------------
  long mTimeStamp                 = -1;
  
  /**
   * Provides the timestamp of this log event.
   **/
  public long getTimeStamp() { 
    return mTimeStamp; 
  }

  //-------------------------------------
  Date mDateTimeStamp                 = null;

  /**
   * Converts the current timestamp value to a date object that provides 'pretty'
   * formatting of the value as String.
   */
  public Date getDateTimeStamp() 
  {
    // The Date is built once and cached. A timestamp of 0 or less leaves it null.
    if (null == mDateTimeStamp)
        if (0 < getTimeStamp ()) 
      mDateTimeStamp = new Date (getTimeStamp ());
    return mDateTimeStamp;
  }

  //-------------------------------------
  String mOriginator; // the originator
   
  /**
   * Provides the originator of this log event.
   **/
  public String getOriginator() { 
    return mOriginator; 
  }
  //-------------------------------------
  String mMessage; // the message

  /**
   * Provides the message of this log event.
   **/
  public String getMessage() { 
    return mMessage; 
  }
  //-------------------------------------
  Throwable mThrowable; // the Throwable

  /**
   * Provides the throwable of this log event.
   **/
  public Throwable getThrowable() { 
    return mThrowable; 
  }

  //-------------------------------------
  // methods
  //-------------------------------------
  /**
   * Constructor which accepts a message string.
   */
  public LogEvent(String pMessage) {
    // The time is taken at construction, not when the event is written.
    mTimeStamp = System.currentTimeMillis ();
    mMessage = pMessage; 
  }

  /**
   * Constructor which accepts an originator and a message string.
   */
  public LogEvent(String pMessage, String pOriginator) {
    mTimeStamp = System.currentTimeMillis ();
    mMessage = pMessage;
    mOriginator = pOriginator;
  }

  /**
   * Constructor which accepts a Throwable.
   */
  public LogEvent(String pMessage, Throwable pThrowable) {
    mTimeStamp = System.currentTimeMillis ();
    mMessage = pMessage;
    mThrowable = pThrowable;
  }

  /**
   * Constructor which accepts an originator, message string, and a Throwable.
   */
  public LogEvent(String pMessage, String pOriginator, Throwable pThrowable) {
    mTimeStamp = System.currentTimeMillis ();
    mMessage = pMessage; 
    mOriginator = pOriginator;
    mThrowable = pThrowable;
  }

  /**
   * Writes initial portion of the desired delimited mTimeStamp log line. 
   * Can be overridden to provide a subclass specific format.
   * @param pOut PrintStream which is the sink for this log prefix.
   **/
  public void writeLogLinePrefix(final PrintStream pOut)
  {
    pOut.print(getIdentifier());
    pOut.print(getTokenSeperator());
    String timeOutput = null;
    synchronized (formatter) {
      timeOutput = formatter.format (getDateTimeStamp ());
    }
    pOut.print(timeOutput);
    pOut.print(getTokenSeperator());
    pOut.print(getTimeStamp());
    pOut.print(getTokenSeperator());
    String originator = getOriginator();
    // Newlines in the originator become spaces, so the prefix stays on one line.
    pOut.print((null == originator) ? 
	       getNullObjectReplacement() :
	       originator.replace ('\n', ' '));
    pOut.print(getTokenSeperator());
  }

  /**
   * Writes the originator followed by a tab. Can be overridden to provide 
   * a subclass specific format.
   * @param pOut PrintStream which is the sink for this log prefix.
   **/
  public void writeOriginatorPrefix(final PrintStream pOut)
  {
    String originator = getOriginator();
    pOut.print((null == originator) ? 
	       getNullObjectReplacement() :
	       originator.replace ('\n', ' '));
    pOut.print(getTokenSeperator());
  }

  /**
   * Writes the message body to the PrintStream 
   * @param pOut PrintStream which is the sink for this log prefix.
   **/
  public void writeLogMessage(final PrintStream pOut)
  {
    String message = getMessage();
    if (null != message) 
      pOut.print(message);
    else
      pOut.print(getNullObjectReplacement());
  }

  /**
   * Converts the current data to a StringBuffer that is available to clients and subclasses.
   */
  public StringBuffer toStringBuffer()
  {
    // The Date goes in through Date.toString, not the shared formatter used by writeLogLinePrefix.
    // The fields are identifier, date, milliseconds, originator and message, for example "****
    // Error\t<date>\t<millis>\t---\tmsg".
    StringBuffer sb = new StringBuffer (getIdentifier ()).
      append (getTokenSeperator ()).
      append (getDateTimeStamp ()).
      append (getTokenSeperator ()).
      append (getTimeStamp());
    String originator = getOriginator ();
    String message = getMessage ();
    Throwable throwable = getThrowable ();
    if (null != originator)
      sb.append (getTokenSeperator ()).
	append (originator);
    else // Leave in spacing as a marker for when the data is 
      // embedded in an email message log in Logger subclass.
      sb.append (getTokenSeperator ()).
	append (getNullObjectReplacement());

    if (null != message)
      sb.append (getTokenSeperator ()).
	append (message);
    else // Leave in spacing as a marker for when the data is 
      // embedded in an email message log in Logger subclass.
      sb.append (getTokenSeperator()).
    	append (getNullObjectReplacement());
    
    // Only the throwable's toString is added, with no stack trace. With no throwable the field is
    // left out, so a line has 5 or 6 fields.
    if (null != throwable)
      sb.append (getTokenSeperator ()).
	append (throwable.toString ());
    return sb;
  }

  /**
   * Converts the current data to a concatenated String.
   */
  public String toString()
    {
      return toStringBuffer ().toString ();
    }
}
