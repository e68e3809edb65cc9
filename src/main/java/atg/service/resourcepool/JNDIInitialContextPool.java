package atg.service.resourcepool;

import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;

/**
 * A subclass of ResourcePool to pool JNDI initial contexts.
 *
 */

public class JNDIInitialContextPool extends ResourcePool {

  //-----------------------------------------
  // class version string

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/resourcepool/JNDIInitialContextPool.java#2 $$Change: 651448 $";

  //-----------------------------------------
  // property: JNDIEnvironment

  Hashtable mJNDIEnvironment = null;

  //-------------------------------------
  /**
   *   This property is a Hashtable containing the parameters used to
   *   setup the JNDI Context.
   */

  public Hashtable getJNDIEnvironment()
  {
    if( mJNDIEnvironment == null )
      return null;

    // A copy is returned so callers cannot change the environment later contexts are built from.
    // Null is returned unchanged, and JNDI then uses its default environment.
    return (Hashtable)mJNDIEnvironment.clone();

  } // getJNDIEnvironment()

  //-------------------------------------

  public void setJNDIEnvironment(Hashtable pJNDIEnvironment)
  {
    mJNDIEnvironment = pJNDIEnvironment;

  } // setJNDIEnvironment(Hashtable)

  //-----------------------------------------
  // property: CreateDirContexts

  boolean mCreateDirContexts = true;

  //-------------------------------------
  /**
   *   If true, (the default) this property will cause the pool to
   *   create javax.naming.directory.InitialDirContext objects instead of
   *   javax.naming.InitialContext objects.
   */

  public boolean getCreateDirContexts()
  {
    return mCreateDirContexts;

  } // getCreateDirContexts()

  //-------------------------------------

  public void setCreateDirContexts(boolean pCreateDirContexts)
  {
    mCreateDirContexts = pCreateDirContexts;

  } // setCreateDirContexts(boolean)

  //-----------------------------------------
  // property: CreateMonitoredContexts

  boolean mCreateMonitoredContexts = true;

  //-------------------------------------
  /**
   *   This property governs whether the pool creates MonitoredContext
   *   objects instead of plain javax.naming.InitialContext or
   *   javax.naming.directory.InitialDirContext objects.  If true, then the
   *   monitoring code in MonitoredContext is used to check the
   *   validity of the pooled resources.
   *
   *   true is the default value.
   */

  public boolean getCreateMonitoredContexts()
  {
    return mCreateMonitoredContexts;
  }

  //-------------------------------------

  public void setCreateMonitoredContexts(boolean pCreateMonitoredContexts)
  {
    mCreateMonitoredContexts = pCreateMonitoredContexts;
  }

  //-----------------------------------------
  // property: InitialContextId

  /**
   * This is an integer which is incremented for every InitialContext
   * we create.
   */
  int mInitialContextId = 0;

  //---------------------------------------
  /**
   * Generate and return an ID for an initial context.
   * This ID is indicative of which type of initial context, and
   * which number initial context has been created.
   */

  synchronized String generateInitialContextId()
  {
    // One counter serves both prefixes, and synchronized keeps concurrent creates from reusing a
    // number. For example, three directory contexts give "InitialDirContext-0" to
    // "InitialDirContext-2".
    return
      (getCreateDirContexts() ?
       "InitialDirContext-" :
       "InitialContext-") +
      mInitialContextId++;

  } // generateInitialContextId()

  //------------------------------------------------
  //------------------------------------------------
  //-- create/destroy InitialContext objects
  //------------------------------------------------
  //------------------------------------------------

  /**
   * This method is redefined in JNDIInitialContextPool to return
   * an InitialContext or InitialDirContext which is backed by
   * the real naming service but which also monitors attempts
   * to access the naming service and marks the resource invalid
   * if any of the calls reveal that the naming service has died.
   * The optional monitoring can be turned off by setting the property
   * CreateMonitoredContexts = false.
   */

  @Override
  public Object createResource()
    throws ResourcePoolException
  {
    InitialContext ic;

    try {

      // create the (real) initial Context or DirContext
      if( getCreateDirContexts() )
	ic = new InitialDirContext(getJNDIEnvironment());
      else
	ic = new InitialContext(getJNDIEnvironment());

      // Unmonitored contexts never mark themselves invalid.
      if( !getCreateMonitoredContexts() )
	return ic;

      // wrap it all up someplace warm and sturdy
      String id = generateInitialContextId();
      // The ResourceObject is passed as null because the pool entry is not known yet. checkOut
      // fills it in.
      Object mic =
	getCreateDirContexts() ?
	(Object)new MonitoredInitialDirContext((InitialDirContext)ic, this, null, id) :
	(Object)new MonitoredInitialContext(ic, this, null, id);

      return mic;

    } catch( NamingException e )
      {
      // Only the message of the NamingException is kept.
      throw new ResourcePoolException( e.toString() );
      } // catch

  } // createResource()


  //------------------------------------------------

  /**
   *	Deletes an InitialContext or InitialDirContext object.
   */

  @Override
  public void destroyResource( Object pResource )
  {
    if( pResource == null )
      return;

    // Every pooled resource, wrapped or not, must be an InitialContext for this cast.
    try {

      // close the Context
      ((InitialContext)pResource).close();

    } catch( NamingException e )
      {
	// we don't care if close failed - we're going away anyway
      } // catch

  } // destroyResource( Object )


  //--------------------------------------
  // check out or in
  //--------------------------------------

  //-----------------------------------------
  /**
   * The resource pool just returns an object from a pool.
   * If we're returning a monitored initial context, here we set
   * its ResourceObject to the one being checked out.
   */

  @Override
  public ResourceObject checkOut(String pCheckOutTag)
    throws ResourcePoolException
  {
    ResourceObject resourceObject = super.checkOut(pCheckOutTag);

    //-------------------------------
    // fixup checked out connections lazily to include ResourceObject
    // in any monitored connection objects at a very late
    // binding time.

    if( resourceObject == null )
      return null;

    Object resource = resourceObject.getResource();

    // A wrapper is created with no ResourceObject, so it is bound here, at checkout, to the pool
    // entry handed out. Its failure reports then mark that entry invalid.
    if( resource instanceof MonitoredInitialDirContext )
      {
      MonitoredInitialDirContext context = (MonitoredInitialDirContext)resource;
      context.setResourceObject(resourceObject);
      }

    else if( resource instanceof MonitoredInitialContext )
      {
      MonitoredInitialContext context = (MonitoredInitialContext)resource;
      context.setResourceObject(resourceObject);
      }

    return resourceObject;

  } // checkOut(String)

  //--------------------------------------
  // lookup using pool
  //--------------------------------------

  /**
   * Look up some JNDI name using the pooled JNDI contexts in this
   * pool.  Note that the Monitored initial contexts will monitor the
   * looked up objects.
   */

  public Object lookupUsingPool(String pCallerName, String pName)
    throws NamingException
  {
    // Stays null if checkOut fails, so the finally block does not check in an entry that was never
    // checked out.
    ResourceObject ro = null;

    try {

      ro = checkOut("atg.servlet.ServletUtil");
      InitialContext ic = (InitialContext)ro.getResource();
      return ic.lookup(pName);

    } catch( ResourcePoolException e )
      {
      NamingException ne = new NamingException(e.getMessage());
      ne.setRootCause(e);
      logWarning(e);

      // If the pool cannot supply a context, the lookup still goes ahead on a fresh unpooled
      // InitialContext. That context is built without JNDIEnvironment, so only the default JNDI
      // environment applies.
      InitialContext fallback = new InitialContext();
      try {
        return fallback.lookup(pName);
      } finally {
        try {
          fallback.close();
        } catch( NamingException ce ) {
          // we don't care if close failed - the context is discarded anyway
        }
      }
      } // catch

    finally
      {
	// The context is returned to the pool even when the lookup throws. A checkIn failure thrown
	// from this finally block replaces the lookup's result or exception.
	if( ro != null )
	  try {
	    checkIn(ro);
	  } catch( ResourcePoolException e ) {
	    NamingException ne = new NamingException(e.getMessage());
	    ne.setRootCause(e);
	    throw ne;
	  } // catch
      }

  } // lookupUsingPool(String, String)

} // JNDIInitialContextPool
