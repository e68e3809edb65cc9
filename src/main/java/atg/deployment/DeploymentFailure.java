package atg.deployment;

import atg.core.exception.StackTraceUtils;
import atg.repository.RepositoryItem;

import java.util.Date;

//------------------------------------------------------------------------------

/**
 * The DeploymentFailure class encapsulates a single failure during a single
 * deployment process.  It may be a warning or an error.  Optionally, an
 * Exception will be included if the failure corresponds to a Java Exception.
 *
 * The failure also contains a timestamp that indicates when the failure occurred.
 */

public class DeploymentFailure {

    public static String CLASS_VERSION = 
	"$Id: //product/DAS/version/10.0.3/Java/atg/deployment/DeploymentFailure.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  // inner classes
  
  public abstract class Severity {
    /**
     * Warning reports 0 and Error reports 1 through intValue().
     */
    public static final String CLASS_VERSION = 
	"$Id: //product/DAS/version/10.0.3/Java/atg/deployment/DeploymentFailure.java#2 $$Change: 651448 $";

    public abstract int intValue();
  }

  /**
   * A Warning is a status of the failure to indicate that the failure was not 
   * considered conclusively an error.
   */
  public class Warning extends Severity {
    public static final String CLASS_VERSION = 
	"$Id: //product/DAS/version/10.0.3/Java/atg/deployment/DeploymentFailure.java#2 $$Change: 651448 $";

    public int INT_VALUE = 0;

    public Warning() {
		super();
    }

    public String toString() {
      // fromString compares against this text after upper-casing its input, so this text must stay
      // upper case.
      return "WARNING";
    }

    public int intValue() {
      return INT_VALUE;
    }
  }

  /**
   * An Error is a status of the failure to indicate that the failure involved
   * errors that could conclusively be identified.
   */
  public class Error extends Severity {
    public static final String CLASS_VERSION = 
	"$Id: //product/DAS/version/10.0.3/Java/atg/deployment/DeploymentFailure.java#2 $$Change: 651448 $";

    public int INT_VALUE = 1;

    public Error() {
		super();
    }

    public String toString() {
      return "ERROR";
    }

    public int intValue() {
      return INT_VALUE;
    }
  }

  //---------------------------------------------------------------------------
  // instance variables

  /** The class' friendly message description of the failure */
  String mMessage;
  /** The java Exception that generated the failure */
  Throwable mError;
  /** The repository item that was affected */
  RepositoryItem mSubject;
  /** The time the failure occurred */
  Date mFailureTime;
  /** An arbitrary code that the exporting scheme can use to identify the failure */
  String mErrorCode;
  /** The severity of the error */
  Severity mSeverity;

  //---------------------------------------------------------------------------
  // constructors

  private static DeploymentFailure sInstance = new DeploymentFailure(null, null, null, null, null, null); 
  /**
   * Warning and Error are non-static inner classes and need an enclosing DeploymentFailure, so
   * these constants are built from a shared empty instance.
   */
  public static final Warning WARNING = sInstance.new Warning(); 
  public static final Error ERROR = sInstance.new Error(); 

  //---------------------------------------
  /**
   * DeploymentFailure Constructor. 
   * @param pSeverity is the constant identifying the severity (may be null).
   * @param pSubject is the failing RepositoryItem (when known).
   * @param pMessage is the failure description (when available)
   * @param pCause is the underlying exception (when applicable).
   * @param pTime is the Date of the failure.
   * @param pErrorCode is the extending-scheme's failure identifier (when
   * applicable).
   */
  public DeploymentFailure (Severity pSeverity, RepositoryItem pSubject, String pMessage, Throwable pCause, Date pTime, String pErrorCode) {
    // No argument is checked. Any may be null, and a null severity makes both isError() and
    // isWarning() false.
    mSeverity = pSeverity;
    mSubject = pSubject;
    mMessage = pMessage;
    mError = pCause;
    mFailureTime = pTime;
    mErrorCode = pErrorCode;
  }

  //---------------------------------------------------------------------------

  /**
   * @return the error that generated the failure, null if the failure was not
   * due to an exception.
   */
  public Throwable getCause () {
    return mError;
  }

  private String mStackTraceAsString;

  /**
   * @return a string form of the stack trace for the exception, or the
   * stack trace set via setStackTrace if there is no exception.
   */
  public String getStackTrace () {

    // An attached exception takes precedence; text set through setStackTrace is returned only when
    // the cause is null.
    if ( mError == null ) {
      return mStackTraceAsString;
    }
    else {
      return StackTraceUtils.getStackTrace( mError );
    }

  }

  /**
   * Package-private; the text only shows in getStackTrace() while the cause is null.
   */
  void setStackTrace( String pStackTrace ) {
    mStackTraceAsString = pStackTrace;
  }
  
  //---------------------------------------

  /**
   * @return the time at which the failure occurred
   */
  public Date getFailureTime () {
    return mFailureTime;
  }

  //---------------------------------------
  
  /**
   * @return a string describing the failure (not the underlying exception).
   */
  public String getMessage () {
    return mMessage;
  }

  //---------------------------------------

  /**
   * @return the deployment agent's repository item that was the subject of the
   * failure.
   */
  public RepositoryItem getSubject () {
    return mSubject;
  }

  //---------------------------------------

  /**
   * convert this message to String form (using the stacktrace toString).
   */
  public String toString() {

    StringBuffer sb = new StringBuffer();
    sb.append(" item = " + mSubject);
    sb.append(" cause = " + getStackTrace());
    sb.append(" message = " + mMessage);
    sb.append(" time = " + mFailureTime);
    // The superclass is Object, so this appends the class name and identity hash code.
    sb.append("  " + super.toString());
    return sb.toString();
  }


  //---------------------------------------------------------------------------
  // failure state functions
  //---------------------------------------

  /**
   * @return true if the failure is identified as an error
   */
  public boolean isError () {
    // Tested by type, not by identity, so instances made by fromString count the same as the ERROR
    // constant.
    return ( mSeverity != null ) && (mSeverity instanceof Error);
  }
  //---------------------------------------
  /**
   * @return true if the failure is identified as a warning
   */
  public boolean isWarning () {
    return ( mSeverity != null ) && (mSeverity instanceof Warning);
  }
  //---------------------------------------
  
  public static Severity fromString (String pName) {
    // Matching ignores case, so "warning" and "Warning" both give a Warning; null or any other
    // name gives null. A new instance is returned each time, so compare with isError, isWarning or
    // instanceof, never ==.
    if (pName == null) {
      return null;
    }
    
    String name = pName.toUpperCase();
    if (WARNING.toString().equals(name)) {
      return sInstance.new Warning();
    }
    else if (ERROR.toString().equals(name)) {
      return sInstance.new Error();
    }
    else {
      return null;
    }
  }

}
