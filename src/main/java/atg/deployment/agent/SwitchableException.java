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

public class SwitchableException extends Exception implements ContainableException
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/agent/SwitchableException.java#2 $$Change: 651448 $";

  public SwitchableException ()
  {
    super ();
  }

  public SwitchableException (String pMessage)
  {
    super (pMessage);
  }

  /**
   * Only the source is kept. The message stays null and getCause() is never set, so the source can
   * be reached only through getSourceException().
   */
  public SwitchableException (Throwable pSourceException)
  {
    this.setSourceException (pSourceException);
  }

  public SwitchableException (String pMessage,
                                 Throwable pSourceException)
  {
    // The message goes to the superclass, but the source is kept in a separate field rather than
    // as the cause.
    super (pMessage);
    this.setSourceException (pSourceException);
  }

  /** the source exception **/
  java.lang.Throwable mSourceException = null;

  /** sets the source exception **/
  public void setSourceException (java.lang.Throwable pSourceException)
  {
    // Can replace the source after construction. Null turns off the extra trace in
    // printStackTrace.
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
   * Prints the source trace first and this trace after it, so the root failure appears above the
   * wrapper. With no source, only this trace prints.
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
