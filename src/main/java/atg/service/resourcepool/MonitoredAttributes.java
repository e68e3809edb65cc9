/*
 * Wraps a JNDI Attributes set and forwards every call to it. Each Attribute and NamingEnumeration
 * it returns is wrapped in a monitored counterpart that shares this object's log, resource object
 * and id. Failures are detected and reported by those wrappers when the caller later uses them.
 * None of these methods catch exceptions, because the Attributes methods declare no
 * NamingException.
 */
package atg.service.resourcepool;

import atg.nucleus.logging.ApplicationLogging;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

/**
 * A monitored Attributes is really a wrapper around an Attributes
 * instance.  All operations are delegated to the wrapped object,
 * and returned attributes and enumerations are wrapped in their
 * monitored counterparts.
 */

public class MonitoredAttributes implements Attributes
{
  //-------------------------------------
  // class version string
  //-------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/resourcepool/MonitoredAttributes.java#2 $$Change: 651448 $";

  //-------------------------------
  // property: Wrapped

  Attributes mWrapped;

  /**
   * The getter returns the live wrapped set, not a copy.
   */
  public Attributes getWrapped() { return mWrapped; }
  public void setWrapped(Attributes pWrapped) { mWrapped = pWrapped; }

  //-------------------------------
  // property: Log

  ApplicationLogging mLog;

  /**
   * May be null; the wrappers it is handed to then skip logging.
   */
  public ApplicationLogging getLog() { return mLog; }
  public void setLog(ApplicationLogging pLog) { mLog = pLog; }

  //-------------------------------
  // property: ResourceObject

  ResourceObject mResourceObject;

  /**
   * Passed by reference into every returned wrapper; null means their failures are logged but
   * nothing is invalidated.
   */
  public ResourceObject getResourceObject() { return mResourceObject; }
  public void setResourceObject( ResourceObject pResourceObject )
    { mResourceObject = pResourceObject; }

  //-------------------------------
  // property: Id

  String mId;

  public String getId() { return mId; }
  public void setId( String pId ) { mId = pId; }

  //-------------------------------------
  // constructor
  //-------------------------------------

  public MonitoredAttributes( Attributes pWrapped,
			      ApplicationLogging pLog,
			      ResourceObject pResourceObject,
			      String pId )
  {
    // Values are stored as given with no null checks.
    mWrapped = pWrapped;
    mLog = pLog;
    mResourceObject = pResourceObject;
    mId = pId;

  } // constructor

  //-------------------------------------
  /**
   * Log an error and mark the ResourceObject invalid.
   */

  void reportError( String pMethod,
		    Throwable pThrowable )
  {
    // invalidate the pooled resource
    if( mResourceObject != null )
      mResourceObject.setIsValid(false);

    // The "Attributes." prefix tells these messages apart from the "Attribute." messages of single
    // attributes.
    if( mLog != null && mLog.isLoggingError() )
      mLog.logError( mId + ": Attributes." + pMethod, pThrowable );

  } // reportError(String, Throwable)

  //-------------------------------------
  // wrappee delegating methods
  //-------------------------------------

  public boolean isCaseIgnored()
  {
    return mWrapped.isCaseIgnored();

  } // isCaseIgnored()

  //-------------------------------------

  public int size()
  {
    return mWrapped.size();

  } // size()

  //-------------------------------------

  public Attribute get(String pAttrID)
  {
    // A null result (no attribute with that id) is returned as null; otherwise each call builds a
    // new wrapper, so two lookups give distinct objects.
    Attribute ret = mWrapped.get(pAttrID);
    if( ret == null )
      return null;

    return new MonitoredAttribute(ret, mLog, mResourceObject, mId);

  } // get(String)

  //-------------------------------------

  public NamingEnumeration getAll()
  {
    // The result is wrapped without a null check, so a null enumeration would be wrapped too.
    NamingEnumeration ret = mWrapped.getAll();
    return new MonitoredNamingEnumeration( ret, mLog, mResourceObject, mId );

  } // getAll()

  //-------------------------------------

  public NamingEnumeration getIDs()
  {
    // The id enumeration is wrapped like the attribute enumeration, so failures during iteration
    // are reported the same way.
    NamingEnumeration ret = mWrapped.getIDs();
    return new MonitoredNamingEnumeration( ret, mLog, mResourceObject, mId );

  } // getIDs()

  //-------------------------------------

  public Attribute put(String pAttrID, Object pValue)
  {
    // Under the JNDI contract, put returns the attribute it replaced, or null if the id was new;
    // only a non-null previous attribute gets a wrapper.
    Attribute ret = mWrapped.put(pAttrID, pValue);
    if( ret == null )
      return null;

    return new MonitoredAttribute(ret, mLog, mResourceObject, mId);

  } // put(String, Object)

  //-------------------------------------

  public Attribute put(Attribute pAttribute)
  {
    Attribute ret = mWrapped.put(pAttribute);
    if( ret == null )
      return null;

    return new MonitoredAttribute(ret, mLog, mResourceObject, mId);

  } // put(Attribute)

  //-------------------------------------

  public Attribute remove(String pAttrID)
  {
    // The removed attribute, if any, is wrapped before it is returned; null means the id was
    // absent.
    Attribute ret = mWrapped.remove(pAttrID);
    if( ret == null )
      return null;

    return new MonitoredAttribute(ret, mLog, mResourceObject, mId);

  } // remove(String)

  //-------------------------------
  // clone
  //-------------------------------

  @Override
  public Object clone()
  {
    MonitoredAttributes newMAs =
      null;

    try {

      // This is a shallow copy; the wrapped set is cloned next so the two objects do not share
      // attribute storage.
      newMAs = (MonitoredAttributes)super.clone();
      newMAs.mWrapped = (Attributes)mWrapped.clone();

      newMAs.mLog = mLog;
      newMAs.mId = mId;
      newMAs.mResourceObject = mResourceObject;

    } catch( CloneNotSupportedException e )
      {
      } // catch

    return newMAs;

  } // clone()

} // MonitoredAttributes
