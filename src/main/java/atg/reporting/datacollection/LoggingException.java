package atg.reporting.datacollection;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Generic logging service exception.
 */

public class LoggingException
  extends java.lang.Exception
{
  //-------------------------------------
  /** Class Version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/reporting/datacollection/LoggingException.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Property: MyRootCause
  //-------------------------------------
  /**
   * Holds the root cause of this exception if there is one
   */
  Throwable mRootCause;

  /**
   * An accessor method for getting this exception's <I>root cause</I> exception.
   * At some point in processing, a lower-level exception may have occurred and
   * been captured.  A <font face="courier">LoggingException</font>'s root
   * cause can itself be a <font face="courier">LoggingException</font>.
   */
  public Throwable getRootCause(){
    // Null when the exception was built without a cause.
    return mRootCause;
  }

  /**
   * An accessor method for getting this exception's <I>deep root cause</I> exception.  This will recurse
   * through any LoggingExceptions that are containers for exceptions.
   */
  public Throwable  getRealRootCause(){
    // Unwraps nested LoggingExceptions. For LoggingException(LoggingException(SQLException)) this
    // returns the SQLException. It returns null if the innermost LoggingException has no cause.
    if (getRootCause() instanceof LoggingException) {
      return ((LoggingException) getRootCause()).getRealRootCause();
    }
    return getRootCause();
  }


  //-------------------------------------
  // Construction
  //-------------------------------------
  public LoggingException(){
    super();
  }

  //-------------------------------------
  public LoggingException(String pStr){
    super(pStr);
  }

  //-------------------------------------
  public LoggingException(Throwable pRootCause){
    // The cause goes only into mRootCause, not to the superclass, so getMessage is null here. The
    // printStackTrace overrides print the cause themselves.
    mRootCause = pRootCause;
  }

  //-------------------------------------
  public LoggingException(String pStr,
                          Throwable pRootCause){
    super(pStr);
    mRootCause = pRootCause;
  }

  //-------------------------------------
  // Printing methods
  //-------------------------------------
  /**
   * Overrides printStackTrace.  First this exception is printed, then the
   * root cause is printed (if it exists), as returned by
   * <font face="courier">getRootCause()</font>.
   */
  public void printStackTrace(){
    // Prints to System.err through the PrintStream overload, so the root cause is included.
    printStackTrace(System.err); // call meta-method
  }

  //-------------------------------------
  public void  printStackTrace(PrintStream pStream){
    // This exception's trace is printed first, then the root cause's full trace, when one exists.
    super.printStackTrace(pStream);
    if(mRootCause != null){
      mRootCause.printStackTrace(pStream);
    }
  }

  //-------------------------------------
  public void   printStackTrace(PrintWriter pWriter){
    // Same order as the PrintStream form: this trace, then the root cause's trace.
    super.printStackTrace(pWriter);
    if(mRootCause != null){
      mRootCause.printStackTrace(pWriter);
    }
  }
}
