/*
 * Wraps a JNDI NamingEnumeration so that both iteration and the elements it yields stay under
 * connection monitoring. Each element returned by next or nextElement is tested against Attribute,
 * SearchResult and Binding. On a match it is rewrapped in the corresponding monitored type,
 * carrying this enumeration's log, resource object and ID, so failures further down the chain
 * reach the same pooled resource. The throwing methods next, hasMore and close send
 * CommunicationException and ServiceUnavailableException through reportError, which marks the
 * resource object invalid and logs, before rethrowing. The Enumeration-style methods do no such
 * checking.
 */
package atg.service.resourcepool;

import atg.nucleus.logging.ApplicationLogging;

import javax.naming.Binding;
import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchResult;

/**
  *  Monitors connection uses.
  */

public
class MonitoredNamingEnumeration
  implements javax.naming.NamingEnumeration {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/resourcepool/MonitoredNamingEnumeration.java#2 $$Change: 651448 $";

  //-------------------------------------
  NamingEnumeration mWrapped;
  
  /**
    * accessor for the wrapped enumeration
    */
  public NamingEnumeration getWrapped() 
  { 
    return mWrapped;
  }

  public void setWrapped( NamingEnumeration pWrapped )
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
  MonitoredNamingEnumeration
    ( NamingEnumeration pWrapped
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
   * Same hook as in the other monitored wrappers, with the log message prefixed
   * "NamingEnumeration.". A null log or a null resource object simply skips that step.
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
      mLog.logError( mId + ": NamingEnumeration." + pMethod, pThrowable );
  }

  //--------------------------------------------------------------------------------
  public boolean
    hasMoreElements()
  {
      // hasMoreElements and nextElement cannot throw checked exceptions, so nothing is caught
      // here, and a failure in the wrapped enumeration does not invalidate the resource object.
      boolean  ret = mWrapped.hasMoreElements(
    );

      return ret; 
  }

  //--------------------------------------------------------------------------------
  public Object
    nextElement()
  {
    Object ret = mWrapped.nextElement(
    );

    if ( ret instanceof Attribute )
      return new MonitoredAttribute
        ( (Attribute)ret
        , mLog
        , mResourceObject
        , mId
        );

    // SearchResult is a subclass of Binding, so this test must come before the Binding test; in
    // the reverse order, search results would be wrapped as MonitoredBinding instead of
    // MonitoredSearchResult.
    if ( ret instanceof SearchResult )
      return new MonitoredSearchResult
        ( (SearchResult)ret
        , mLog
        , mResourceObject
        , mId
        );

    if ( ret instanceof Binding )
      return new MonitoredBinding
        ( (Binding)ret
        , mLog
        , mResourceObject
        , mId
        );

    // Anything else, such as a plain NameClassPair from a context list call, is returned exactly
    // as the wrapped enumeration produced it.
    return ret;
  }

  //--------------------------------------------------------------------------------
 public Object
    next()
    throws NamingException 
  {
    try {
      Object ret = mWrapped.next(
    );

      // The same three-way rewrapping as nextElement, in the same order for the same subclass
      // reason, applied to elements fetched through the checked-exception path.
      if ( ret instanceof Attribute )
        return new MonitoredAttribute
          ( (Attribute)ret
          , mLog
          , mResourceObject
          , mId
          );

      if ( ret instanceof SearchResult )
        return new MonitoredSearchResult
          ( (SearchResult)ret
          , mLog
          , mResourceObject
          , mId
          );

      if ( ret instanceof Binding )
        return new MonitoredBinding
          ( (Binding)ret
          , mLog
          , mResourceObject
          , mId
          );

      return ret; 
    }

    catch( CommunicationException exc ) 
      {
        reportError("next()", exc );
        throw exc;
      }
    catch( ServiceUnavailableException exc ) 
      {
        reportError("next()", exc );
        throw exc;
      }
  }

  //--------------------------------------------------------------------------------
 public boolean
    hasMore()
    throws NamingException 
  {
    try {
      boolean  ret = mWrapped.hasMore(
    );

      return ret; 
    }

    catch( CommunicationException exc ) 
      {
        reportError("hasMore()", exc );
        throw exc;
      }
    catch( ServiceUnavailableException exc ) 
      {
        reportError("hasMore()", exc );
        throw exc;
      }
  }

  //--------------------------------------------------------------------------------
 public void
    close()
    throws NamingException 
  {
    try {
       // Closing is forwarded to the wrapped enumeration; a connection failure here still
       // invalidates the resource object before it propagates.
       mWrapped.close(
    );

    }

    catch( CommunicationException exc ) 
      {
        reportError("close()", exc );
        throw exc;
      }
    catch( ServiceUnavailableException exc ) 
      {
        reportError("close()", exc );
        throw exc;
      }
  }

  //--------------------------------------------------------------------------------
}
