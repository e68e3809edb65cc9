package atg.nucleus;

import atg.naming.NameContext;
import atg.naming.NameContextBindingEvent;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

//------------------------------------------------------------------------------
/**
 * WindowScopeContextStorage is a NameContext implementation which holds the
 * window scope contexts of a session.
 *
 *
 */
public class WindowScopeContextStorage implements NameContext, ServiceListener {
  public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/WindowScopeContextStorage.java#2 $$Change: 651448 $";

  //---------------------------------------
  //member variables
  
  // window scope contexts, keyed by window id
  private Dictionary m_elements = new Hashtable();

  // parent context in which this storage context lives
  private NameContext m_nameContext = null;
  // Lock used to synchronize the handling of running flag changes
  private Object m_runningLock = new Object();
  // Flag indicating whether this storage is running
  private boolean m_running = false;

  // the name of the current container
  private String m_name = null;

  /**
   * Returns the dictionary of elements stored in the context
   */
  Dictionary getElements() {
    // Returns the live dictionary, not a copy. Callers such as WindowScopeManager add and remove
    // window contexts in it directly.
    return m_elements;
  }

  /**
   * Gets an element from the context
   */
  public Object getElement(String pName) {
    return getElements().get(pName);
  }

  /**
   * Returns true if the given name is found in the context
   */
  public boolean isElementBound(String pName) {
    // Hashtable cannot hold null values, so a null result always means the name is not bound.
    Object elem = getElements().get(pName);

    if (elem != null) return true;
    return false;
  }

  /**
   * Returns an Enumeration of element names
   */
  public Enumeration listElementNames() {
    return getElements().keys();
  }

  /**
   * Returns an Enumeration of elements
   */
  public Enumeration listElements() {
    return getElements().elements();
  }

  /**
   * Does nothing; elements are put directly into the dictionary returned by getElements()
   */
  public void putElement(String pName, Object pElement) {
  }

  /**
   * Does nothing; elements are removed directly from the dictionary returned by getElements()
   */
  public void removeElement(String pName) {
  }
  
  /**
   * Returns the local name of this context, as it is known within the containing name context.
   */
  public String getName(){
    return m_name;
  }

  /**
   * Invoked to notify registered listeners that this object has been bound to a name context.
   * If the containing name context supports bound notifications, this method should be invoked
   * whenever an object is bound into the name context.
   *
   * @param pEvent The name context binding event which describes the name context event that
   * occurred.
   */
  public void nameContextElementBound( NameContextBindingEvent pEvent ) {
    // Identity check: only this object's own binding updates the parent context and name.
    if( pEvent.getElement() == this ){
      synchronized (m_runningLock) {
        m_nameContext = pEvent.getNameContext();
        m_name = pEvent.getName();
      }
    }
  }

  /**
    * Invoked to notify registered listeners that this object has been unbound from a name
    * context. If the containing name context supports unbound notifications, this method
    * should be invoked whenever an object is unbound from the name context.
    *
    * @param pEvent The name context binding event which describes the name context event that
    * occurred.
    */
  public void nameContextElementUnbound( NameContextBindingEvent pEvent ) {
    if( pEvent.getElement() == this ){
      synchronized(m_runningLock) {
        m_nameContext = null;
        m_name = null;
      }
    }
  }

  /**
    * Provides the name context in which this name context event has occurred.
    *
    * @return The name context in which the event has occurred.
    */
  public NameContext getNameContext() {
    return m_nameContext;
  }

  /**
   * Starts the storage, discarding any window scopes it already holds.
   */
  @Override
  public void startService(ServiceEvent pEvent) throws ServiceException {
    synchronized(m_runningLock) {
      if (!m_running) {
        // The running flag makes a repeated start a no-op until stopService has run.
        m_running = true;
        // On start, clear the list of existing window scopes, so that
        // components are recreated in newly created scopes.
        if (!m_elements.isEmpty()){
          // Replacing the dictionary instead of clearing it leaves any reference obtained earlier
          // through getElements() pointing at the old contents.
          m_elements = new Hashtable();
        }
      }
    }
  }

  /**
   * Stops all the window scopes held by this storage.
   */
  @Override
  public void stopService() throws ServiceException {
    synchronized (m_runningLock) {
      if (m_running) {
        // Children are stopped but stay in the dictionary; they are discarded by the next
        // startService.
        m_running = false;
        // Now shutdown all the window scopes held here
        for (Enumeration entries = m_elements.elements(); entries.hasMoreElements(); ) {
          Object child = entries.nextElement();
          // Only children implementing ServiceListener are stopped; other elements are left
          // untouched.
          if (child instanceof ServiceListener) ((ServiceListener) child).stopService();
        }
      }
    }
  }
}
