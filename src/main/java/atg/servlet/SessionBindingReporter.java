package atg.servlet;

import atg.naming.NameContext;
import atg.servlet.sessiontracking.GenericSessionManager;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSessionActivationListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.http.HttpSessionEvent;

/**
 * <p>
 * This class serves as the SerializedObject that is stored in the session. When the session
 * is destroyed and this object is notified it will remove the session from everything that
 * needs to know about it.
 */
public class SessionBindingReporter implements HttpSessionBindingListener,
                                               HttpSessionActivationListener,
                                               Serializable {

  // --- Instance Variables --- 

  /* Project version variable */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/SessionBindingReporter.java#2 $$Change: 651448 $";

  // --- Constructor --- 

  // The default constructor is private so it may not be constructed.

  private SessionBindingReporter() {}

  /**
   * The reporter maintains two lists. One is a list of the contexts in memory the other is a list of the contexts ids.
   * During serialization only the list of context IDs is written out. During deserialization the list of contexts is reconstructed by matching
   * contexts up with their context IDs. In this way nameContexts are NOT serialized in a session.
   */  
  private transient ArrayList mContext = null;
  /**
   * Only the id list survives serialization. mContext is transient and is null after
   * deserialization until resetContexts rebuilds it from these ids.
   */
  private ArrayList mContextIds = null;


  /**
   * The constructor allows construction from a set of contexts to update.
   * @param pContexts the array of contexts that this reporter is to manage.
   */
  public SessionBindingReporter(SessionNameContext[] pContexts)
  {
    // Each context and its id are appended at the same index, so both lists start in step.
    // pContexts and its elements must be non-null.
    mContext = new ArrayList(2);
    mContextIds = new ArrayList(2);
    for(int i=0;i<pContexts.length;i++)
      {
	mContext.add(pContexts[i]);
	mContextIds.add(pContexts[i].mId);
      }
  }

  void setContext(
		  SessionNameContext[] pContexts
		  )
  {
    // A null array leaves both lists unchanged.
    if (pContexts==null) return;
	  synchronized(this) {
	    if (mContext==null) {
	      mContext=new ArrayList(2);
	    }
	    if (mContextIds==null)
	      {
		mContextIds=new ArrayList(2);
	      }
	    else {
	      // Both lists are cleared so the new contexts and ids replace the old ones in step.
	      mContext.clear();
	      mContextIds.clear();
	    }
	    for(int i=0;i<pContexts.length;i++)
	      {
		mContext.add(pContexts[i]);
		mContextIds.add(pContexts[i].mId);
	      }
	  }
  }

  void addContext(SessionNameContext pContext) {
    synchronized(this) {
      if (mContext==null) {
        mContext=new ArrayList(2);
      }
      if (mContextIds==null) {
	mContextIds=new ArrayList(2);
      }
      // Duplicates are checked separately in each list, so a known context still gets its id added
      // if the id is absent.
      if (!mContext.contains(pContext)) {
	mContext.add(pContext);
      }
      if (!mContextIds.contains(pContext.mId)) {
        mContextIds.add(pContext.mId);
      }
    }
  }

  /**
   * This method removes all contexts.
   */
  synchronized void removeContexts() {
    // The ids are kept. mContext becomes empty rather than null, so later callers do not rebuild
    // it from the ids.
    if (mContext != null) {
      mContext.clear();
    }
  }

  // --- Methods --- 

  /**
   * Notification method that is called when this value is bound to a session.
   * Registers the session and its servlet context with every managed context.
   *
    * @param pEvent the event containing information about the session being bound to.
   */
  public void valueBound(HttpSessionBindingEvent pEvent)
  {
    ServletContext servletContext = pEvent.getSession().getServletContext();
    pEvent.getSession();

    // Synchronized so that valueUnbound() cannot run at the same time as this method.
    synchronized(this) {
      // After deserialization mContext is null, so it is rebuilt from the ids first. resetContexts
      // throws if the ids are null too.
      if(mContext == null) {
        resetContexts();
      }
      Iterator i = mContext.iterator();
      while(i.hasNext()) {
        SessionNameContext c = (SessionNameContext)i.next();
        // Each context learns of the session and its servlet context. valueUnbound reverses these
        // calls.
        c.incrementWrapperCount();
        c.addChildServletContext(servletContext);
        c.addChildSession(pEvent.getSession());
        c = null;
      }
    }
  }

  /**
   * Notification method that is called when this value is unbound from a session.
   * Removes the session from every managed context and clears both lists.
   *
   * @param pEvent the event containing information about the session being unbound from.
   */
  public void valueUnbound(HttpSessionBindingEvent pEvent)
  {
    // bCleared tells the outer finally whether the inner one already emptied the lists. The outer
    // finally clears them only when a failure happened before the synchronized block was entered.
    boolean bCleared=false;
    // The lists are cleared in the finally blocks even if notifying a context fails.
    try {
    String id=pEvent.getSession().getId();
    pEvent.getSession();
    // This is done so that the context can not be modified during this routine.
    synchronized(this) {
    try {
      if(mContext == null) {
        resetContexts();
      } 
      if (mContext == null) {
        bCleared=true;
        // Returning with bCleared true skips the clearing in both finally blocks.
        return;
      }
      Iterator i = mContext.iterator();
      while(i.hasNext())
      {
        SessionNameContext c = (SessionNameContext)i.next();
	      // Only the context whose id equals this session's id is told it was unbound from the
	      // session manager. Every context still gets the decrement and the removals.
	      if (id.equals(c.mId)) {
	        c.unboundFromSessionManager(pEvent.getSession());
	      }
        c.decrementWrapperCount();
        c.removeChildServletContext(pEvent.getSession().getServletContext());
        c.removeChildSession(pEvent.getSession());
        c = null;
      }
    } finally {
  	  if (!bCleared) {
  		  if (mContext!=null)
  			  mContext.clear();
        // The context ids are cleared as well so that a later resetContexts() finds nothing to restore.
        if (mContextIds!=null)
    			mContextIds.clear();
        bCleared=true;
  	  }
    }
    } 
    } finally {
      if (!bCleared) {
        synchronized(this) {
  		    if (mContext!=null)
  			    mContext.clear();
          // The context ids are cleared as well so that a later resetContexts() finds nothing to restore.
          if (mContextIds!=null)
  			    mContextIds.clear();
        }
  	  }
    }
  }

  /**
   * SessionActivationListener implementation. We need to do nothing.
   */
  public void sessionDidActivate(HttpSessionEvent pEvent)
  {
  }

  /**
   * SessionActivationListener implementation. We need to do nothing.
   */
  public void sessionWillPassivate(HttpSessionEvent pEvent)
  {
  }

  // --- Private Methods --- 

  /**
   * Called to reset the context ivar to represent the current value set by the listIds ivar.
   * Ids whose contexts can no longer be found in the session manager are dropped.
   *
   * @return boolean representing if any contexts were reset.
   */
  private synchronized boolean resetContexts() {
    // Resolved contexts are appended to any already in mContext. Unresolved ids are collected and
    // removed after the loop, because removing during iteration would throw
    // ConcurrentModificationException.
    boolean resetAny=false;
    String id;
    if(mContextIds != null)
    {
      GenericSessionManager manager = (GenericSessionManager)NameContextManager.getSessionManager();
      if(mContext == null)
      {
        mContext = new ArrayList();
      }
      synchronized(this) {
          Iterator iter = mContextIds.iterator();
          ArrayList toBeRemoved = new ArrayList(mContextIds.size());
        
          while(iter.hasNext())
          {
            id = (String)iter.next();
            // Null ids are skipped but left in the list.
            if (id==null) continue;
            NameContext nc = (NameContext)manager.listElement(id);
            if(nc != null)
            {
	      mContext.add(nc);
	      resetAny = true;
            }
            else
            {
	      toBeRemoved.add(id);
            }
          }
          
          iter = toBeRemoved.iterator();
          while(iter.hasNext())
          {
            mContextIds.remove(iter.next());
          }
        }
    }
    else
    {
      throw new RuntimeException("mContextIds is null.");
    }
    // True means that some contexts were resolved
    // False means no contexts were resolved;
    return resetAny;
  }

  /**
   * Returns a list copy of all current mContexts.
   */
  public synchronized ArrayList getContext()
  {
    if(mContext == null)
	resetContexts();
    // A copy is returned so callers can iterate without holding this lock.
    return new ArrayList(mContext);
  }

  /**
   * Serializes while holding the lock so the lists are not modified during writing.
   */
  private void writeObject(ObjectOutputStream pObjectOutputStream) throws IOException
  {
    synchronized(this){
      // Only mContextIds is written, because mContext is transient.
      pObjectOutputStream.defaultWriteObject();
    }
  }

}
