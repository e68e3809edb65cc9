package atg.vfs;

import atg.core.exception.ContainableException;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * An exception thrown by a VirtualFileSystem
 */

public class VFSUpdateException
  extends Exception
  implements ContainableException {
  /**
   * The version tag for this class 
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/VFSUpdateException.java#2 $$Change: 651448 $";
  

  public VFSUpdateException () {
  }
  public VFSUpdateException (String pMessage) {
    super (pMessage);
  }
  public VFSUpdateException (Throwable pSourceException) {
    // The wrapped exception is kept in its own field rather than passed to the superclass, so
    // getCause() returns null and getMessage() ignores it. The message is null here.
    setSourceException (pSourceException);
  }
  public VFSUpdateException (String pMessage, Throwable pSourceException) {
    super (pMessage);
    setSourceException (pSourceException);
  }

  //---------------------------------------------------------------------
  // properties
  //---------------------------------------------------------------------
  //----------------------------------------
  // sourceException
  //----------------------------------------
  Throwable mSourceException = null;
  /**
   * Replaces any source exception given to a constructor.
   */
  public void setSourceException (Throwable pSourceException) {
    mSourceException = pSourceException;
  }
  // Returns the wrapped exception, or null if none exists.
  public Throwable getSourceException () {
    return mSourceException;
  }

  //----------------------------------------
  // facilityName
  //----------------------------------------
  private String mFacilityName;

  /**
   * Facility name and error code stay null unless set here, because no constructor fills them.
   */
  public void setFacilityName (String pFacilityName) {
    mFacilityName = pFacilityName;
  }

  public String getFacilityName () {
    return mFacilityName;
  }

  //----------------------------------------
  String mErrorCode = null;
  public void setErrorCode (String pErrorCode) {
    mErrorCode = pErrorCode;
  }

  public String getErrorCode () {
    return mErrorCode;
  }
  //---------------------------------------------------------------------
  // stack trace
  //---------------------------------------------------------------------
  //----------------------------------------
  // Overrides the printStackTrace() method to print
  // the stack trace of the Throwable that was wrapped.
  @Override
  public void printStackTrace () {
    if (mSourceException != null)
      mSourceException.printStackTrace ();
    // The wrapped trace is printed first, then this exception's own trace.
    super.printStackTrace ();
  }
  //----------------------------------------
  // Overrides the printStackTrace() method to print
  // the stack trace of the Throwable that was wrapped.
  @Override
  public void printStackTrace (PrintStream pStream) {
    if (mSourceException != null)
      mSourceException.printStackTrace (pStream);
    super.printStackTrace (pStream);
  }
  //----------------------------------------
  // Overrides the printStackTrace() method to print
  // the stack trace of the Throwable that was wrapped.
  @Override
  public void printStackTrace (PrintWriter pWriter) {
    if (mSourceException != null)
      mSourceException.printStackTrace (pWriter);
    super.printStackTrace (pWriter);
  }
}
