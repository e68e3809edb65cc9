/*
 * Wraps a JNDI Attribute and forwards every call to it. The calls that may reach the naming
 * service (getAll, both get methods and the two definition getters) catch CommunicationException
 * and ServiceUnavailableException, mark the pooled ResourceObject invalid, log the failure and
 * rethrow it. Value enumerations and definition DirContexts they return are wrapped in monitored
 * counterparts that carry the same log, resource object and id, so a failure further down the
 * chain still invalidates the same pooled resource. Local value edits and queries are forwarded
 * without checks.
 */
package atg.service.resourcepool;

import atg.nucleus.logging.ApplicationLogging;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;

/**
 * A monitored Attribute is really a wrapper around an Attribute
 * instance.  All operations are delegated to the wrapped object.
 * However, communication failures are logged and the pooled
 * resource is marked invalid.
 */

public class MonitoredAttribute implements Attribute
{
  //-------------------------------------
  // class version string
  //-------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/resourcepool/MonitoredAttribute.java#2 $$Change: 651448 $";

  //-------------------------------
  // property: Wrapped

  Attribute mWrapped;

  /**
   * Every delegated call reads this field, so replacing it through the setter redirects all later
   * calls.
   */
  public Attribute getWrapped() { return mWrapped; }
  public void setWrapped(Attribute pWrapped) { mWrapped = pWrapped; }

  //-------------------------------
  // property: Log

  ApplicationLogging mLog;

  /**
   * May be null; reportError then only invalidates the resource and does not log.
   */
  public ApplicationLogging getLog() { return mLog; }
  public void setLog( ApplicationLogging pLog ) { mLog = pLog; }

  //-------------------------------
  // property: ResourceObject

  ResourceObject mResourceObject;

  /**
   * The pooled entry to invalidate on failure, passed by reference to every wrapper this attribute
   * creates; when null, failures are only logged.
   */
  public ResourceObject getResourceObject() { return mResourceObject; }
  public void setResourceObject( ResourceObject pResourceObject )
    { mResourceObject = pResourceObject; }

  //-------------------------------
  // property: Id

  String mId;

  /**
   * Prefixes logged errors; for example, id "InitialDirContext-3" and method "get()" produce the
   * message "InitialDirContext-3: Attribute.get()".
   */
  public String getId() { return mId; }
  public void setId( String pId ) { mId = pId; }

  //-------------------------------------
  // constructor
  //-------------------------------------

  public MonitoredAttribute( Attribute pWrapped,
			     ApplicationLogging pLog,
			     ResourceObject pResourceObject,
			     String pId )
  {
    // Values are stored as given with no null checks; a null wrapped attribute fails on the first
    // delegated call.
    mWrapped = pWrapped;
    mLog = pLog;
    mResourceObject = pResourceObject;
    mId = pId;

  } // constructor

  //-------------------------------------
  /**
   * Log an error and mark the ResourceObject invalid.
   */

  void reportError(String pMethod,
		   Throwable pThrowable)
  {
    // invalidate the pooled resource
    if( mResourceObject != null )
      mResourceObject.setIsValid(false);

    // Invalidation above happens whatever the log level is; only the message depends on the log
    // being present and enabled.
    if( mLog != null && mLog.isLoggingError() )
      mLog.logError( mId + ": Attribute." + pMethod, pThrowable );

  } // reportError(String, Throwable)

  //-------------------------------------
  /**
   * Wrap a Context returned by the wrapped attribute in a monitored
   * Context sharing this attribute's log, resource object and id.
   */

  public Context createMonitoredContext(Context pContext)
    throws NamingException
  {
    // getAttributeSyntaxDefinition and getAttributeDefinition cast this result to DirContext, so
    // they rely on it keeping the DirContext type of its argument.
    return
      atg.service.resourcepool.MonitoredContext.createMonitoredContext( pContext,
									      mLog,
									      mResourceObject,
									      mId );

  } // createMonitoredContext(Context)

  //-------------------------------------
  // wrappee delegating methods
  //-------------------------------------

  public NamingEnumeration getAll()
    throws NamingException
  {
    try {

      // The raw enumeration may contact the service while it is iterated, so it is wrapped to keep
      // reporting failures past this call.
      NamingEnumeration ret = mWrapped.getAll();
      return new MonitoredNamingEnumeration(ret, mLog, mResourceObject, mId);

    } catch( CommunicationException exc ) {
      reportError("getAll()", exc);
      throw exc;

    } catch( ServiceUnavailableException exc ) {
      reportError("getAll()", exc);
      throw exc;
    }

  } // getAll()

  //-------------------------------------

  public Object get()
    throws NamingException
  {
    try {

      // The value is returned as is, without a monitoring wrapper.
      return mWrapped.get();

    } catch( CommunicationException exc ) {
      reportError("get()", exc);
      throw exc;

    } catch( ServiceUnavailableException exc ) {
      reportError("get()", exc);
      throw exc;
    }

  } // get()

  //-------------------------------------

  public Object get(int pIndex)
    throws NamingException
  {
    try {

      return mWrapped.get(pIndex);

    } catch( CommunicationException exc ) {
      reportError("get(int)", exc);
      throw exc;

    } catch( ServiceUnavailableException exc ) {
      reportError("get(int)", exc);
      throw exc;
    }

  } // get(int)

  //-------------------------------------

  public int size()
  {
    // These methods declare no NamingException, so they are forwarded with no failure handling.
    return mWrapped.size();

  } // size()

  //-------------------------------------

  public String getID()
  {
    return mWrapped.getID();

  } // getID()

  //-------------------------------------

  public boolean contains(Object pValue)
  {
    return mWrapped.contains(pValue);

  } // contains(Object)

  //-------------------------------------

  public boolean isOrdered()
  {
    return mWrapped.isOrdered();

  } // isOrdered()

  //-------------------------------------

  public boolean add(Object pValue)
  {
    // Edits change only the wrapped attribute's local value list.
    return mWrapped.add(pValue);

  } // add(Object)

  //-------------------------------------

  public void add(int pIndex, Object pValue)
  {
    mWrapped.add(pIndex, pValue);

  } // add(int, Object)

  //-------------------------------------

  public Object set(int pIndex, Object pValue)
  {
    return mWrapped.set(pIndex, pValue);

  } // set(int, Object)

  //-------------------------------------

  public boolean remove(Object pValue)
  {
    return mWrapped.remove(pValue);

  } // remove(Object)

  //-------------------------------------

  public Object remove(int pIndex)
  {
    return mWrapped.remove(pIndex);

  } // remove(int)

  //-------------------------------------

  public void clear()
  {
    mWrapped.clear();

  } // clear()

  //-------------------------------------

  public DirContext getAttributeSyntaxDefinition()
    throws NamingException
  {
    try {

      DirContext ret = mWrapped.getAttributeSyntaxDefinition();

      // A null definition is passed through rather than wrapped.
      if( ret == null )
	return null;

      return (DirContext)createMonitoredContext(ret);

    } catch( CommunicationException exc ) {
      reportError("getAttributeSyntaxDefinition()", exc);
      throw exc;

    } catch( ServiceUnavailableException exc ) {
      reportError("getAttributeSyntaxDefinition()", exc);
      throw exc;

    } // catch

  } // getAttributeSyntaxDefinition()

  //-------------------------------------

  public DirContext getAttributeDefinition()
    throws NamingException
  {
    try {

      DirContext ret = mWrapped.getAttributeDefinition();

      if( ret == null )
	return null;

      return (DirContext)createMonitoredContext(ret);

    } catch( CommunicationException exc ) {
      reportError("getAttributeDefinition()", exc);
      throw exc;

    } catch( ServiceUnavailableException exc ) {
      reportError("getAttributeDefinition()", exc);
      throw exc;

    } // catch

  } // getAttributeDefinition()

  //-------------------------------
  // clone
  //-------------------------------

  @Override
  public Object clone()
  {
    MonitoredAttribute newMA =
      null;

    try {

      // super.clone copies every field shallowly; the wrapped attribute is then cloned so edits to
      // the copy's values leave the original untouched.
      newMA = (MonitoredAttribute)super.clone();
      newMA.mWrapped = (Attribute)mWrapped.clone();

      // The copy keeps sharing the log, resource object and id, so its failures still invalidate
      // the same pooled resource.
      newMA.mId = mId;
      newMA.mLog = mLog;
      newMA.mResourceObject = mResourceObject;

    } catch( CloneNotSupportedException e )
      {
      } // catch

    return newMA;

  } // clone()

} // MonitoredAttribute
