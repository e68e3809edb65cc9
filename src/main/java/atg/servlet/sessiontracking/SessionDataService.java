package atg.servlet.sessiontracking;

import atg.naming.NameContext;
import atg.naming.NameContextBindingEvent;
import atg.naming.NameContextBindingEventSource;
import atg.naming.NameContextBindingListener;
import atg.nucleus.AdminableService;
import atg.nucleus.Configuration;
import atg.nucleus.Nucleus;
import atg.nucleus.Service;
import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;
import atg.nucleus.ServiceListener;
import atg.servlet.ServletUtil;
import atg.servlet.SessionConfirmationNumberManager;

import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.Servlet;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionContext;

/**
 * Base working class for Dynamo session objects.  A SessionDataService
 * is a session that also acts as a Nucleus service and name context.
 * <p>
 * SessionDataService's also provide a generic value store.  Dynamo
 * services and components can access session attributes through methods
 * provided here.
 *
 **/
public class SessionDataService extends ParentSessionData
    implements NameContext, NameContextBindingEventSource,
        Service, AdminableService
{
    static final long serialVersionUID = -1890024327968933884L;
    /**
     * Class version string
     */
    public final static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessiontracking/SessionDataService.java#2 $$Change: 651448 $";

    //-------------------------------------
    // member variables
    //-------------------------------------

    /** Keep track of whether we are running */
    boolean mRunning;

    /** Our NameContext where we are a component */
    NameContext mNameContext;
    /** Our name in our NameContext */
    String mName;

    /**
     * Each session owns its own manager, built in the constructor around this session.
     */
    SessionConfirmationNumberManager mSessionConfirmationNumberManager;

    ///////////////////////////////////////
    // CONSTRUCTION/INITIALIZATION METHODS
    ///////////////////////////////////////
    /**
     * Construct a SessionDataService.
     **/
    public SessionDataService (SessionDataContainer pContainer,
                               HttpSessionContext pContext,
                               String pSessionId,
                               boolean pSwapped,
                               boolean pChildInvalidatesParent)
    {
    	super (pContainer, pContext, pSessionId, pSwapped, pChildInvalidatesParent);
    	this.mSessionConfirmationNumberManager = new SessionConfirmationNumberManager(this);
    }

    /**
     * Start the service.  Subclasses may want to override this method
     * to run some initialization code when their session is started.
     *
     **/
    public void doStartService () throws ServiceException {
    }

    /**
     * Stop the service.  Subclasses may want to override this method
     * to run some cleanup code before their session is stopped.
     *
     **/
    public void doStopService () throws ServiceException {
        // hand this session's confirmation number over to the
        // SessionConfirmationNumberManager's cache
        if(mSessionId!=null){
    		// The confirmation number is handed to the cache before the child services are
    		// stopped.
    		mSessionConfirmationNumberManager.moveToCache(mSessionId);
    	}

        // The values are copied out first, so stopping a child does not run while the live name
        // enumeration is being walked.
        Vector v = new Vector ();
        Enumeration e = listElements();
        while (e.hasMoreElements())
            v.addElement(e.nextElement());
        int len = v.size();
        for (int i = 0; i < len; i++) {
            Object obj = v.elementAt(i);
            if (obj instanceof ServiceListener) {
                ((ServiceListener)obj).stopService();
            }
        }
    }

    /**
     * Starts this SessionDataService.
     *
     **/
    public synchronized void startService (ServiceEvent pEvent) throws ServiceException {
        // Only this service's own start event is handled, and only once while running, so a
        // repeated bind does not re-initialize.
        if (pEvent.getService() == this && !mRunning) {
            mNucleus = pEvent.getNucleus();
            mConfiguration = pEvent.getServiceConfiguration();
            mRunning = true;

            // Outside the Dynamo J2EE server the confirmation number is created at start.
            // Otherwise it is created on the first getSessionConfirmationNumber call.
            if(!ServletUtil.isDynamoJ2EEServer()){
            // create the confirmation number as soon as the service starts
            	getSessionConfirmationNumber(true);
            }
            doStartService();
        }
    }

    /**
     * Stops this SessionDataService.
     *
     **/
    public synchronized void stopService () throws ServiceException {
        // mRunning is cleared before doStopService, so a nested stop call returns at once and
        // cleanup runs only once per start.
        if (mRunning) {
            mRunning = false;
            doStopService();
        }
    }

    /** The service's Nucleus instance */
    Nucleus mNucleus;

    /**
     * Returns the service's associated Nucleus instance.
     *
     **/
    public Nucleus getNucleus () {
        return mNucleus;
    }

    /** The service's Configuration object */
    Configuration mConfiguration;

    /**
     * Returns the service's Configuration object.
     *
     **/
    public Configuration getServiceConfiguration () {
        return mConfiguration;
    }

    /**
     * Returns whether the service is running.
     *
     **/
    public boolean isRunning () {
        return mRunning;
    }

    /** Holds the binding listeners for this NameContext */
    Vector mBindingListeners;

    /**
     * Returns the list of binding listeners for this NameContext.
     *
     **/
    Vector getBindingListeners () {
      // The Vector is created once under the lock and never replaced, so returning it outside the
      // block gives the same instance.
      synchronized(this){
        if (mBindingListeners == null)
            mBindingListeners = new Vector ();
      }
        return mBindingListeners;
    }

    /**
     * Returns true if there are name context binding listeners.
     *
     **/
    synchronized boolean hasBindingListeners () {
        // The field is tested first, so merely asking never creates the Vector.
        return (mBindingListeners != null && getBindingListeners().size() > 0);
    }

    /**
     * Notifies all listeners of a binding event.
     *
     **/
    synchronized void sendBoundEvent (NameContextBindingEvent pEvent) {
        // Listeners are called while this object's monitor is held.
        if (hasBindingListeners()) {
            Vector v = getBindingListeners();
            int len = v.size();
            for (int i = 0; i < len; i++)
                ((NameContextBindingListener)v.elementAt(i)).nameContextElementBound (pEvent);
        }
    }

    /**
     * Notifies all listeners of an unbinding event.
     *
     **/
    synchronized void sendUnboundEvent (NameContextBindingEvent pEvent) {
        if (hasBindingListeners()) {
            Vector v = getBindingListeners();
            int len = v.size();
            for (int i = 0; i < len; i++)
                ((NameContextBindingListener)v.elementAt(i)).nameContextElementUnbound (pEvent);
        }
    }

    /**
     * Adds a NameContextBindingListener to this SessionDataService.
     *
     **/
    public synchronized void addNameContextBindingListener(NameContextBindingListener pListener) {
        getBindingListeners().addElement (pListener);
    }

    /**
     * Removes a NameContextBindingListener from this SessionDataService.
     *
     **/
    public synchronized void removeNameContextBindingListener(NameContextBindingListener pListener) {
        if (hasBindingListeners())
            getBindingListeners().removeElement (pListener);
    }

    /**
     * This is called when this SessionData object is bound.
     *
     **/
    public synchronized void nameContextElementBound (NameContextBindingEvent pEvent) {
        // Events about other elements are ignored; only this session's own binding sets its name.
        if (pEvent.getElement() == this) {
            mNameContext = pEvent.getNameContext();
            mName = pEvent.getName();
        }
    }

    /**
     * This is called when this SessionData object is unbound.
     *
     **/
    public synchronized void nameContextElementUnbound (NameContextBindingEvent pEvent) {
        if (pEvent.getElement() == this) {
            mNameContext = null;
            mName = null;
        }
    }

    /**
     * Returns the name context.
     *
     **/
    public NameContext getNameContext () {
        return mNameContext;
    }

    /**
     * Returns this object's name in the name context.
     *
     **/
    public String getName () {
        return mName;
    }

    /**
     * Gets an element from this name context.
     *
     **/
    public Object getElement (String pName) {
        return getValue (pName);
    }

    /**
     * Puts an element into this name context.
     *
     **/
    public void putElement (String pName, Object pElement) {
        // An element that is itself a listener is told of its binding even when no listeners are
        // registered. The registered listeners are told afterwards.
        putValue (pName, pElement);
        // let any NameContextBindingListener's know about it
        if (pElement instanceof NameContextBindingListener || hasBindingListeners()) {
            NameContextBindingEvent ev = new NameContextBindingEvent (pName, pElement, this);
            if (pElement instanceof NameContextBindingListener)
                ((NameContextBindingListener)pElement).nameContextElementBound (ev);
            sendBoundEvent (ev);
        }
    }

    /**
     * Removes an element from this name context.
     *
     **/
    public void removeElement (String pName) {
        // The value is read before removal so the unbound event can carry it. It is null if the
        // name was not bound.
        Object val = getElement (pName);
        removeValue (pName);
        if (val instanceof NameContextBindingListener || hasBindingListeners()) {
            NameContextBindingEvent ev = new NameContextBindingEvent (pName, val, this);
            if (val instanceof NameContextBindingListener)
                ((NameContextBindingListener)val).nameContextElementUnbound (ev);
            sendUnboundEvent (ev);
        }
    }

    /**
     * Returns true if the element is bound in this name context.
     *
     **/
    public boolean isElementBound (String pName) {
        // A name bound to a null value counts as not bound.
        return (getElement(pName) != null);
    }

    /**
     * Returns an Enumeration of the name context's subobject names.
     *
     **/
    public Enumeration listElementNames () {
        return listSessionValueNames ();
    }

    /**
     * Returns an Enumeration of the name context's subobjects.
     *
     **/
    public Enumeration listElements () {
        // Values are looked up lazily as the enumeration reaches each name, so a value removed in
        // the meantime yields null.
        return new Enumeration() {
            Enumeration e = listElementNames();
            public boolean hasMoreElements() { return e.hasMoreElements(); }
            public Object nextElement() {
                return getElement ((String)e.nextElement());
            }
        };
    }

    /**
     * This will be called when the session is bound.
     *
     **/
    public void sessionBound (HttpSessionContext pContext) {
        // pContext must also be a NameContext, a Service and a SessionManager. The order is base
        // binding, then recording the name, then starting, and a start failure is reported rather
        // than thrown.
        super.sessionBound (pContext);
        // tell listeners that we're bound to a name
        NameContextBindingEvent ev = new NameContextBindingEvent (getId(), this, (NameContext)pContext);
        nameContextElementBound (ev);
        ServiceEvent se = new ServiceEvent (pContext, this, ((Service)pContext).getNucleus(), null);
        try {
            startService (se);
        } catch (ServiceException exc) {
            ((SessionManager)pContext).reportSessionDataError (this, exc);
        }
    }

    /**
     * This will be called when the session is unbound.
     *
     **/
    public void sessionUnbound (HttpSessionContext pContext) {
        // This reverses the bind order: the service stops before its name is cleared. A stop
        // failure is reported rather than thrown.
        super.sessionUnbound (pContext);
        try {
            stopService ();
        } catch (ServiceException exc) {
            ((SessionManager)pContext).reportSessionDataError (this, exc);
        }
        // tell listeners that we're unbound from a name
        NameContextBindingEvent ev = new NameContextBindingEvent (getId(), this, (NameContext)pContext);
        nameContextElementUnbound (ev);
    }

    /**
     * Notify a bound value.
     *
     **/
    protected void notifyBoundValue (Object pValue, String pName) {
        super.notifyBoundValue (pValue, pName);
        if (pValue instanceof NameContextBindingListener) {
            NameContextBindingEvent ev = new NameContextBindingEvent (pName, pValue, this);
            ((NameContextBindingListener)pValue).nameContextElementBound (ev);
        }
    }

    /**
     * Notify an unbound value.
     *
     **/
    protected HttpSessionBindingEvent notifyUnboundValue (Object pValue, String pName) {
        HttpSessionBindingEvent event = super.notifyUnboundValue (pValue, pName);
        if (pValue instanceof NameContextBindingListener) {
            NameContextBindingEvent ev = new NameContextBindingEvent (pName, pValue, this);
            ((NameContextBindingListener)pValue).nameContextElementUnbound (ev);
        }
        return event;
    }
    
    /** The AdminServlet for this service */
    Servlet mAdminServlet;

    /**
     * Returns the admin servlet associated with this object if any.
     *
     **/
    public synchronized Servlet getAdminServlet() {
        // The admin servlet is created lazily, once, under this object's lock.
        if (mAdminServlet == null)
            mAdminServlet = createAdminServlet();
        return mAdminServlet;
    }

    /**
     * Creates the admin servlet for this service.
     *
     **/
    protected Servlet createAdminServlet () {
        SessionDataAdminServlet serv = new SessionDataAdminServlet (this, getNucleus());
        // This captures the id and creation time for the admin page's messages.
        serv.setSessionData (this);
        return serv;
    }


  /**
	 * Returns the confirmation number of this session, as provided by the
	 * SessionConfirmationNumberManager.
	 *
	 * @param pUseRequestedSessionIdIfNeeded
	 *            passed on to the SessionConfirmationNumberManager
	 * @return the session's confirmation number
	 */
    public long getSessionConfirmationNumber(boolean pUseRequestedSessionIdIfNeeded){
  	  // The manager is keyed by this session's current id.
  	  return this.mSessionConfirmationNumberManager.getSessionConfirmationNumber(pUseRequestedSessionIdIfNeeded,mSessionId);
    }
  
    /**
     * SessionDataService implementation of the sessionUnbound method, which
     * additionally moves the session's confirmation number into the
     * SessionConfirmationNumberManager's cache.
     */
    @Override
    public void sessionUnbound(SessionData pSession) {
    	// The id is saved before the base call, so the null check reflects the id the session had
    	// on entry.
    	String strSessionId = mSessionId;
    	super.sessionUnbound(pSession);
  	  	// hand this session's confirmation number over to the
  	  	// SessionConfirmationNumberManager's cache
  	  	if(strSessionId!=null){
  	        	mSessionConfirmationNumberManager.moveToCache(mSessionId);
  	    }
  	}
}
