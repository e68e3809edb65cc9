package atg.servlet;

import atg.naming.DynamoSessionNameContext;
import atg.naming.NameContext;
import atg.nucleus.ConfigurationLock;
import atg.nucleus.GenericContext;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceAdminServlet;
import atg.nucleus.ServiceException;
import atg.servlet.sessiontracking.GenericSessionManager;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

//-----------------------------------------------------------------------------
/**

    This is the NameContext that is bound as a Session attribute. 
    
    @see SessionNameContextManager
    @see WrappingNameContext
    */
public class SessionNameContext
  extends GenericContext
  implements HttpSessionBindingListener, Externalizable, 
             DynamoSessionNameContext
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/SessionNameContext.java#2 $$Change: 651448 $";

  // ---------------------------------------
  // FIRST TIME flag used for the missing session context warning
  // ---------------------------------------
  static boolean sFirstTime = true;

  /**
   * The manager holds a reference back to this context. Confirmation numbers are moved to its
   * cache under a session id whenever a child session leaves or the Nucleus session stops.
   */
  SessionConfirmationNumberManager mSessionConfirmationNumberManager = new SessionConfirmationNumberManager(this);
  
  // -----------------------------------
  /*
      The Nucleus that was used to initialize this SessionNameContext
      */
  Nucleus mNucleus;

  // ---------------------------------------
  /**
      This is the id for the session that we are bound into, 
      it is also the name of this NameContext.
      */
  String mId;

  // ---------------------------------------
  /**
      This is set to true when we are de-serialized
      */
  public boolean mRestored = false;

  // -----------------------------------

  /*
      Cleared when this SessionNameContext is invalidated
      */
  public boolean mValid = true;

  // ---------------------------------------
  /**
      This is set to true when our id has been bound to the
      container name context.
      */
  public boolean mBoundToSession = false;

  // -----------------------------------
  /**
      This is the # of wrapping WrappingSessionNameContexts associated
      with this SessionNameContext.
      */
  public int mNumWrappingNameContexts = 0;

  // ---------------------------------------
  /**
      This is the list of ServletContexts that are sharing this 
      Nucleus session.
      */
  public ArrayList mChildServletContexts = new ArrayList(); // ServletContext

  // ---------------------------------------
  /**
      This is the list of HttpSessions that are sharing this Nucleus session.
      */
  public ArrayList mChildSessions = new ArrayList(); // HttpSession

  // -----------------------------------
  /**
    Used for serialization.
    */
  public SessionNameContext(){
  }
  
  // -----------------------------------
  /**
      Adds an HttpSession to the list.
      */
  public void addChildSession(HttpSession pChildSession)
  {
    if(isLoggingDebug())
      debug("[ ADD CHILD SESSION ]\ncontext =" + pChildSession);

    // The list is guarded by its own monitor. invalidate and the admin servlet iterate under the
    // same lock, so every add and remove must hold it too.
    synchronized (mChildSessions) 
    { 
      mChildSessions.add(pChildSession);
    }
  }
  
  // -----------------------------------
  /**
      Removes the given child session from the list.
      */
  public void removeChildSession(HttpSession pChildSession)
  {
    if(isLoggingDebug())
      debug("[ REMOVE CHILD SESSION ]\ncontext =" + pChildSession);

    synchronized (mChildSessions) 
    { 
      mChildSessions.remove(pChildSession);
    }
    // This runs after the lock is released, and it runs whether or not the session was on the
    // list. pChildSession must not be null, since getId is called on it.
    mSessionConfirmationNumberManager.moveToCache(pChildSession.getId());
  }
  
  // -----------------------------------
  /**
      Adds a ServletContext to the list.
      */
  public void addChildServletContext(ServletContext pChildContext)
  {
    if(isLoggingDebug())
      debug("[ ADD CHILD CONTEXT ]\ncontext =" + pChildContext);

    synchronized (mChildServletContexts) { 
      mChildServletContexts.add(pChildContext);
    }
  }

  // -----------------------------------
  /**
      Removes the given child ServletContext from the list.
      */
  public void removeChildServletContext(ServletContext pChildContext)
  {
    if(isLoggingDebug())
      debug("[ REMOVE CHILD CONTEXT ]\ncontext =" + pChildContext);

    synchronized (mChildServletContexts) { 
      mChildServletContexts.remove(pChildContext);
    }
  }

  // -----------------------------------
  private boolean mShouldFireSessionStart = true;

  ConfigurationLock mMyConfigurationLock;

  /**
   * The flag is only ever cleared, so once sessionStartFired has been called this returns false
   * for the life of the object.
   */
  public boolean shouldFireSessionStart(){
	  return mShouldFireSessionStart;
	  
  }
  
  public void sessionStartFired(){
	  mShouldFireSessionStart = false;
  }
  
  // -----------------------------------
  /**
      Increments the count of wrapping name contexts.
      */
  int incrementWrapperCount()
  {
    if(isLoggingDebug())
      debug("increment wrapper count current count=" + mNumWrappingNameContexts);

    // Returns the count after the increment; a new context starts at 0.
    return ++mNumWrappingNameContexts;
  }
  
  // -----------------------------------
  /**
      Decrements the count of wrapping name contexts, stopping the
      session when the last one goes and we are not bound to a session.
      */
  int decrementWrapperCount()
  {
    if(isLoggingDebug())
      debug("decrement wrapper count current count=" + mNumWrappingNameContexts);

    // The count never goes below zero. An unmatched decrement returns 0 without stopping anything.
    if(mNumWrappingNameContexts == 0)
      return 0;

    // The stop happens only while no HttpSession binding holds this context. Example: count 1 and
    // unbound gives stopSession, then a return of 0. While still bound, unboundFromSessionManager
    // stops the session instead.
    if(mNumWrappingNameContexts == 1 && 
        mBoundToSession == false)
    {
      if(isLoggingDebug())
        debug("SessionNameContext "
                    + " now has 0 referencing "
                    + "web applications. The "
                    + "Nucleus session will now be stopped.");

      stopSession();
    }

    return --mNumWrappingNameContexts;
  }

  // ---------------------------------------
  /**
      Stops the session and clears all child sessions and contexts.
      */
  public void invalidate()
  {
    // The finally block empties both lists and drops mNucleus even if stopSession throws.
    try
    {
      if(isLoggingDebug())
        debug("Invalidating session name context id=" + mId + "\n"
                 + "# of referencing child sessions=" + mChildSessions.size());

      // With mBoundToSession cleared, a later last decrementWrapperCount also calls stopSession.
      // That call returns early once mId is null.
      mValid = false;
      mBoundToSession = false;
      stopSession();
    }
    finally
    {
      // Each child's confirmation number is cached under the child's own id before the list is
      // emptied.
      if(mSessionConfirmationNumberManager.isSessionConfirmationNumberSet())
      {
        synchronized (mChildSessions) 
        {
          for(Iterator i = mChildSessions.iterator(); i.hasNext();)
          {
            HttpSession ses = (HttpSession)i.next();
            mSessionConfirmationNumberManager.moveToCache(ses.getId());
          }
        }
      }
      synchronized (mChildSessions) 
      {
        mChildSessions.clear();
      }
      synchronized (mChildServletContexts) 
      {
        mChildServletContexts.clear();
      }
      // After this, getContainerNameContext cannot be called, because it dereferences mNucleus.
      mNucleus = null;
    }
  }

  // ---------------------------------------
  /**
      Returns true if this SessionNameContext is still valid
      and has not been restored without an existing name context.
      */
  public boolean isValid()
  {
    if(mValid == false)
      return false;

    if(isRestored())
      return false;

    return true;
  }

  // ---------------------------------------
  /**
      Returns true if this SessionNameContext was restored and the current
      session manager does not have a name context for its id.
      */
  public boolean isRestored()
  {
    // A context that was never deserialized answers false without a lookup. A restored one answers
    // true only while the session manager holds nothing under mId.
    if(mRestored == false)
      return mRestored;

    if(findExistingNameContext() == null)
      return true;

    return false;
  }

  // ---------------------------------------
  /**
      Returns null if this SessionNameContext is invalid, the existing
      name context from the session manager if it was restored, and
      this object otherwise.
      */
  public NameContext getValidNameContext(HttpSession pSession)
  {
    if(mValid == false)
      return null;

    // A restored copy defers to whatever the session manager holds under mId, which may be null.
    // pSession is not used.
    return mRestored ? findExistingNameContext() : this;
  }

  // -----------------------------------
  NameContext findExistingNameContext()
  {
    // There is no id before binding or after a successful stopSession, so there is nothing to look
    // up.
    if(mId == null)
      return null;

    GenericSessionManager mgr = (GenericSessionManager)
                   NameContextManager.getSessionManager(mNucleus);

    if(mgr != null)
    {
      // Look up the session's name context by this id
      return (NameContext)mgr.getElement(mId);
    }
          
    return null;
  }

  public SessionNameContext(Nucleus pNucleus)
  {
    mNucleus = pNucleus;
    // Debug output starts off for every new context.
    setLoggingDebug(false);
  }

  // -----------------------------------
  /**
      Called by the HttpSessionBindingListener interface to notify
      us when we are bound into an HttpSession
      */
  public void valueBound(HttpSessionBindingEvent event)
  {
    HttpSession session = event.getSession();
    String id  = null;

    // Prefer the parent session id stored on the session,
    // falling back to the session's own id.
    if(session != null) {
      // A parent session id stored on the session takes precedence over the session's own id. With
      // a null session, the id stays null.
      id = ServletUtil.getParentSessionIdFromAttribute(session);
    }

    if(id == null && session != null) {
      id = session.getId();
    }

    boundToSessionManager(id, event.getSession());
  }
  
  // -----------------------------------
  /**
      Takes an id to bind this as and the HttpSession that we 
      are bound with.
      */  
  public void boundToSessionManager(String pId, HttpSession pSession)
  {
    if(isLoggingDebug())
      debug("binding to session manager id=" + pId);

    // This is set before the id is checked, so decrementWrapperCount will not stop the session
    // while it is bound.
    mBoundToSession = true;
    NameContext ctx = getContainerNameContext();
    // A second binding only logs a warning and overwrites mId. The entries stored under the old id
    // are not removed here.
    if(mId != null)
    {
      warning("bound into more than one scope.");
    }
    mId = pId;

    if(!ServletUtil.isDynamoJ2EEServer())
    {
      // The confirmation number is created at bind time only outside the Dynamo J2EE server.
      getSessionConfirmationNumber(true);
    }

    // With no container (already warned once), the id is still recorded but nothing is stored.
    if(ctx != null) {
       // A GenericSessionManager stores both this name context
       // and the session; other contexts store only the session.
       if(ctx instanceof GenericSessionManager)
       {
         // Under a GenericSessionManager the id maps to this context, which is what
         // findExistingNameContext reads back.
         ctx.putElement(mId, this);

         ((GenericSessionManager)ctx).putSession(mId, pSession);
       } else {
           ctx.putElement(mId, pSession);
       }
    }    
  }

  // -----------------------------------
  /**
      Called by the HttpSessionBindingListener interface to notify
      us when we are un-bound from an HttpSession
      */
  public void valueUnbound(HttpSessionBindingEvent event)
  {
    unboundFromSessionManager(event.getSession());
  }
  
  // -----------------------------------
  /**
      Called when we are un-bound from an HttpSession.
      If our id is not known, it is recovered from the session's
      SessionRestoredMarker when the session manager reports the
      attribute serialization bug.
      */
  public void unboundFromSessionManager(HttpSession pSession)
  {
    // Clearing this first means that, if wrappers remain, the last decrementWrapperCount stops the
    // session.
    mBoundToSession = false;
    if(mId == null)
    {
      if (pSession != null) {
        GenericSessionManager mgr = (GenericSessionManager)
                               NameContextManager.getSessionManager(mNucleus);

        // Recover the parent session id from the SessionRestoredMarker
        if(mgr != null && mgr.getAttributeSerializationBug())
        {
          // The marker's mParentId is transient and cleared on activation. So after passivation or
          // deserialization it yields null, and the method returns without stopping.
          SessionRestoredMarker srm = (SessionRestoredMarker)
		          pSession.getAttribute(ServletUtil.SESSION_RESTORED_MARKER);
          
          if(srm != null)
            mId = srm.mParentId;
        }
      }
      
      // The id could still not be found
      if(mId == null) {
        if(isLoggingDebug())
          debug("The of Id this name context is null. It cannot be unbound. ");
        return;
      }
    }

    // The session is stopped here only when no wrapper references it. Otherwise the last wrapper's
    // decrement does it.
    if(mNumWrappingNameContexts < 1)
    {
      if(isLoggingDebug())
        debug("There are no WrappingNameContexts so "
                    + "Nucleus session " + mId + " "
                    +("is now being stopped."));

      stopSession();
    }
  }

  // -----------------------------------
  void stopSession()
  {
    // This guard makes repeated calls no-ops after a successful stop.
    if(mId == null)
    {
      if(isLoggingDebug())
        debug("The of Id this name context is null. It cannot be unbound. ");
      return;
    }

    if(mSessionConfirmationNumberManager.isSessionConfirmationNumberSet())
    {
      // The number is cached under mId before mId is cleared.
      mSessionConfirmationNumberManager.moveToCache(mId);
    }
    
    NameContext ctx = getContainerNameContext();

    // Unbinding happens before stopService and regardless of its outcome.
    unbindFromNameContext(ctx);

    try{
      stopService();

      // mId is cleared only on success. After a ServiceException the id stays, so a later call
      // unbinds and stops again.
      mId = null;
    } catch(ServiceException exc){
      error("Unable to stop session: " + getName() + " : " + exc);
    }
  }

  // ---------------------------------------
  private void unbindFromNameContext(NameContext pContext)
  {
    if(pContext != null)
    {
      if(isLoggingDebug())
        debug("Unbinding from name context.");

      // -----------------------------------
      // A GenericSessionManager also drops the session
      // and its session restored marker
      if(pContext instanceof GenericSessionManager)
      {        
	      if(isLoggingDebug()) {
	    	  debug("*** unbinding session name context " + mId + " from " + pContext);
	      }
	      // All three removals use mId: the name context element, then the session, then the
	      // restored marker.
	      pContext.removeElement(mId);
	      
	      if(isLoggingDebug()) {
	        debug("*** unbinding session object " + mId + " from " + pContext);
	      }
          ((GenericSessionManager)pContext).removeSession(mId);
          
          if(isLoggingDebug()) {
        	  debug("*** clearing session restored marker " + mId + " from " + pContext);
          
          }
          ((GenericSessionManager)pContext).clearSessionRestoredMarker(mId);
          
      }
      else
        pContext.removeElement(mId);
    }
  }

  // ---------------------------------------
  /**
      Returns the name context that we contain ourselves in,
      resolved from GENERIC_SESSION_MANAGER_PATH.
      */
  GenericContext getContainerNameContext()
  {
    // The container is resolved on every call and never cached.
    GenericContext ctx = (GenericContext)mNucleus.resolveName(
                    ServletUtil.GENERIC_SESSION_MANAGER_PATH);

    // sFirstTime is static and never reset, so this warning is logged at most once across all
    // instances while the class is loaded.
    if(ctx == null && sFirstTime)
    {
      warning("Missing Session context: "
                + ServletUtil.GENERIC_SESSION_MANAGER_PATH);
      sFirstTime = false;
    }

    return ctx;
  }

  // ===========================================================================
  // Externalizable implementation
  // ===========================================================================

  public void writeExternal(ObjectOutput pOut)
    throws IOException
  {
    // Nothing is written or read. A deserialized copy gets mId null and the counters and lists
    // from their initializers.
    if(isLoggingDebug())
    {
      debug("serializing the SessionNameContext for id: " + mId);
      debug("serializing: number of wrapping name contexts = : " + mNumWrappingNameContexts);
      // In debug mode the stack trace shows who triggered serialization.
      new Throwable().printStackTrace();
    }
  }

  // -----------------------------------
  public void readExternal(ObjectInput pIn)
    throws IOException, ClassNotFoundException
  {
    if(isLoggingDebug())
    {
      debug("de-serializing the SessionNameContext for id: " + mId);
      debug("de-serializing: number of wrapping name contexts = : " + mNumWrappingNameContexts);
      new Throwable().printStackTrace();
    }

    // Because mId is null after reading, isRestored reports true and isValid false until
    // boundToSessionManager sets an id.
    mRestored = true;
  }

  public String getSessionId () {
    return mId;
  }
  /**
   * Returns the session confirmation number that is associated with this
   * SessionNameContext.
   */
  public long getSessionConfirmationNumber(boolean pUseRequestedSessionIdIfNeeded)
  {
    // This passes the current mId, which is null before binding and after a successful stop.
    return mSessionConfirmationNumberManager.getSessionConfirmationNumber(pUseRequestedSessionIdIfNeeded, mId);
  }
  
  @Override
  public ConfigurationLock getConfigurationLock () {
	  ConfigurationLock l;
	  
	  // A private lock is created lazily only when the superclass has none. Creation and reads
	  // happen under this object's monitor, so concurrent callers get the same instance.
	  if ((l = super.getConfigurationLock()) == null) {
		  synchronized (this) {
		      if (mMyConfigurationLock == null)
		        mMyConfigurationLock = new ConfigurationLock ();
		      
		      else return mMyConfigurationLock;
		  }
		  return mMyConfigurationLock;
      }
	  
	  return l;
  }
  // ---------------------------------------
  // STD logging hook
  // ---------------------------------------
  private void debug(Object pMessage)
  {
    // Debug text goes to standard output rather than the logging methods that error and warning
    // use. Every message is prefixed with mId, which may be null.
    System.out.println("*** debug " + mId + ": " + pMessage);
  }

  // -----------------------------------
  private void error(Object pMessage)
  {
    logError(mId + ": " + pMessage);
  }

  // -----------------------------------
  private void warning(Object pMessage)
  {
    logWarning(mId + ": " + pMessage);
  }

  // -----------------------------------
  // Turns the debug messages for this session's
  // name context on or off.
  // -----------------------------------
  @Override
  public void setLoggingDebug(boolean pDebug){
	  super.setLoggingDebug(pDebug);
  }
  

  // ---------------------------------------------------------------------------
  // Admin servlet showing the sessions sharing this Nucleus session
  // ---------------------------------------------------------------------------
  @Override
  protected Servlet createAdminServlet () {
      return new SessionNameContextAdminServlet (this, getNucleus());
  }


  // ---------------------------------------------------------------------------
  /**
      This subclass of the ServiceAdminServlet overrides the
      printAdmin method to print in its own way.
      */
  public class SessionNameContextAdminServlet extends ServiceAdminServlet
  {
    public SessionNameContextAdminServlet (Object pService, Nucleus pNucleus)
    {
      super (pService, pNucleus);
    }
    
    @Override
    protected void printAdmin(HttpServletRequest pRequest, HttpServletResponse pResponse, ServletOutputStream pOut)
      throws ServletException, IOException
    {
      pOut.println("<HR>");
      pOut.println("<P>This table displays the set of http sessions that are sharing "
                   + "this Nucleus session. These shared sessions will each have "
                   + "access to the same copies of session scoped Nucleus "
                   + "components.</P>");
      
      pOut.println("<TABLE border=1><TR>" + 
                   "<TH>session id</TH>" +
                   "<TH>web application</TH>" +
                   "<TH>creation time</TH>" +
                   "<TH>last accessed time</TR>");

      // The SessionNameContext administered by this servlet
      // -----------------------------------
      SessionNameContext s = (SessionNameContext)mService;

      // Rows are written while the list's lock is held, so adds and removes wait until the table
      // is done.
      if((s != null) && (s.mChildSessions != null) && (s.mChildSessions.size() > 0))
      {
        synchronized (s.mChildSessions)
        {
          for(Iterator i = s.mChildSessions.iterator(); i.hasNext();)
          {
            HttpSession ses = (HttpSession)i.next();
            pOut.print("<TR>" +
                       "<TD>" + ses.getId()      + "</TD>" + 
                       "<TD>" + ses.getServletContext().getServletContextName()      + "</TD>");
            try 
            {
              // These getters throw IllegalStateException on an invalidated session. The row then
              // shows "expired" across both time columns.
              pOut.print("<TD>" + new Date(ses.getCreationTime()).toString()    + "</TD>");
              pOut.print("<TD>" + new Date(ses.getLastAccessedTime()).toString()+ "</TD>");
            } 
            catch (IllegalStateException e) 
            {
              pOut.println("<TD colspan=\"2\">expired</td>");
            }
            pOut.println("</TR>");
          }
        }
      }
      
      // Report when there are no child sessions to show
      // -----------------------------------
      else if(mChildSessions == null || mChildSessions.size() == 0)
      {
          // This is reached when the service or its list is null or the list is empty. The check
          // reads the enclosing context's own list.
          pOut.println("<TD colspan =\"3\">" + 
                "No child sessions sharing this Nucleus session context.</TD>");
      }
      pOut.println("</TABLE>");
    }
  }  
}
