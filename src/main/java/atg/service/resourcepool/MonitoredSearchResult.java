/*
 * Stands in for a JNDI SearchResult while sending every accessor to the wrapped result it holds,
 * so that search results carry connection monitoring. Attributes read through getAttributes come
 * back wrapped in MonitoredAttributes. An object that is a Context comes back wrapped through
 * MonitoredContext. Both wrappers receive this object's log, resource object and ID.
 * Connection-level failures while wrapping the context invalidate the pooled resource through
 * reportError. The setters write to the wrapped result, so changes made through either object are
 * seen by both.
 */
package atg.service.resourcepool;

import atg.nucleus.logging.ApplicationLogging;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

/**
  *  Monitors connection uses.
  */

public
class MonitoredSearchResult extends
  javax.naming.directory.SearchResult {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/resourcepool/MonitoredSearchResult.java#2 $$Change: 651448 $";

  //-------------------------------------
  SearchResult mWrapped;
  
  /**
    * accessor for the wrapped search result
    */
  public SearchResult getWrapped() 
  { 
    return mWrapped;
  }

  public void setWrapped( SearchResult pWrapped )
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
  MonitoredSearchResult
    ( SearchResult pWrapped
    , ApplicationLogging pLog
    , ResourceObject pResourceObject
    , String pId
    ) 
  { 
    // The superclass's own name, object and attributes are left null because the accessors
    // overridden below read and write mWrapped instead.
    super( null, null, null );


    mWrapped = pWrapped;
    mLog = pLog;
    mResourceObject = pResourceObject;
    mId = pId;
  }

  void
  reportError
    ( String pMethod
    , Throwable pThrowable
    )
  {
    // Marks the pooled resource invalid and logs as "<id>: SearchResult.<method>", skipping either
    // step when its collaborator is null.
    if ( mResourceObject != null ) 
      mResourceObject.setIsValid(false);

    if ( mLog != null && mLog.isLoggingError() )
      mLog.logError( mId + ": SearchResult." + pMethod, pThrowable );
  }

  //--------------------------------------------------------------------------------
  // Wrap a context with this object's monitoring settings
  public Context
    createMonitoredContext
      ( Context pContext )
      throws NamingException
    {
    // Delegates to the MonitoredContext factory with this object's settings, so a context reached
    // from a search result reports errors against the same resource and ID.
    return MonitoredContext.createMonitoredContext
                              ( pContext
                              , mLog
                              , mResourceObject
                              , mId
                              );
     }

  //--------------------------------------------------------------------------------
 public java.lang.String
    getClassName()
  {
    java.lang.String ret = mWrapped.getClassName(
    );

    return ret; 
  }

  //--------------------------------------------------------------------------------
 public java.lang.String
    getName()
  {
    java.lang.String ret = mWrapped.getName(
    );

    return ret; 
  }

  //--------------------------------------------------------------------------------
 public void
    setName(java.lang.String pName)
  {
     mWrapped.setName(
       pName );
  }

  //--------------------------------------------------------------------------------
 public void
    setClassName(java.lang.String pClassName)
  {
     mWrapped.setClassName(
       pClassName );
  }

  //--------------------------------------------------------------------------------
 public java.lang.String
    getNameInNamespace()
  {
    java.lang.String ret = mWrapped.getNameInNamespace(
    );

    return ret; 
  }

  //--------------------------------------------------------------------------------
 public void
    setNameInNamespace(java.lang.String pFullName)
  {
     mWrapped.setNameInNamespace(
       pFullName );
  }

  //--------------------------------------------------------------------------------
 public boolean
    isRelative()
  {
    boolean  ret = mWrapped.isRelative(
    );

    return ret; 
  }

  //--------------------------------------------------------------------------------
 public void
    setRelative(boolean pRelative)
  {
     mWrapped.setRelative(
       pRelative );
  }

  //--------------------------------------------------------------------------------
 public java.lang.Object
    getObject()
  {
    Object ret = mWrapped.getObject(
    );

    // A null object is passed straight back without any wrapping attempt.
    if ( ret == null )
        return null;
    
  // return monitored context if appropriate
      if ( ret instanceof Context ) {
          try {
              return createMonitoredContext((Context)ret);
          }
          catch ( CommunicationException exc ) {
              // These two exception types are the failures that invalidate the resource object in
              // every monitored wrapper here. They have to be caught before NamingException, their
              // superclass, or the compiler rejects the later clauses.
              reportError("getObject()", exc );
          }
          catch ( ServiceUnavailableException exc ) {
              reportError("getObject()", exc );
          }
          catch( NamingException exc ) 
      {
        // Any other naming failure while wrapping is logged but leaves the resource object valid.
        if ( mLog != null && mLog.isLoggingError() )
          mLog.logError
           ( mId + ": SearchResult.getObject()"
           , exc 
           );
      }
      }

      // Reached for non-Context objects and for every failed wrapping attempt, so the caller gets
      // the raw, unmonitored object rather than an exception.
      return ret; 
  }

  //--------------------------------------------------------------------------------
 public void
    setObject(java.lang.Object pObject)
  {
     mWrapped.setObject(
       pObject );
  }

  //--------------------------------------------------------------------------------
 public javax.naming.directory.Attributes
    getAttributes()
  {
    Attributes ret = mWrapped.getAttributes(
    );

    // A new MonitoredAttributes is built on each call, and the wrapped result's value is passed in
    // without a null check.
    return new MonitoredAttributes
                  ( ret
                  , mLog
                  , mResourceObject
                  , mId
                  );

  }

  //--------------------------------------------------------------------------------
 public void
    setAttributes(javax.naming.directory.Attributes pAttributes)
  {
     // Stores the given attributes on the wrapped result as passed; they are wrapped only when
     // read back through getAttributes.
     mWrapped.setAttributes(
       pAttributes );
  }

  //--------------------------------------------------------------------------------
}
