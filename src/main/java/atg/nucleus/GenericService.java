package atg.nucleus;

import atg.aop.AOPObject;
import atg.naming.NameContext;
import atg.naming.NameContextBindingEvent;
import atg.naming.NameContextBindingListener;
import atg.naming.NameContextElement;
import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.ApplicationLoggingSender;
import atg.nucleus.logging.DebugLogEvent;
import atg.nucleus.logging.ErrorLogEvent;
import atg.nucleus.logging.InfoLogEvent;
import atg.nucleus.logging.LogEvent;
import atg.nucleus.logging.LogListener;
import atg.nucleus.logging.TraceLogEvent;
import atg.nucleus.logging.VariableArgumentApplicationLoggingImpl;
import atg.nucleus.logging.WarningLogEvent;
import atg.nucleus.naming.ComponentName;
import atg.nucleus.naming.ComponentNameResolver;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Utility class to help implement services as part of the
 * GenericService family.
 *
 * This class may be convenient as a base class for beans
 * that will be instantiated as services, since it implements
 * many of the useful service-related methods, and provides
 * helper routines to deal with some of the boilerplate
 * code involved with managing services.
 *
 */
public class GenericService extends VariableArgumentApplicationLoggingImpl
  implements NameContextBindingListener, ComponentNameResolver, NameContextElement,
        ServiceListener, Service, ApplicationLoggingSender, AdminableService
{
  //---------------------------------------------------------------------------

  /** Class version string... */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/GenericService.java#2 $$Change: 651448 $";

  /**
   * Not read anywhere in this class.
   */
  public static final String SERVICE_INFO_KEY="SERVICE_INFO";
  //---------------------------------------------------------------------------
  // properties

  /** Parent name context to get name and get service properties **/
  NameContext mNameContext;

  /**
   * Set and cleared together with mNameContext, under mRunningLock, by the binding callbacks.
   */
  String mName;

  /** nucleus this service is part of **/
  Nucleus mNucleus;

  /** Configuration used for starting the service. **/
  Configuration mServiceConfiguration;

  /** running **/
  boolean mRunning;

  /** List of log listeners **/
  List<LogListener> mLogListeners = new CopyOnWriteArrayList<LogListener>();

  /** boolean flag for logging information messages **/
  boolean mLoggingInfo = true;

  /** boolean flag for logging warning messages **/
  boolean mLoggingWarning = true;

  /** boolean flag for logging error messages **/
  boolean mLoggingError = true;

  /** boolean flag for logging debug messages **/
  boolean mLoggingDebug = false;
  
  /** boolean flag for logging trace messages **/
  boolean mLoggingTrace = false;

  /** Cached admin servlet */
  Servlet mAdminServlet;
  
  /** Cached absolute name */
  String mAbsoluteName;
  
  /**
   * Overwritten from the configuration's description on start, which replaces any value given
   * through setServiceInfo.
   */
  String mServiceInfo;

  /** An object used to serialize access to the service running state **/
  Object mRunningLock = new Object();

  //---------------------------------------------------------------------------
  /**
   * Returns the outer-most nucleus naming context. If this object does not
   * implement NameContext itself, then getNameContext() is used as the
   * starting point to find the root.
   */
  public NameContext getRoot()
  {
    NameContext c;

    // A service that is itself a NameContext counts as the first level, even when it is bound
    // inside another context.
    if (this instanceof NameContext)
      c = (NameContext) this;
    else
      c = getNameContext();

    // Null when this object is neither a NameContext nor bound into one.
    if (c == null)
      return null;

    // Climbs parent contexts until one has no parent, and returns that outermost context.
    while (c.getNameContext() != null)
      c = c.getNameContext();

    return c;

  }

  //---------------------------------------------------------------------------
  // service lifecycle methods

  /**
   * called to start the service.  This method is called within a separately defined
   * synchronized block to avoid conflicts with stopService().
   **/
  public void doStartService()
    throws ServiceException
  {
  }

  //---------------------------------------------------------------------------

  /**
   * called to stop the service.  This method is called within a separately defined
   * synchronized block to avoid conflicts with startService().
   **/
  public void doStopService()
    throws ServiceException
  {
  }

  //---------------------------------------------------------------------------

  /**
   * Gets the value of the ServiceInfo property.
   *
   * @return The admin info for the service - typically holds it's configuration description
   **/
  public String getServiceInfo ()
  {
      return mServiceInfo;
  }
  
  //---------------------------------------------------------------------------

  /**
   * Sets the value of the ServiceInfo property.
   *
   **/
  public void setServiceInfo (String pServiceInfo)
  {
    mServiceInfo=pServiceInfo;
  }
  
  //---------------------------------------------------------------------------

    // ------------------------------------
    /**
     * Register a LogListener.
     *
     * @param pListener A LogListener
     * 
     **/
    public void addLogListener (LogListener pListener)
    {
      // The list is copy-on-write, so adding or removing listeners while an event is being sent
      // does not disturb that send. Adding the same listener twice registers it twice, and it then
      // receives each event twice.
      mLogListeners.add (pListener);
    }

    //-------------------------------------

    /**
     * Removes the indicated log listener.
     *
     * @param pListener Log listener
     **/
    public void removeLogListener (LogListener pListener)
    {
      // Removes a single registration, so a listener that was added twice stays registered once.
      mLogListeners.remove(pListener); 
    }

    //-------------------------------------
    static final LogListener[] EMPTY_LOG_LISTENERY_ARRAY = new LogListener[0];
    
    /**
     * Return the LogListeners that have been bound to this component.
     *
     **/
    public LogListener[] getLogListeners ()
    {
      // Returns a new snapshot array. With no listeners, the shared empty array itself is
      // returned.
      return mLogListeners.toArray(EMPTY_LOG_LISTENERY_ARRAY);
    }

    //-------------------------------------

    /**
     * Return the number of log listeners bound to this component.
     *
     **/
    public int getLogListenerCount ()
    {
      return mLogListeners.size();
    }

    //-------------------------------------

    /**
     * Send a log message to each of the log listeners.
     *
     * @param pLogEvent Log message
     **/
    public void sendLogEvent (LogEvent pLogEvent)
    {
      // Iterates a snapshot of the listeners. The logging flags are not checked here, so callers
      // test isLoggingInfo() and the like before building a message. An exception from one
      // listener stops delivery to the listeners after it.
      for (LogListener listener : mLogListeners)
      {
        listener.logEvent( pLogEvent );
      }      
    }

    //---------------------------------------------------------------------------
  /**
   * Resolve a component name, using the MS's name context as a name context for
   * closure lookup.
   *
   * @param pName The name of the component to resolve.
   * @param pCreate If true, then any components that are
   * required for this name but are not currently instantiated will be created,
   * including any implied ComponentContainers.  If false, then only currently
   * running components will be resolved.
   * @return object corresponding to pName
   **/
  public Object resolveName (ComponentName pName, boolean pCreate)
  {
    NameContext c=getNameContext();

    // An unbound service that is itself a NameContext resolves relative names against itself.
    if (c==null && this instanceof NameContext)
      c=(NameContext)this;

    // getNucleus() is null until startService or setNucleus runs, so resolving before that throws
    // NullPointerException.
    return getNucleus().resolveName (pName, c, pCreate);
  }
  
  //---------------------------------------------------------------------------
  /**
   * Resolve a component name, using the MS's name context as a name context for
   * closure lookup.
   *
   * @param pName The name of the component to resolve.
   * @param pCreate If true, missing components are created.
   * If false, then only currently running components will be resolved.
   * @return object corresponding to pName
   **/
  public Object resolveName (String pName, boolean pCreate)
  {
    ComponentName name=ComponentName.getComponentName (pName);

    return resolveName (name, pCreate);
  }
  
  //---------------------------------------------------------------------------
  /**
   * Resolve a component name, using the MS's name context as a name context for
   * closure lookup; any components that are required for this name but are not currently
   * instantiated will be created, including any implied ComponentContainers.
   *
   * @param pName The name of the component to resolve.
   * @return object corresponding to pName
   **/
  public Object resolveName (ComponentName pName)
  {
    return resolveName (pName, true);
  }
  
  //---------------------------------------------------------------------------
  /**
   * Resolve a component name, using the MS's name context as a name context for
   * closure lookup; any components that are required for this name but are not currently
   * instantiated will be created, including any implied ComponentContainers.
   *
   * @param pName The name of the component to resolve.
   * @return object corresponding to pName
   **/
  public Object resolveName (String pName)
  {
    ComponentName name=ComponentName.getComponentName (pName);

    return resolveName (name, true);
  }
  
    //---------------------------------------------------------------------------
    
    /**
     * Returns the absolute name of this object. Once calculated, the value is
     * cached and returned by subsequent calls.
     * 
     * @see atg.nucleus.NucleusNames#getAbsoluteName
     *
     * @return the absolute Nucleus name of this object
     **/
    public String getAbsoluteName ()
    {
      if (mAbsoluteName==null)
      {
        synchronized (mRunningLock)
        {
          // Checked again under the lock so only one thread computes the name. While mNucleus is
          // null the name stays null and is tried again on later calls.
          if (mAbsoluteName==null && mNucleus!=null)
            mAbsoluteName=mNucleus.getAbsoluteName (this);
        }
      }
      
      return mAbsoluteName;
    }
    
    //---------------------------------------------------------------------------
    // methods implementing from NameContextBindingListener interface

    /**
    * Records the name context and name after this element is bound into a context
    **/
    public void nameContextElementBound (NameContextBindingEvent pEvent)
    {
        //this service could be bound twice: once as itself and once as a proxy
        if (pEvent.getElement()==this || getProxyTarget(pEvent.getElement())==this) {
          // The event may carry this object or an AOP proxy whose target is this object; either
          // way the binding is recorded as this service's own.
          synchronized (mRunningLock) {
            mNameContext=pEvent.getNameContext();
          mName=pEvent.getName();
          }
        }
    }

    //---------------------------------------------------------------------------
    /**
    * Clears the name context and name after this element is removed from a context
    **/
    public void nameContextElementUnbound (NameContextBindingEvent pEvent)
    {
        // Uses the same test as binding, so unbinding either the object or its proxy clears both
        // name and context. The cached absolute name is not reset here.
        if (pEvent.getElement()==this || getProxyTarget(pEvent.getElement())==this) {
          synchronized (mRunningLock) {
            mNameContext=null;
          mName=null;
          }
        }
    }
    
    //---------------------------------------------------------------------------
    // methods implementing the NameContextElement interface

    /**
    * Returns the name context that contains this element, or null
    **/
    public NameContext getNameContext ()
    {
        return mNameContext;
    }

    //---------------------------------------------------------------------------
    /**
    * Returns the name under which this element is bound into the context, or null
    **/
    public String getName ()
    {
        return mName;
    }

    //---------------------------------------------------------------------------
    // methods implementing from ServiceListener

    /**
   * Called to start the service.
   **/
  public void startService (ServiceEvent pEvent) throws ServiceException
  {
    synchronized (mRunningLock)
    {
        Object service=pEvent.getService();
        
        //The event may refer to an AOP proxy for this bean instead of this object.
        
        Object target=null;
        target=getProxyTarget(service);
        // Events for other services are ignored.
        if (service==this || target==this)
        {
          // A second start event while running does nothing, so the nucleus and configuration come
          // from the first event only.
          if (!mRunning)
          {
            mNucleus=pEvent.getNucleus();
            mServiceConfiguration=pEvent.getServiceConfiguration();

            if (mServiceConfiguration!=null)
            {
              // With no configuration, any earlier service info is left as it was.
              mServiceInfo=mServiceConfiguration.getDescription();
            }
            // The service is marked running before doStartService runs. A start event arriving on
            // this thread during doStartService is therefore ignored, and if doStartService
            // throws, the service stays marked running.
            mRunning=true;
    
            // Caches the absolute name now that mNucleus is set, so events logged from
            // doStartService carry it.
            getAbsoluteName();
            doStartService();
          }
        }
    }
  }

  /**
   * Returns the target behind an AOP proxy, or null for anything else, including null. Comparing
   * the result with this is therefore false for plain objects.
   */
  private Object getProxyTarget(Object pService)
  {
    if( pService instanceof AOPObject)
    {
      return ((AOPObject) pService).getInvocationHandler().getTarget();
    }
    else
      return null;
  }
   
  //---------------------------------------------------------------------------
  /**
   * Called to stop the service.
   **/
  public void stopService ()
    throws ServiceException
  {
    synchronized (mRunningLock)
    {
      if (mRunning)
      {
        // Cleared before doStopService, so a nested stop call on this thread returns at once.
        mRunning=false;
        
        doStopService();
        // Listeners are dropped only after doStopService, so messages it logs still reach them. If
        // doStopService throws, the listeners are kept.
        mLogListeners.clear();
      }
    }
  }

    //---------------------------------------------------------------------------
    /**
     * Returns the nucleus this service is part of.
     *
     * @return The Nucleus this service is running in
     */
    public Nucleus getNucleus ()
    {
      return mNucleus;
    }
    
    //-------------------------------------
    /**
     * Sets the nucleus property.
     *
     * @param pNucleus The Nucleus this service is running in
     */
    public void setNucleus (Nucleus pNucleus)
    {
      mNucleus=pNucleus;
    }
    
    //-----------------------------------------------------------------------------
    /**
     * Get the Configuration used to configure this service
     *
     * @return ServiceConfiguration
     */
    public Configuration getServiceConfiguration ()
    {
      return mServiceConfiguration;
    }

    //-------------------------------------

  /**
   * Returns true if service has been started
   **/
  public boolean isRunning ()
  {
    return mRunning;
  }

  //-------------------------------------
  // Methods for generating log events

  /**
   * Returns true if info messages are logged
   **/
  public boolean isLoggingInfo()
  {
    return mLoggingInfo;
  }

  /**
   * These flags are only read by callers. The log methods below send their events whatever the
   * flags say.
   */
  public void setLoggingInfo(boolean pLogging)
  {
    mLoggingInfo = pLogging;
  }

  //-------------------------------------
  /**
   * Returns true if warning messages are logged
   **/
  public boolean isLoggingWarning()
  {
    return mLoggingWarning;
  }

  public void setLoggingWarning(boolean pLogging)
  {
    mLoggingWarning = pLogging;
  }

  //-------------------------------------
  /**
   * Returns true if error messages are logged
   **/
  public boolean isLoggingError()
  {
    return mLoggingError;
  }

  public void setLoggingError(boolean pLogging)
  {
    mLoggingError = pLogging;
  }

  //-------------------------------------
  /**
   * Returns true if debug messages are logged
   **/
  public boolean isLoggingDebug()
  {
    return mLoggingDebug;
  }

  public void setLoggingDebug(boolean pLogging)
  {
    mLoggingDebug = pLogging;
  }
  //-------------------------------------
  /**
   * Returns true if trace messages are logged
   */
  public boolean isLoggingTrace()
  {
    return mLoggingTrace;
  }

  public void setLoggingTrace(boolean pLogging)
  {
    mLoggingTrace = pLogging;
  }

  //-------------------------------------
  /**
   * Sends an information message to the logging interface
   *
   * @param pMessage Information message
   **/
  public void logInfo (String pMessage)
  {
      logInfo (pMessage, null);
  }

  /**
   * Sends a throwable as an information message to the logging interface
   *
   * @param pThrowable Information message as Throwable
   **/
  public void logInfo (Throwable pThrowable)
  {
      // The event then has a null message and carries the throwable alone.
      logInfo (null, pThrowable);
  }

  /**
   * Sends an information message to the logging interface
   *
   * @param pMessage Information message
   * @param pThrowable Information message as Throwable
   **/
  public void logInfo (String pMessage, Throwable pThrowable)
  {
      // The source name is null while the absolute name cannot be computed, for example before
      // start with no Nucleus set.
      InfoLogEvent logEvent = new InfoLogEvent (pMessage, getAbsoluteName(), pThrowable);
      sendLogEvent(logEvent);
  }

  /**
   * Sends a warning message to the logging interface
   *
   * @param pMessage Warning message
   **/
  public void logWarning (String pMessage)
  {
      logWarning (pMessage, null);
  }

  /**
   * Sends a throwable as a warning message to the logging interface
   *
   * @param pThrowable Warning message as Throwable
   **/
  public void logWarning (Throwable pThrowable)
  {
      logWarning (null, pThrowable);
  }

  /**
   * Sends an warning message to the logging interface
   *
   * @param pMessage warning message
   * @param pThrowable warning message as Throwable
   **/
  public void logWarning (String pMessage, Throwable pThrowable)
  {
      WarningLogEvent logEvent = new WarningLogEvent (pMessage, getAbsoluteName(), pThrowable);
      sendLogEvent(logEvent);
  }

    /**
     * Sends an error message to the logging interface
     *
     * @param pMessage error message
     **/
    public void logError (String pMessage)
    {
        logError (pMessage, null);
    }

    /**
     * Sends a throwable as an error message to the logging interface
     *
     * @param pThrowable Error message as Throwable
     **/
    public void logError (Throwable pThrowable)
    {
        logError (null, pThrowable);
    }

    /**
     * Sends an error message to the logging interface
     *
     * @param pMessage Error message
     * @param pThrowable Error message as Throwable
     **/
    public void logError (String pMessage, Throwable pThrowable)
    {
        ErrorLogEvent logEvent = new ErrorLogEvent (pMessage, getAbsoluteName(), pThrowable);
        sendLogEvent(logEvent);
    }

    /**
     * Sends an debug message to the logging interface
     *
     * @param pMessage debug message
     **/
    public void logDebug (String pMessage)
    {
        logDebug (pMessage, null);
    }

    /**
     * Sends a throwable as a debug message to the logging interface
     *
     * @param pThrowable Debug message as Throwable
     * 
     **/
    public void logDebug (Throwable pThrowable)
    {
        logDebug (null, pThrowable);
    }

    /**
     * Sends an debug message to the logging interface
     *
     * @param pMessage debug message
     * @param pThrowable debug message as Throwable
     **/
    public void logDebug (String pMessage, Throwable pThrowable)
    {
        DebugLogEvent logEvent = new DebugLogEvent (pMessage, getAbsoluteName(), pThrowable);
        sendLogEvent(logEvent);
    }

    /**
     * Sends an trace message to the trace interface
     *
     * @param pMessage trace message
     **/
    public void logTrace(String pMessage)
    {
        logTrace (pMessage, null);
    }

    /**
     * Sends a throwable as a trace message to the trace interface
     *
     * @param pThrowable Trace message as Throwable
     * 
     **/
    public void logTrace(Throwable pThrowable)
    {
        logTrace (null, pThrowable);
    }

    /**
     * Sends an trace message to the Trace interface
     *
     * @param pMessage trace message
     * @param pThrowable trace message as Throwable
     **/
    public void logTrace(String pMessage, Throwable pThrowable)
    {
        TraceLogEvent logEvent = new TraceLogEvent (pMessage, getAbsoluteName(), pThrowable);
        sendLogEvent(logEvent);
    }
    
    //---------------------------------------------------------------------------
    /**
     * Returns the (cached) admin servlet for this service
     * 
     * @see atg.nucleus.AdminableService#getAdminServlet()
     */
    public Servlet getAdminServlet()
    {
      if (mAdminServlet==null)
      {
        synchronized (mRunningLock)
        {
          
          // Built on first use and then kept, so later calls return the same servlet.
          if (mAdminServlet==null)
            mAdminServlet=createAdminServlet();
        }
      }
      
      return mAdminServlet;
    }

    //---------------------------------------------------------------------------
    /**
     * Creates a new admin servlet.  If this service is bound into a naming
     * context, then the admin servlet is constructed using a service obtained
     * by re-resolving this name.  If this service isn't bound into a name context,
     * then the admin servlet is constructed using this service.
     * 
     * @see atg.nucleus.AdminableService#createAdminServlet
     */
    protected Servlet createAdminServlet()
    {
      class AdminServlet extends ServiceAdminServlet
      {

        public AdminServlet(Object pService)
        {
          // Reads the Nucleus when the servlet is constructed: null before start unless setNucleus
          // was called.
          super(pService, GenericService.this.getNucleus());
        }

        /**
         * Prints no additional admin information.
         **/
        protected void printAdmin(HttpServletRequest pRequest,
            HttpServletResponse pResponse, ServletOutputStream pOut)
            throws ServletException, IOException
        {
        }
      }
      
      // The servlet is given the element bound under this name, which may be an AOP proxy rather
      // than this object.
      Object objResult=reResolveThis();
      
      return new AdminServlet (objResult);
    } // createAdminServlet()

    //---------------------------------------------------------------------------
    /**
     * Re-resolves this service's name in its name context and returns the
     * result, or this object if it is not bound or the name does not resolve.
     * The result may not be this object itself, so it should be used for
     * passing this service as a reference rather than for calling its methods
     * from within the service.
     */
    protected Object reResolveThis()
    {
      // Falls back to this object when the service is unbound or its name no longer resolves.
      Object objResult=this;
      
      if (mNameContext!=null && mName!=null)
      {
        // Looks up this service's own name in the context it was bound into, so a proxy bound in
        // its place is returned instead of the raw object.
        Object objReResolved=mNameContext.getElement (mName);
        
        if (objReResolved!=null)
          objResult=objReResolved;
      }
      return objResult;
    }

    //---------------------------------------------------------------------------
    /**
     * Get the logging interface to use for vlogXXX() logging - always "this" for us
     * 
     **/
    protected ApplicationLogging getLoggingForVlogging()
    {
      return this;
    }

}
