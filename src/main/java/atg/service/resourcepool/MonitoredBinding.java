package atg.service.resourcepool;

import atg.nucleus.logging.ApplicationLogging;

import javax.naming.Binding;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;

/**
 * A monitored Binding is really a wrapper around a Binding
 * instance.  All operations are delegated to the wrapped object.
 * However, communication failures are logged and the pooled
 * resource is marked invalid.
 */

public class MonitoredBinding extends Binding
{
  //-------------------------------------
  // class version string
  //-------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/resourcepool/MonitoredBinding.java#2 $$Change: 651448 $";

  //-------------------------------
  // property: Wrapped

  Binding mWrapped;

  public Binding getWrapped() { return mWrapped; }
  public void setWrapped(Binding pWrapped) { mWrapped = pWrapped; }

  //-------------------------------
  // property: Log

  ApplicationLogging mLog;

  public ApplicationLogging getLog() { return mLog; }
  public void setLog( ApplicationLogging pLog ) { mLog = pLog; }

  //-------------------------------
  // property: ResourceObject

  ResourceObject mResourceObject;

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

  public MonitoredBinding( Binding pWrapped,
			   ApplicationLogging pLog,
			   ResourceObject pResourceObject,
			   String pId )
  {
    // we have to call the Binding constructor, but the
    // values we use don't matter because every accessor
    // delegates to the wrapped Binding

    super(null, null);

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

    // The entry is invalidated before logging is checked, so it happens even with no log or with
    // error logging off.
    if( mLog != null && mLog.isLoggingError() )
      mLog.logError( mId + ": Binding." + pMethod, pThrowable );

  } // reportError(String, Throwable)

  //-------------------------------------
  /**
   * Wrap a Context bound in the wrapped Binding in a monitored
   * Context sharing this Binding's log, resource object and id.
   */

  public Context createMonitoredContext( Context pContext )
    throws NamingException
  {
    return
      atg.service.resourcepool.MonitoredContext.createMonitoredContext( pContext,
									      mLog,
									      mResourceObject,
									      mId );

  } // createMonitoredContext(Context)

  //-------------------------------------
  // wrappee delegating methods
  //-------------------------------------

  @Override
  public String getClassName()
  {
    return mWrapped.getClassName();

  } // getClassName()

  //-------------------------------------

  @Override
  public String getName()
  {
    return mWrapped.getName();

  } // getName()

  //-------------------------------------

  @Override
  public void setName(String pName)
  {
    // All state lives in the wrapped Binding, whose name, class name and object stay null here
    // from the super call.
    mWrapped.setName(pName);

  } // setName(String)

  //-------------------------------------

  @Override
  public void setClassName(String pClassName)
  {
    mWrapped.setClassName(pClassName);

  } // setClassName(String)

  //-------------------------------------

  @Override
  public String getNameInNamespace()
  {
    return mWrapped.getNameInNamespace();

  } // getNameInNamespace()

  //-------------------------------------

  @Override
  public void setNameInNamespace(String pFullName)
  {
    mWrapped.setNameInNamespace(pFullName);

  } // setNameInNamespace(String)

  //-------------------------------------

  @Override
  public boolean isRelative()
  {
    return mWrapped.isRelative();

  } // isRelative()

  //-------------------------------------

  @Override
  public void setRelative( boolean pRelative )
  {
    mWrapped.setRelative(pRelative);

  } // setRelative(boolean)

  //-------------------------------------

  @Override
  public Object getObject()
  {
    Object ret = mWrapped.getObject();
    if( ret == null )
      return null;

    // Only Contexts are wrapped, and each call makes a new wrapper. Any other bound object is
    // returned as is.
    if( ret instanceof Context )
      {
      try {

	// bound Contexts are returned wrapped; on failure the
	// unwrapped object is returned instead
	return createMonitoredContext((Context)ret);

      } catch( CommunicationException exc ) {
	// getObject cannot throw NamingException, so a failure to wrap is absorbed and the raw object
	// is returned. Communication failures also invalidate the pool entry.
	reportError("getObject()", exc);
	return ret;

      } catch( ServiceUnavailableException exc ) {
	reportError("getObject()", exc);
	return ret;

      } catch( NamingException exc ) {
	// Other naming failures are only logged and leave the pool entry valid.
	if( mLog != null && mLog.isLoggingError() )
	  mLog.logError( mId + ": Binding.getObject()", exc );
	return ret;

      } // catch

      } // if

    return ret;

  } // getObject()

  //-------------------------------------

  @Override
  public void setObject(Object pObject)
  {
    // The object is stored unwrapped; wrapping happens only when getObject reads it.
    mWrapped.setObject(pObject);

  } // setObject(Object)

} // MonitoredBinding
