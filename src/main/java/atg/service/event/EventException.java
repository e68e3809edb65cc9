/*
 * Exception for the event service that can carry a wrapped source throwable in its own field
 * instead of the standard cause. The printStackTrace overloads print this exception's trace and
 * then the source's trace. toString appends the source's text after " : ".
 */
package atg.service.event;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 *
 * Exception class to notify the client of various problems
 * which can occur in the event service, such as a problem with the
 * channel or listener specification.
 *
**/

public class EventException extends Exception {
  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/event/EventException.java#2 $$Change: 651448 $";

  /**
   * The source is not passed to the superclass, so the standard cause stays unset. Only this
   * class's printStackTrace and toString read this field.
   */
  Throwable mSourceException;

  //-------------------------------------

  public EventException () {
  }

  public EventException (String pStr) {
    super (pStr);
  }

  public EventException (Throwable pSourceException) {
    // The message stays null here, so toString yields only the class name followed by the source's
    // text.
    setSourceException (pSourceException);
  }

  public EventException (String pStr, Throwable pSourceException) {
    super (pStr);
    setSourceException (pSourceException);
  }

  public void setSourceException (Throwable pSourceException) {
    mSourceException = pSourceException;
  }

  public Throwable getSourceException () {
    return mSourceException;
  }

  @Override
  public void printStackTrace () {
    // Delegating to the PrintStream overload makes the source trace follow on standard error too.
    printStackTrace (System.err);
  }

  @Override
  public void printStackTrace (PrintStream ps) {
    super.printStackTrace (ps);
    if (mSourceException != null)
      mSourceException.printStackTrace (ps);
  }

  @Override
  public void printStackTrace (PrintWriter pWriter) {
    super.printStackTrace (pWriter);
    if (mSourceException != null)
      mSourceException.printStackTrace (pWriter);
  }

  @Override
  public String toString () {
    // For example, message "x" with source IOException("y") gives
    // "atg.service.event.EventException: x : java.io.IOException: y".
    if (mSourceException != null)
      return super.toString () + " : " + mSourceException.toString();
    else
      return super.toString ();
  }
}
