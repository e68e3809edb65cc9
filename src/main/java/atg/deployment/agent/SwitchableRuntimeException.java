package atg.deployment.agent;

import atg.core.exception.ContainableException;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * This is the main exception class that the Deployment component throws.
 * <p>
 * If this exception is constructed, it will set the SourceException property.
 * When the Exception's printStackTrace is called, it will call the
 * printStackTrace of the source exception. It will then call its own
 * printStackTrace method to print out the rest of the stack.
 */

public class SwitchableRuntimeException extends RuntimeException implements ContainableException
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/agent/SwitchableRuntimeException.java#2 $$Change: 651448 $";

  public SwitchableRuntimeException ()
  {
    super ();
  }
  
  /**
   * Copies the message, source, facility name and error code of the checked exception. The
   * SwitchableException object itself is not kept, so its own trace is never printed.
   */
  public SwitchableRuntimeException (SwitchableException pSwitchableException)
  {
    // A null argument throws NullPointerException here.
    super( pSwitchableException.getMessage() );
    this.setSourceException( pSwitchableException.getSourceException() );
    this.setFacilityName( pSwitchableException.getFacilityName() );
    this.setErrorCode( pSwitchableException.getErrorCode() );
  }

  public SwitchableRuntimeException (String pMessage)
  {
    super (pMessage);
  }

  /**
   * As in SwitchableException, the message stays null and getCause() is unset. The source is
   * reachable only through getSourceException().
   */
  public SwitchableRuntimeException (Throwable pSourceException)
  {
    this.setSourceException (pSourceException);
  }

  public SwitchableRuntimeException (String pMessage,
                                 Throwable pSourceException)
  {
    super (pMessage);
    this.setSourceException (pSourceException);
  }

  /** the source exception **/
  java.lang.Throwable mSourceException = null;

  /** sets the source exception **/
  public void setSourceException (java.lang.Throwable pSourceException)
  {
    // Null turns off the extra trace in printStackTrace.
    mSourceException = pSourceException;
  }

  /** retrieves the source exception **/
  public java.lang.Throwable getSourceException ()
  {
    return mSourceException;
  }
  
  //-------------------------------------
  /** the facilityName property */
  private String mFacilityName;

  /** sets the facility name */
  public void setFacilityName (String pFacilityName) {
    mFacilityName = pFacilityName;
  }
  
  /** retrieves the facility name */
  public String getFacilityName () {
    return mFacilityName;
  }

  //-------------------------------------
  /** the errorCode property */
  java.lang.String mErrorCode = null;

  /** sets the error code */
  public void setErrorCode (java.lang.String pErrorCode)
  {
    mErrorCode = pErrorCode;
  }

  /** retrieves the error code */
  public java.lang.String getErrorCode ()
  {
    return mErrorCode;
  }

  
  /**
   * Source trace first, then this one. Being unchecked, this exception can cross the Switchable
   * methods without being declared.
   */
  public void printStackTrace()
  {
    if( mSourceException != null )
    {
      mSourceException.printStackTrace();
    }
    super.printStackTrace();
  }
  
  /**
   * Same order as printStackTrace(), written to the given stream.
   */
  public void printStackTrace( PrintStream pStream )
  {
    if( mSourceException != null )
    {
      mSourceException.printStackTrace( pStream );
    }
    super.printStackTrace( pStream );
  }
  
  /**
   * Same order as printStackTrace(), written to the given writer.
   */
  public void printStackTrace( PrintWriter pWriter )
  {
    if( mSourceException != null )
    {
      mSourceException.printStackTrace( pWriter );
    }
    super.printStackTrace( pWriter );
  }

}
