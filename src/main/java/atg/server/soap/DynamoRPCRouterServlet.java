package atg.server.soap;

import org.apache.soap.server.ServiceManager;
import org.apache.soap.server.http.RPCRouterServlet;
import org.apache.soap.server.http.ServerHTTPUtils;
import atg.core.util.EmptyEnumeration;
import atg.naming.NameContext;
import atg.naming.NameContextBindingEvent;
import atg.naming.NameContextBindingListener;
import atg.naming.NameContextElement;
import atg.nucleus.AdminableService;
import atg.nucleus.Configuration;
import atg.nucleus.GenericContext;
import atg.nucleus.Nucleus;
import atg.nucleus.Service;
import atg.nucleus.ServiceAdminServlet;
import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;
import atg.nucleus.ServiceListener;
import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.DebugLogEvent;
import atg.nucleus.logging.ErrorLogEvent;
import atg.nucleus.logging.InfoLogEvent;
import atg.nucleus.logging.LogEvent;
import atg.nucleus.logging.LogListener;
import atg.nucleus.logging.WarningLogEvent;
import atg.nucleus.naming.ComponentName;
import atg.nucleus.naming.ComponentNameResolver;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 The DynamoRPCRouterServlet reroutes SOAP requests to the appropriate
 providers. It also acts as a Nucleus service.
*/

public class DynamoRPCRouterServlet extends RPCRouterServlet 
  implements NameContextBindingListener, 
             ComponentNameResolver, 
             NameContextElement, 
             ServiceListener,
             Service,
             ApplicationLogging,
             AdminableService
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/server/soap/DynamoRPCRouterServlet.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Internal instance variables
  //-------------------------------------

  ServletConfig mServletConfig;
  /**
   * Set only by DynamoRPCRouterServletConfig.getServletContext. init reads the field as it stands,
   * so it passes null if that method has not run yet.
   */
  GenericContext mServletContext;

  //-------------------------------------
  // Exposed properties
  //-------------------------------------

  ServiceManager mServiceManager;
  /**
   * Null until init has run.
   */
  public ServiceManager getServiceManager() {
    return mServiceManager;
  }

  /**
   * Stays null when no config file is set; init then passes null to ServerHTTPUtils.
   */
  String mConfigFilename;
  File mConfigFile;
  /**
   A file containing service descriptions. Its absolute path is passed
   to the service manager during <code>init()</code>.
   
   <p>If you don't specify a service description file, the default
   ConfigManager behaviour is used.
   */
  public void setConfigFile(File pConfigFile) {
    // Read only during init, so a change made after init does not affect the service manager.
    mConfigFile = pConfigFile; 
  }
  public File getConfigFile() {
    return mConfigFile;
  }
  
  String mConfigManager;
  /**
   The class of ConfigManager to use.
   */
  public void setConfigManager(String pConfigManager) {
    mConfigManager = pConfigManager; 
  }
  public String getConfigManager() {
    return mConfigManager;
  }

  String mEnvelopeEditorFactoryClass;
  /**
   The class of EnvelopeEditorFactory to use. An EnvelopeEditorFactory
   decorates input and output streams with EnvelopeEditors, which can
   modify requests and responses to service clients.
   */
  public void setEnvelopeEditorFactoryClass(String pEnvelopeEditorFactoryClass) {
    mEnvelopeEditorFactoryClass = pEnvelopeEditorFactoryClass; 
  }
  public String getEnvelopeEditorFactoryClass() {
    return mEnvelopeEditorFactoryClass; 
  }  

  public static final String SERVICE_INFO_KEY = "SERVICE_INFO";

  //-------------------------------------
  // methods
  //-------------------------------------

  /**
   Initializes this DynamoRPCRouterServlet and obtains the service
   manager, using the config file if one was provided.

   @exception ServletException if the superclass initialization fails.
  */ 
  @Override
  public void init() throws ServletException {
    super.init();
    
    if (mConfigFile != null)
    {
      // The absolute path resolves a relative file against the working directory at init time.
      mConfigFilename = mConfigFile.getAbsolutePath();
      if (isLoggingDebug()) {
        logDebug("using SOAP configuration file, " + mConfigFilename);

      }
    }
    else 
    {
      if (isLoggingDebug()) {
        logDebug("using default ConfigManager class. DeployedServices.ds file will be written to doc root.");
      }
    }

    // A null filename selects the default ConfigManager, which writes DeployedServices.ds to the
    // doc root, as the debug message above says.
    mServiceManager = ServerHTTPUtils.getServiceManagerFromContext(mServletContext, mConfigFilename);
  }
  //---------------------------------------------------------------------
  /**
   Returns a servlet config for this Dynamo service.
   */
  @Override
  public ServletConfig getServletConfig() {
    // Created on first use. The config holds only the outer servlet, so any instance behaves like
    // any other.
    if (mServletConfig == null) {
      mServletConfig = new DynamoRPCRouterServletConfig(this); 
    }
    return mServletConfig;
  }
  
  /**
   Returns a string describing this <code>DynamoRPCRouterServlet</code>.
   @return the class name of this service
   */
  @Override
  public String toString() {
    // Gives only the class name. The component's Nucleus name and path are not included.
    StringBuffer buf = new StringBuffer();
    buf.append(getClass().getName());
    return buf.toString();
  }
  
  /**
   A ServletConfig for a DynamoRPCRouterServlet.
   */
  public class DynamoRPCRouterServletConfig implements ServletConfig
  {
    /**
     * As an inner class it writes the outer servlet's mServletContext directly. This field is used
     * only to fetch the name context.
     */
    DynamoRPCRouterServlet mServlet;
    
    /*.........................................................*/
    /**
     Constructs a DynamoRPCRouterServletConfig for the given servlet
     */
    public DynamoRPCRouterServletConfig(DynamoRPCRouterServlet pServlet)
    {
      mServlet = pServlet;
    }
     
    /*.........................................................*/
    /**
     Gets an init parameter by name. Always returns null.
     
     @param pName the parameter - ignored
     */
    public String getInitParameter(String pName)
    {
      // No init parameters are supported, so every lookup reads as absent.
      return null;
    }
   
    //---------------------------------------------------------------------
    /**
     Gets an enumeration of the init parameter names. Always enumerates 
     no elements
     */
    public Enumeration getInitParameterNames()
    {
      return EmptyEnumeration.getOneof();
    }
   
    //---------------------------------------------------------------------
    /**
     Allows the servlet config access to a servlet context.
     We use its name context to make one.
     */
    public ServletContext getServletContext()
    {
      // The result is cached only once the name context is a GenericContext. Before binding, or
      // with another context type, this returns null and tries again on the next call.
      if (mServletContext == null) {
        Object obj = mServlet.getNameContext();
        if (obj instanceof GenericContext) {
          mServletContext = (GenericContext)obj;
        }    
      }
      return mServletContext;
    }
   
    //---------------------------------------------------------------------
    /**
     Defines a name for the servlet
     */
    public String getServletName()
    {
      // The same name for every instance, whatever the component's Nucleus path.
      return "DynamoRPCRouterServlet";
    }    
  }

  //-------------------------------------
  //Service, ApplicationLogging, LogEvent Generation
  //-------------------------------------  

  /*
   * A name context that contains us
   */
  NameContext mNameContext;

  /*
   * My name within the name context
   */
  String mName;

  /*
   * The nucleus we're running in
   */
  Nucleus mNucleus;

  /*
   * My configuration - could be null
   */
  Configuration mServiceConfiguration;
  
  /*
   * Running state
   */
  boolean mRunning;

  /*
   * Logging flags
   */
  boolean mLoggingInfo =  true;
  /**
   * By default info, warning and error messages are enabled and debug is off.
   */
  boolean mLoggingWarning = true;
  boolean mLoggingError = true;
  boolean mLoggingDebug = false;

  /*
   * An admin servlet providing access to component content
   */
  Servlet mAdminServlet;

  //---------------------------------------------------------------------
  /**
   * A convenience method to access the root of the current hierarchy.
   * It goes up the hierarchy looking for a component with a null name
   * context.  Typically, this is the Nucleus's root name context,
   * if there is one.
   *
   * @beaninfo description: The root name context for the component
   */
   public NameContext getRoot()
   {
    NameContext c;

    // This class is not itself a NameContext, but a subclass that is one starts the walk from
    // itself.
    if(this instanceof NameContext)
      c = (NameContext)this;
    else
      c = getNameContext();    

    // An unbound component has no root.
    if (c == null)
      return null;

    // Climbs parent links and stops at the first context whose parent is null.
    while(true) {
        NameContext ctxt = c.getNameContext();
        if(ctxt == null)
          return c;
        c = ctxt;
    }
  }

  //-------------------------------------
  //Service Methods
  //-------------------------------------

  //---------------------------------------------------------------------
  /**
   * Override this method to provide functionality whenever this component
   * or derivative is started. This implementation does nothing.
   * 
   * @exception ServiceException thrown by this or enclosed services
   * @see #doStopService
   */
  public void doStartService()
    throws ServiceException
  {
  } 
  
  //---------------------------------------------------------------------
  /**
   * Override this method to provide functionality whenever this component
   * or derivative is stopped. This implementation does nothing.
   * 
   * @exception ServiceException actually not thrown by this or enclosed
   * services.
   * @see #doStartService
   */
  public void doStopService()
    throws ServiceException
  {
  } 

  /*
   * Current value of the info string
   * @see #getServiceInfo
   */
  String mServiceInfo;

  //---------------------------------------------------------------------
  /**
   * Return the service information for this object.
   * If setServiceInfo has not been called, this is set from
   * getServiceConfiguration().getDescription() when the service starts.
   */


  public String getServiceInfo()
  {
    return mServiceInfo;
  }

  //---------------------------------------------------------------------
  /**
   * Set some information regarding this service
   */

  public void setServiceInfo(String pServiceInfo)
  {
    mServiceInfo = pServiceInfo;
  }

  //-------------------------------------
  // Log Listener methods
  //-------------------------------------

  // Vector the log listeners
  Vector mLogListeners;

  //---------------------------------------------------------------------
  /**
   Add a log listener to the list of listeners.
   The first added listener is notified of the event first.
   */
  public synchronized void addLogListener(LogListener pListener)
  {
    // Created on first add, so a component with no listeners carries no Vector.
    if(mLogListeners == null)
      mLogListeners = new Vector();
    mLogListeners.addElement(pListener);
  }
    
  //---------------------------------------------------------------------
  /**
   * Remove this log listener so it will not be notified any more of
   * new events.
   */
  public synchronized void removeLogListener(LogListener pListener)
  {
    if(mLogListeners != null)
      mLogListeners.removeElement(pListener);
  }

  //---------------------------------------------------------------------
  /**
    Return an array of the listeners currently interested in events
    from this component.
   */
  public synchronized LogListener[] getLogListeners()
  {
    LogListener[] ret;
    if(mLogListeners == null) {
      // Returns an empty array, never null, when there are no listeners.
      ret = new LogListener[0];
    } else {
      ret = new LogListener[mLogListeners.size()];
      // A copy, so changes made by the caller do not alter the registered listeners.
      mLogListeners.copyInto(ret);
    }
    return ret;
  }

  //---------------------------------------------------------------------
  /**
    * Get the number of listeners listening to events from this service
    * source.
    */
  public int getLogListenerCount()
  {
    // Unsynchronized read; Vector.size locks on its own.
    return (mLogListeners == null) ? 0 : mLogListeners.size();
  }

  //---------------------------------------------------------------------
  /**
   * Send a logEvent to all listeners.
   *
   * @param pLogEvent an instance of a LogEvent
   */
  public synchronized void sendLogEvent(LogEvent pLogEvent)
  {
    // Listeners are called in the order they were added while this object's monitor is held. Adds
    // and removes from other threads wait until delivery finishes.
    if(mLogListeners != null) {
      int len = mLogListeners.size();
      for(int i = 0; i < len; ++i) {
        ((LogListener)mLogListeners.elementAt(i)).logEvent(pLogEvent);
      }
    }
  }

  //-------------------------------------
  // ComponentNameResolver methods
  //-------------------------------------

  //-------------------------------------
  /**
   * Resolves a ComponentName relative to this component.
   *
   * @param pName a ComponentName
   * @param pCreate if true, the component should be created if it doesn't exist
   * @return the component specified by the ComponentName, or null, if
   * no component is currently available.
   *
   * @see atg.nucleus.naming.ComponentName
   */
  public Object resolveName(ComponentName pName, boolean pCreate) 
  {
    // Names resolve relative to the containing context, and fall back to this object only when it
    // is itself a NameContext.
    NameContext c = getNameContext();
    if(c == null && this instanceof NameContext)
      c = (NameContext)this;

    // Requires a started service: getNucleus() is null before startService, and this call then
    // throws NullPointerException.
    return getNucleus().resolveName(pName, c, pCreate);
  }

  //-------------------------------------
  /**
   * Resolve a component name in the Nucleus.
   * 
   * @param pName a string representation of a ComponentName
   * @param pCreate if true, the component should be created if it doesn't exist
   * @return the component which is resolved by the given name
   *
   * @see atg.nucleus.naming.ComponentName
   */
  public Object resolveName(String pName, boolean pCreate)
  {
    ComponentName name = ComponentName.getComponentName(pName);
    return resolveName(name, pCreate);
  }

  //-------------------------------------
  /**
   * Resolve a component name relative to this component...
   * Create the component if it does not exist.
   * 
   * @param pName a component name
   * @return the component which is resolved by the given name
   *
   * @see atg.nucleus.naming.ComponentName
   */
  public Object resolveName(ComponentName pName)
  {
    // The overloads without pCreate always ask for creation.
    return resolveName(pName, true);
  }

  //-------------------------------------
  /**
   * Resolve a component name in the Nucleus...
   * Create the component if it does not exist.
   * 
   * @param pName a string representation of a component name
   * @return the component which is resolved by the given name
   *
   * @see atg.nucleus.naming.ComponentName
   */
  public Object resolveName(String pName)
  {
    ComponentName name = ComponentName.getComponentName(pName);
    return resolveName(name, true);
  }

  //-------------------------------------
  // NameContextElement methods
  //-------------------------------------  

  /*
   * The absolute name of the component 
   */
  String mAbsoluteName;

  //---------------------------------------------------------------------
  /**
   * Get the absolute name of this component, as known by the Nucleus.
   * Returns null until the component has been started in a Nucleus.
   */
  public String getAbsoluteName()
  {
    // Checked without the lock, then again under it. The value is computed only once a Nucleus is
    // known and is never cleared afterwards, even after unbinding.
    if (mAbsoluteName == null) {
      synchronized (mRunningLock) {
        if ((mAbsoluteName == null) && (mNucleus != null))
          mAbsoluteName = mNucleus.getAbsoluteName(this);
      }
    }
    return mAbsoluteName;
  }
   

  //-------------------------------------
  // Name lifecycle methods
  //-------------------------------------  

  //-------------------------------------
  /**
   * Called when this component is bound into a name context.
   * Records the name and name context.
   *
   * @param pEvent the name change event
   *
   * @see atg.naming.NameContextBindingEvent
   */
  public void nameContextElementBound(NameContextBindingEvent pEvent)
  {
    // Binding events arrive for any element; only those about this component are recorded.
    if(pEvent.getElement() == this) {
      synchronized (mRunningLock) {
        mNameContext = pEvent.getNameContext();
        mName = pEvent.getName();
      }
    }
  }

  //-------------------------------------
  /**
   * Called when this component is unbound from its name context.
   * Clears the name and name context.
   * 
   * @param pEvent the name change event
   *
   * @see atg.naming.NameContextBindingEvent
   */
  public void nameContextElementUnbound(NameContextBindingEvent pEvent)
  {
    if(pEvent.getElement() == this) {
      synchronized (mRunningLock) {
        // Clears only the name and context. mAbsoluteName and mNucleus keep their values.
        mNameContext = null;
        mName = null;
      }
    }
  }

  //---------------------------------------------------------------------
  /**
   * Returns the name context containing this object
   * @return the name context containing this object
   */
  public NameContext getNameContext()
  {
    return mNameContext;
  }
  
  //---------------------------------------------------------------------
  /**
   * Returns the name of this component within this component's
   * containing NameContext. Will return null if this
   * component is not in a name context.
   * @return the name of this component
   */
  public String getName()
  {
    return mName;
  }

  //-------------------------------------
  // Running state lifecycle methods
  //-------------------------------------  

  /*
   * Lock on this while making changes to the running state
   */
  Object mRunningLock = new Object();

  //---------------------------------------------------------------------
  /**
   * Called when the service has been started. Records the nucleus and
   * service configuration from the event.
   *
   * @param pEvent the service event
   *
   * @see atg.nucleus.Nucleus
   */
  public void startService(ServiceEvent pEvent)
    throws ServiceException
  {
    // The whole start sequence, including doStartService, runs under mRunningLock, so stopService
    // waits until start has finished.
    synchronized (mRunningLock) {
      // Filter on startup for the service only...
      if(pEvent.getService() != this)
        return;

      // Only do this if we have not already been started
      if(mRunning)
        return;

      // Get the nucleus information
      mNucleus = pEvent.getNucleus();
      // Replaced on every start, even if it was set before.
      mServiceConfiguration = pEvent.getServiceConfiguration();
      // An explicit setServiceInfo takes precedence over the configuration's description.
      if (mServiceInfo == null && mServiceConfiguration != null) {
        mServiceInfo = mServiceConfiguration.getDescription();
      }

      // Set before doStartService, so if that throws, the service stays marked running and a later
      // start event is ignored.
      mRunning = true;
      doStartService();
    }
  }
  
  //---------------------------------------------------------------------
  /**
   * Stop the service if it is running
   *
   */
  public void stopService()
    throws ServiceException
  {
    synchronized (mRunningLock) {
      if (mRunning) {
        // Cleared before doStopService, so the service counts as stopped even if that throws.
        // mNucleus is kept.
        mRunning = false;
        doStopService();
      }
    }
  }

  /**
   * The Nucleus this service is running in, or null if not started
   */
  public Nucleus getNucleus() {
    return mNucleus;
  }

  /**
   * The service configuration of this service, or null
   * if this service isn't configured with a service configuration
   */
  public Configuration getServiceConfiguration() {
    return mServiceConfiguration;
  }

  /**
   * Return true if this service is running. 
   */
  public boolean isRunning()
  {
    // Read without mRunningLock.
    return mRunning;
  }

  //-------------------------------------
  // Logging state lifecycle methods
  //-------------------------------------  
  
  //---------------------------------------------------------------------
  /**
   * Returns true iff informational messages should be logged from this object.
   * @return true iff informational messages should be logged from this object
   */
  public boolean isLoggingInfo()
  {
	return mLoggingInfo;
  }

  //---------------------------------------------------------------------
  /**
   * Set whether informational messages should be logged from this object.
   * @param pLogging a boolean value indicating whether informational
   * messages should be logged
   */
  public void setLoggingInfo(boolean pLogging)
  {
	mLoggingInfo = pLogging;
  }

  //---------------------------------------------------------------------
  /**
   * Returns true iff warning messages should be logged from this object.
   * @return true iff warning messages should be logged from this object.
   */
  public boolean isLoggingWarning()
  {
	return mLoggingWarning;
  }

  //---------------------------------------------------------------------
  /**
   * Set whether warning messages should be logged from this object
   * @param pLogging a boolean value indicating whether warning
   * messages should be logged
   */
  public void setLoggingWarning(boolean pLogging)
  {
	mLoggingWarning = pLogging;
  }

  //---------------------------------------------------------------------
  /**
   * Returns true iff error messages should be logged from this object.
   * @return true iff error messages should be logged from this object
   */
  public boolean isLoggingError()
  {
	return mLoggingError;
  }

  //---------------------------------------------------------------------
  /**
   * Set whether error messages should be logged from this object.
   * @param pLogging a boolean value indicating whether error
   * messages should be logged
   */
  public void setLoggingError(boolean pLogging)
  {
	mLoggingError = pLogging;
  }

  //---------------------------------------------------------------------
  /**
   * Returns true iff debugging log messages should be logged from this object
   * @return true iff debugging log messages should be logged from this object 
   */
  public boolean isLoggingDebug()
  {
	return mLoggingDebug;
  }

  //---------------------------------------------------------------------
  /**
   * Set whether debugging log messages should be logged from this object
   * @param pLogging a boolean value indicating whether debugging
   * messages should be logged
   */
  public void setLoggingDebug(boolean pLogging)
  {
	mLoggingDebug = pLogging;
  }

  /*
   * Log pMessage at the info level, sending a log event
   * with the result
   * @param pMessage the message to log
   */
  public void logInfo(String pMessage)
  {
      // The log methods do not check the logging flags. Callers test isLoggingInfo and the others
      // first, as init does with debug.
      logInfo(pMessage, null);
  }

  /*
   * Log a throwable at the info level, sending a log event
   * with the result
   * @param pThrowable a throwable that generated the info message
   */
  public void logInfo(Throwable pThrowable)
  {
      logInfo(null, pThrowable);
  }

  /*
   * Log pMessage at the info level, sending a log event
   * with the result
   * @param pMessage the message to log
   * @param pThrowable a throwable that generated the info message
   */
  public void logInfo(String pMessage, Throwable pThrowable)
  {
    // The source name is null until a Nucleus is known, so events logged before start carry no
    // component name.
    LogEvent event = new InfoLogEvent(pMessage,
                                      getAbsoluteName(),
                                      pThrowable);
    sendLogEvent(event);
  }

  /*
   * Log pMessage at the warning level, sending a log event
   * with the result
   * @param pMessage the message to log
   */
  public void logWarning(String pMessage)
  {
      logWarning(pMessage, null);
  }

  /*
   * Log a throwable at the warning level, sending a log event
   * with the result
   * @param pThrowable a throwable that generated the warning
   */
  public void logWarning(Throwable pThrowable)
  {
      logWarning(null, pThrowable);
  }

  /*
   * Log pMessage at the warning level, sending a log event
   * with the result
   * @param pMessage the message to log
   * @param pThrowable a throwable that generated the warning
   */
  public void logWarning(String pMessage, Throwable pThrowable)
  {
    LogEvent event = new WarningLogEvent(pMessage,
                                         getAbsoluteName(),
                                         pThrowable);
    sendLogEvent(event);
  }

  /*
   * Log pMessage at the error level, sending a log event
   * with the result
   * @param pMessage the message to log
   */
  public void logError(String pMessage)
  {
      logError(pMessage, null);
  }

  /*
   * Log a throwable at the error level, sending a log event
   * with the result
   * @param pThrowable a throwable that generated the error
   */
  public void logError(Throwable pThrowable)
  {
      logError(null, pThrowable);
  }

  /*
   * Log pMessage at the error level, sending a log event
   * with the result
   * @param pMessage the message to log
   * @param pThrowable a throwable that generated the error
   */
  public void logError(String pMessage, Throwable pThrowable)
  {
    LogEvent event = new ErrorLogEvent(pMessage,
                                       getAbsoluteName(),
                                       pThrowable);
    sendLogEvent(event);
  }

  /*
   * Log pMessage at the debug level, sending a log event
   * with the result
   * @param pMessage the message to log
   */
  public void logDebug(String pMessage)
  {
      logDebug(pMessage, null);
  }

  /*
   * Log a throwable at the debug level, sending a log event
   * with the result
   * @param pThrowable a throwable that generated the debug message
   */
  public void logDebug(Throwable pThrowable)
  {
      logDebug(null, pThrowable);
  }

  /*
   * Log pMessage at the debug level, sending a log event
   * with the result
   * @param pMessage the message to log
   * @param pThrowable a throwable that generated the debug message
   */
  public void logDebug(String pMessage, Throwable pThrowable)
  {
    LogEvent event = new DebugLogEvent(pMessage,
                                       getAbsoluteName(),
                                       pThrowable);
    sendLogEvent(event);
  }

  //-------------------------------------
  // Implementation of AdminableService methods
  //-------------------------------------  

  //---------------------------------------------------------------------
  /**
   * Get an admin servlet appropriate to this type of service
   */
  public Servlet getAdminServlet()
  {
    // Built on first request under mRunningLock and kept afterwards.
    if(mAdminServlet == null) {
      synchronized (mRunningLock) {
        if(mAdminServlet == null)
          mAdminServlet = createAdminServlet();
      }
    }
    return mAdminServlet;
  }

  //---------------------------------------------------------------------
  /**
   * Create an admin servlet appropriate to this type of service
   */
  protected Servlet createAdminServlet()
  {
    // A local class, so it can reach the outer instance for getNucleus.
    class AdminServlet extends ServiceAdminServlet
    {
      public AdminServlet(Object pService)
      {
        // The Nucleus is read when the servlet is built; one built before start gets null.
        super(pService, DynamoRPCRouterServlet.this.getNucleus());
      }
    
      /**
       * Adds nothing of its own to the admin page.
       */
      @Override
      protected void printAdmin(HttpServletRequest pRequest, HttpServletResponse pResponse,
                                ServletOutputStream pOut)
          throws ServletException, IOException
      {
        // no service-specific admin output
      }
    }

    return new AdminServlet(this);
  }


}
