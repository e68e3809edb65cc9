package atg.server.rmi;

import atg.core.net.RegisteringUnicastRemoteObject;
import atg.core.util.ResourceUtils;
import atg.naming.NameContextElement;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceAdminServlet;
import atg.nucleus.ServiceException;
import atg.service.dynamo.LangLicense;
import atg.service.portregistry.PortRegistry;
import atg.servlet.ServletUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.AlreadyBoundException;
import java.rmi.NoSuchObjectException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//-------------------------------------------------------------------------------------------------
/**
 * A generic service that exports a set of Remote objects with specific names and properties.
 */
public class RmiServer
  extends GenericService
{

  //-------------------------------------
  /** Class version string **/

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/server/rmi/RmiServer.java#2 $$Change: 651448 $";


  //-------------------------------------
  // Constants:
  //-------------------------------------

  static final String MY_RESOURCE_NAME = "atg.server.rmi.RmiResources";

  /**
   * Message keys used below are looked up in this bundle, localized to the licensed default
   * locale.
   */
  private static ResourceBundle sResourceBundle =
    java.util.ResourceBundle.getBundle(MY_RESOURCE_NAME,
					LangLicense.getLicensedDefault());

  //-----------------------------------
  // Member Variables:
  //-----------------------------------

  /** The RMI registry that services are bound in */
  Registry mRegistry;

  /** The port to start up RMI at (defaults to 1099) */
  protected int mPort = 1099;

  /** The host name that we are running on */
  protected String mHostName;

  /** The port registry that we may register our port with */
  protected PortRegistry mPortRegistry;

  /** The array of Remote objects that we will export */
  protected Remote[] mExportedServices;

  /** A flag indicating whether or not we should write the start-up URL to standard out */
  protected boolean mWriteURLToStdout;

  /** Flag indicating whether or not this service is enabled */
  protected boolean mEnabled = true;   

  /** The set of names that have been bound */
  protected List mBoundNames = new ArrayList ();

  // Set when a registry was already running on the port at start-up
  private boolean mRmiServerAlreadyRunning;

  // The set of objects to be exported which were added with addExportedService().  The services
  // are combined with mExportedServices when getExportedServices() is called.
  private List<Remote> mAddedExportedServices = new ArrayList<Remote>();
	  
  //-----------------------------------
  // property: AlwaysAllowingBinding
  boolean mAlwaysAllowingBinding=false;

  //-------------------------------------
  // property: port
  //-------------------------------------

  //-------------------------------------
  /**
   * Sets the port number to start RMI at.
   *
   * @param pPort the number of the port to start RMI at
   */

  public void setPort(int pPort) {
    mPort = pPort;
  }

  //-----------------------------------

  //-----------------------------------
  /**
   * Get the port number which RMI is started at
   *
   * @return the number of the port to start RMI at
   */

  public int getPort() {
    return mPort;
  }

  //-----------------------------------
  /**
   * Get the host name that this service is running on
   *
   * @return the host name that this service is running on
   */

  public String getHostName() {
    return mHostName;
  }

  //-------------------------------------
  // property: PortRegistry
  //-------------------------------------

  //-----------------------------------
  /**
   * Set the port registry that this server may register itself with
   *
   * @param pPortRegistry the port registry that this server may register itself with
   */

  public void setPortRegistry(PortRegistry pPortRegistry) {
    mPortRegistry = pPortRegistry;
  }

  //-----------------------------------
  /**
   * Get the port registry that this server may register itself with
   *
   * @return the port registry that this server may register itself with
   */

  public PortRegistry getPortRegistry() {
    return mPortRegistry;
  }

  //-------------------------------------
  // property: Registry
  //-------------------------------------

  /**
   * Gets the Registry instance.
   */
  public Registry getRegistry()
  {
    return mRegistry;
  }

  //-------------------------------------
  // property: ExportedServices
  //-------------------------------------

  //-------------------------------------
  /**
   * Sets the array of remote services to export.
   * 
   * <p>Should only be called when the service is not yet running; otherwise an
   * IllegalStateException is thrown.
   *
   * @param pExportedServices the array of Remote objects to export
   */

  public synchronized void setExportedServices(Remote[] pExportedServices) {
    // Rejected while running because doStopService unexports whatever getExportedServices returns
    // at that time. Services added after start-up go through addExportedService and exportService
    // instead.
    if (isRunning ()) {
      throw new IllegalStateException ("Exported services cannot be set after start-up. " +
				       "Use addExportedService() and exportService().");
    }
    mExportedServices = pExportedServices;
  }

  //-------------------------------------
  /**
   * Gets the array of services that are set to be exported.
   * 
   * <p>The result contains the configured services followed by any services added with
   * addExportedService().
   *
   * @return the array of services that are set to be exported
   */

  public synchronized Remote[] getExportedServices() {
    // With nothing added, this returns the configured array itself, not a copy, or null when
    // nothing was configured either.
    if (mAddedExportedServices.size() == 0) {
      return mExportedServices;
    }
    if (mExportedServices==null) {
      return mAddedExportedServices.toArray(new Remote[0]);
    }
    // Configured services come first, then added ones in insertion order. For example, 2
    // configured and 1 added give an array of 3. An object present in both lists appears twice.
    ArrayList<Remote> listResult = new ArrayList<Remote> (mExportedServices.length+
							  mAddedExportedServices.size());

    listResult.addAll(Arrays.asList(mExportedServices));
    listResult.addAll(mAddedExportedServices);
    return listResult.toArray(new Remote[listResult.size()]);
  }


  //-----------------------------------
  /**
   * Adds an object to the list of remote services to be exported.
   *   
   * <p>The service can be exported immediately by calling {@link #exportService exportService} or
   * it can just be added to this list to be actually exported at the end of the doStartService
   * method in the service's life-cycle.
   *
   * @param pRemote the object to add
   */

  public synchronized void addExportedService(Remote pRemote) {
    // Check for duplicates.
    if (mAddedExportedServices.contains(pRemote)) return;
    // Duplicates are judged by equals() and only against this list, not the configured array.
    // Adding does not bind anything; while running, exportService must be called as well.
    mAddedExportedServices.add(pRemote);
  }


  //-------------------------------------
  // property: WriteURLToStdout
  //-------------------------------------  

  //-------------------------------------
  /**
   * Set the boolean flag that indicates whether or not this server should write the startup
   * URL out to standard out when the service is started.
   *
   * @param pWriteURLToStdout the boolean to set the flag to
   */

  public void setWriteURLToStdout(boolean pWriteURLToStdout) {
    mWriteURLToStdout = pWriteURLToStdout;
  }

  //-----------------------------------
  /**
   * Get the boolean flag that indicates whether or not this server should write the startup
   * URL out to standard out when the service is started.
   *
   * @return the boolean flag that indicates whether or not this server should write the startup
   * URL out to standard out when the service is started.
   */

  public boolean getWriteURLToStdout(){
    return mWriteURLToStdout;
  }

  //-------------------------------------
  // property: Enabled
  //-------------------------------------  

  //-------------------------------------
  /**
   * Set the boolean flag that indicates whether or not this service is enabled (and allowed
   * to run)
   *
   * @param pEnabled the boolean flag that indicates whether or not this service is enabled
   */

  public void setEnabled(boolean pEnabled) {
    mEnabled = pEnabled;
  }

  //-----------------------------------
  /**
   * Get the boolean flag that indicates whether or not this service is enabled
   *
   * @return the boolean flag that indicates whether or not this service is enabled
   */

  public boolean getEnabled(){
    return mEnabled;
  }

  
  //-------------------------------------
  // property: AlwaysAllowingBinding
  //-------------------------------------  

  /** 
   * Sets the whether or not services should always be exported.
   * If set to false, binding to RMI will be prevented on WebSphere if
   * a registry is already running on the port.
   *
   * @param pAlwaysAllowingBinding the value to set the flag to
   */
  public void setAlwaysAllowingBinding(boolean pAlwaysAllowingBinding) {
    mAlwaysAllowingBinding=pAlwaysAllowingBinding;
  }

  /** 
   * Returns the whether or not services should always be exported
   * 
   * @return the value of this binding flag
   */
  public boolean isAlwaysAllowingBinding() {
    return mAlwaysAllowingBinding;
  }
  

  //-----------------------------------
  // Interface methods:
  //-----------------------------------

  //-------------------------------------
  /**
   * Invoked to stop this RMI server.
   */

  @Override
  public void doStopService() {
    // Do nothing if deployed WAS and !isAlwaysAllowingBinding()
    if (ServletUtil.isWebSphere() && !isAlwaysAllowingBinding()) {
      // Returns before any unbinding or unexporting, so under this condition names, exported
      // objects and the RegisteringUnicastRemoteObject.unexportAll step are all left in place.
      return;
    }

    if (isLoggingDebug() ) {
      logDebug("RMI Server stopping...");
    }
    
    synchronized (this) {

      // The list holds only names this instance bound successfully. A name already removed from
      // the registry raises NotBoundException, which is ignored.
      Iterator iter = mBoundNames.iterator();
      while (iter.hasNext()) {
        String name = (String) iter.next();
        try {
          mRegistry.unbind(name);
          if (isLoggingDebug() ) {
            logDebug("unbound " + name);
          }
        } 
        catch (NotBoundException e) {
          // Already unbound; nothing to do
        }
        catch (RemoteException exc) {
          if (isLoggingError () ) {
	    Object[] patternArgs = {
	      name,
	      getAbsoluteName()
	    };
            logError (ResourceUtils.getMsgResource("rmiServerUnableToRegister", MY_RESOURCE_NAME, sResourceBundle, patternArgs), exc);
          }
        }
      }
      
      mBoundNames.clear();

      // Names are unbound before their objects are unexported. With force true, an object is
      // unexported even while calls are in progress; one that was never exported gives
      // NoSuchObjectException, logged at debug only.
      Remote[] exportedServices = getExportedServices();
      if (exportedServices != null) {
        for (Remote serviceCur : exportedServices) {
          try {
            UnicastRemoteObject.unexportObject(serviceCur, true);
          } catch (NoSuchObjectException e) {
            if (isLoggingDebug()) {
              logDebug(e);
            }
          }
        }
      }
      // When start-up reused a running registry, mRegistry is a stub from getRegistry rather than
      // an object exported here, so NoSuchObjectException is the expected outcome in that case.
      try {
        // Unexport the registry
        UnicastRemoteObject.unexportObject(mRegistry, true);
      } catch (NoSuchObjectException e) {
        if (isLoggingDebug()) {
          logDebug(e);
        }
      }
    }
    // Runs outside the lock on this object.
    RegisteringUnicastRemoteObject.unexportAll();
  }

  //-------------------------------------
  /**
   * Starts RMI on the port specified (or defaulting to 1099) and exports all the remote services
   * specified.
   */

  @Override
  public synchronized void doStartService()
    throws ServiceException
  {
    // Do nothing if the service is disabled
    if (! mEnabled ) {
      // A disabled server creates no registry, so on a first start mRegistry stays null, and later
      // exportService calls end in the NullPointerException branch.
      return;
    }

    // If a registry is already running on the port, it is reused and
    // mRmiServerAlreadyRunning is set; exportService() then skips binding on
    // WebSphere unless alwaysAllowingBinding is true.
    
    mRmiServerAlreadyRunning = false;
    
    // The outer catch only sees a RemoteException from the getRegistry fallback, since the inner
    // catch takes everything createRegistry throws.
    try {
      try {
        // createRegistry fails when the port already holds a registry, and any exception then
        // switches to the existing one. getRegistry only builds a stub without contacting the
        // port, so a dead port may only show up at the first bind.
        mRegistry = LocateRegistry.createRegistry(getPort());
      } catch(Exception e) {
        mRmiServerAlreadyRunning = true;
        mRegistry = LocateRegistry.getRegistry(getPort());
      }

    } catch (RemoteException exc) {
      Object[] patternArgs = {
        getAbsoluteName(),
        new Integer(getPort()).toString()
      };
      String m = ResourceUtils.getMsgResource("rmiServerUnableToStart", MY_RESOURCE_NAME, sResourceBundle,
                                       patternArgs);
      if (isLoggingError ()) {
        logError(m + exc);
      }
      throw new ServiceException (m, exc);
    }

    // Services are bound only once the registry is set, configured ones before added ones. A
    // failure is logged per service and does not stop start-up.
    Remote[] exportedServices = getExportedServices();
    if (exportedServices!=null) {
      for (int i=0; i<exportedServices.length; i++) {
        exportService(exportedServices[i]);
      }
    }
    
    try {
      // Used only for the startup message and the admin page URLs. It falls back to "unknown" when
      // the local name cannot be resolved.
      mHostName = InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException exc) {
      mHostName = "unknown";
    }

    if (getPortRegistry() != null) {
      // Records this port under the component's absolute name, only when a port registry is
      // configured.
      getPortRegistry().addEntry(
                    getPort(),
                    getAbsoluteName());
    }

    // Despite the property name, the URL goes to the log through logInfo, and only when info
    // logging is on.
    if (mWriteURLToStdout) {
      if (isLoggingInfo()) {
        Object[] patternArgs = {
          getAbsoluteName(),
          getHostName(),
          new Integer (getPort())
        };
        String m = ResourceUtils.getMsgResource("rmiServerStartupMessage",
                                         MY_RESOURCE_NAME,
                                         sResourceBundle,
                                         patternArgs);
        logInfo(m);
      }
    }
  }


 /**
 * Binds a Remote object in the RMI registry under its Nucleus name.
 * 
 * @param pRemote The Remote object to export.
 * 
 * @return A boolean value indicating whether or not the newly exported service
 * was actually bound to the RMI registry. Binding is skipped on WebSphere when
 * the RMI registry was already running and alwaysAllowingBinding is false.
 */ 
  public synchronized boolean exportService(Remote pRemote)
  {
    String name = null;
    boolean bBound = false;

    // The bind name comes from Nucleus: the absolute name for a NameContextElement, otherwise
    // whatever name the unresolver gives the object. A null name means nothing is bound and false
    // is returned.
    if (pRemote instanceof NameContextElement) {
      NameContextElement s = (NameContextElement) pRemote;
      name = getNucleus().getAbsoluteName(s);
    }
    else {
      name = getNucleus().getNameUnresolver().unresolveName(pRemote);
    }
    // One leading and one trailing slash are removed, so "/atg/dynamo/Test/" becomes
    // "atg/dynamo/Test". isComponentPathBound applies the same rule and must stay in step.
    if (name != null) {
      // strip leading 'slash', if present:
      if(name.startsWith("/"))
        name = name.substring(1) ;
      // strip trailing 'slash', if present:
      if(name.endsWith("/"))
        name = name.substring(0, name.length() - 1) ;
      try {
        // Bind to RMI if we're not deploying to WAS, if the 
        // alwaysAllowingBinding property is set to true, or if the
        // registry was not already running.
        boolean bShouldBind = (!ServletUtil.isWebSphere() || isAlwaysAllowingBinding() || !mRmiServerAlreadyRunning);
        // A skipped bind is logged as a warning, and the method returns false.
        if (!bShouldBind){
          if (isLoggingWarning() ) {
            String m = ResourceUtils.getMsgResource("rmiServerStartupAlreadyRunning",
                                      MY_RESOURCE_NAME,
                                      sResourceBundle,
                                      new Object[] {name});
            logWarning(m);
          }
        }
        else {
          String m = ResourceUtils.getMsgResource("rmiServerStartupBindAttempt",
                                             MY_RESOURCE_NAME,
                                             sResourceBundle,
                                             new Object[] {name});     
          if (isLoggingDebug() ) {
            logDebug(m);
          }

          // This uses bind, not rebind. A name already taken throws AlreadyBoundException, which
          // is logged and keeps the name out of mBoundNames, so stop never unbinds another
          // object's entry.
          mRegistry.bind (name, pRemote);
          mBoundNames.add(name); // Saves for removal at stop-time
          m = ResourceUtils.getMsgResource("rmiServerStartupBound",
                                     MY_RESOURCE_NAME,
                                     sResourceBundle,
                                     new Object[] {name});     
          if (isLoggingDebug() ) {
            logDebug(m);
          }
          bBound = true;
        }

      } catch (RemoteException exc) {
	if (isLoggingError ()) {
	  Object[] patternArgs = {
	    name,
	    getAbsoluteName()
	  };
	  logError(ResourceUtils.getMsgResource("rmiServerUnableToRegister", MY_RESOURCE_NAME, sResourceBundle, patternArgs), exc);
        }
      } catch (AlreadyBoundException exc) {
	if (isLoggingError()) {
	  Object[] patternArgs = {
	    name,
	    getAbsoluteName()
	  };
	  logError(ResourceUtils.getMsgResource("rmiServerUnableToRegister", MY_RESOURCE_NAME, sResourceBundle, patternArgs), exc);
        }
      } catch(NullPointerException exc) {
	// Reached when mRegistry is null, for example when the server is disabled or not yet started.
	// The service is left unbound.
	if (isLoggingError()) {
	  Object[] patternArgs = {
	    name,
	    getAbsoluteName()
	  };
	  logError(ResourceUtils.getMsgResource("rmiServerUnableToRegister", MY_RESOURCE_NAME, sResourceBundle, patternArgs), exc);
        }
      }
    }
    return bBound;
  }

  //-------------------------------------
  // Administrative Methods:
  //-------------------------------------

  /**
   * creates an admin servlet for the registry
   */
  @Override
  protected Servlet createAdminServlet() {
    // A local class, so the page can read the enclosing server's registry, host, port and enabled
    // flag.
    class AdminServlet extends ServiceAdminServlet {
      public AdminServlet(Object pService){
	super(pService, RmiServer.this.getNucleus());
      }

      @Override
      protected void printAdmin(HttpServletRequest pRequest,
				HttpServletResponse pResponse,
				ServletOutputStream pOut)
	throws ServletException,
	IOException
      {
        if (!mEnabled) {           
          pOut.println("<h2>Rmi Server is disabled</h2>");
          return; 
        }
	pOut.println("<h2>Services exported through RMI</h2>");
	
	pOut.println("<table border>");
	pOut.println("<tr><th>RMI name</th><th>Service</th></tr>");
	try {
	  // Lists every name in the registry, including entries bound by other processes when the
	  // registry was reused. A registry that cannot be reached becomes a ServletException.
	  String[] names =  mRegistry.list();
	  for (int i=0; i<names.length; i++) {
	    String name = names[i];
	    pOut.print("<tr><td>");
	    pOut.print("rmi://");
	    pOut.print(getHostName());
	    pOut.print(':');
	    pOut.print(getPort());
	    pOut.print('/');
	    pOut.print(name);
	    pOut.print("</td><td>");
	    pOut.print(formatServiceLink("/"+name,pRequest));
	    pOut.print("/");
	    pOut.print(name);
	    pOut.print("</a></td></tr>");
	  }
	}
	catch (RemoteException exc) {
	  throw new ServletException("Unable to obtain Registry list " + exc);
	}

	pOut.println("</table>");
      } // end of printAdmin
      
    } // end of AdminServlet

    return new AdminServlet(this);
    
  } // end of createAdminServlet


  /**
   * Returns true if this server has bound a service under the given name.  The name
   * should be given the same way it would be given to exportService. 
   * @param pComponentPath the full component path.
   */
  public synchronized boolean isComponentPathBound(String pComponentPath)
  {
    String name = pComponentPath;
    // strip leading 'slash', if present:
    if(name.startsWith("/"))
      name = name.substring(1) ;
    // strip trailing 'slash', if present:
    if(name.endsWith("/"))
      name = name.substring(0, name.length() - 1) ;

    // Reflects only successful binds by this instance. Matching is exact after the slash
    // stripping, so "/a/B" and "a/B/" both match "a/B".
    return mBoundNames.contains(name);
  }

} // end of class RmiServer
