/*
 * Wraps a JNDI NameParser so that parse goes straight to the wrapped parser while connection-level
 * failures are noticed on the way out. When the wrapped parser throws CommunicationException or
 * ServiceUnavailableException, reportError marks the pooled ResourceObject invalid and logs the
 * failure under the configured ID. The same exception is then rethrown unchanged. Other
 * NamingExceptions pass through without touching the resource object. The wrapped parser has to be
 * supplied, through the constructor or setWrapped, before parse is called.
 */
package atg.service.resourcepool;

import atg.nucleus.logging.ApplicationLogging;

import javax.naming.CommunicationException;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;

/**
  *  Monitors connection uses.
  */

public
class MonitoredNameParser
  implements javax.naming.NameParser {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/resourcepool/MonitoredNameParser.java#2 $$Change: 651448 $";

  //-------------------------------------
  NameParser mWrapped;
  
  /**
    * accessor for the wrapped name parser
    */
  public NameParser getWrapped() 
  { 
    return mWrapped;
  }

  public void setWrapped( NameParser pWrapped )
  {
    mWrapped = pWrapped;
  }

  //-------------------------------------
  ApplicationLogging mLog;

  /**
    * accessor for logging component from the pool service
    */
  public ApplicationLogging getLog() 
  { 
    return mLog;
  }

  public void setLog(ApplicationLogging pLog)
  {
    mLog = pLog;
  }

  //-------------------------------------
  ResourceObject mResourceObject;
  /**
    * accessor for the resource object, marked invalid on errors
    */
  public ResourceObject getResourceObject() 
  { 
    return mResourceObject;
  }


  public void setResourceObject( ResourceObject pResourceObject )
  {
    mResourceObject = pResourceObject;
  }

  //-------------------------------------
  String mId;

  /**
    * accessor for ID used in error logging
    */
  public String getId() 
  { 
    return mId;
  }


  public void setId( String pId )
  {
    mId = pId;
  }

  //-------------------------------------
  /**
    * Construct a monitored object
    */
  public 
  MonitoredNameParser
    ( NameParser pWrapped
    , ApplicationLogging pLog
    , ResourceObject pResourceObject
    , String pId
    ) 
  { 
    mWrapped = pWrapped;
    mLog = pLog;
    mResourceObject = pResourceObject;
    mId = pId;
  }

  /**
   * Shared failure hook that invalidates the resource object and logs the error as "<id>:
   * NameParser.<method>". Each step is skipped when its collaborator is null, so a parser built
   * with a null log and a null resource object still rethrows, with no side effects.
   */
  void
  reportError
    ( String pMethod
    , Throwable pThrowable
    )
  {
    if ( mResourceObject != null ) 
      mResourceObject.setIsValid(false);

    if ( mLog != null && mLog.isLoggingError() )
      mLog.logError( mId + ": NameParser." + pMethod, pThrowable );
  }

  //--------------------------------------------------------------------------------
 public Name
    parse( String pName ) 
    throws NamingException 
  {
    try {
      Name ret = mWrapped.parse
                   ( pName );

      return ret; 
    }

    catch( CommunicationException exc ) 
      {
        reportError("parse()", exc );
        // Rethrowing the caught exception object keeps the caller's view of the failure the same
        // as calling the wrapped parser directly.
        throw exc;
      }
    catch( ServiceUnavailableException exc ) 
      {
        reportError("parse()", exc );
        throw exc;
      }
  }

  //--------------------------------------------------------------------------------
}
