package atg.naming;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Facilitates the notification of NameContext bind and unbind events.  It can be used by
 * classes that do not implement NameContextBindingEventSource.
 */
public class BindingNotifier
	implements NameContextBindingEventSource, NameContextPreBindingEventSource
{
    //-------------------------------------------------------------------------
    public static final String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/naming/BindingNotifier.java#2 $$Change: 651448 $";


    /**
     * Both listener vectors are created only on the first add, so null means no listener was ever
     * registered. The has...Listeners checks test for null first so that removes and sends never
     * allocate a vector.
     */
    Vector mBindingListeners;
    Vector mPreBindingListeners;


    /**
     * Every NameContext method delegates to this wrapped context, so the notifier stores no
     * bindings itself. Events still name this notifier, not the wrapped context, as their source.
     */
    NameContext mNameContext;

    public BindingNotifier(NameContext pContext){
        super();
        mNameContext = pContext;
    }
    // ===========================================================================
	// NameContextBindingEventSource interface

    //-------------------------------------
    /**
     * Registers a listener for bind and unbind events.
     */
    public void 
        addNameContextBindingListener(NameContextBindingListener pListener)
    {
        getBindingListeners().addElement(pListener);        
    }

    //-------------------------------------
    /**
     * Unregisters a listener.  There is no requirement for the listener
     * previously have been registered.
     */
    public void 
        removeNameContextBindingListener(NameContextBindingListener pListener)
    {
	    // Skips the lookup when nothing is registered, so removing from an empty notifier never
	    // creates a vector.
	    if (hasBindingListeners())
            getBindingListeners().removeElement(pListener);
    }

    //-------------------------------------
    /**
     * Registers a listener for pre bind and unbind events.
     */
    public void 
        addNameContextPreBindingListener(NameContextPreBindingListener pListener)
    {
        getPreBindingListeners().addElement(pListener);        
    }

    //-------------------------------------
    /**
     * Unregisters a listener.  There is no requirement for the listener
     * previously have been registered.
     */
    public void 
        removeNameContextPreBindingListener(NameContextPreBindingListener pListener)
    {
	    // Same guard as the binding case: removing never creates the pre-binding vector.
	    if (hasPreBindingListeners())
            getPreBindingListeners().removeElement(pListener);
    }

    // ===========================================================================
	// NameContext interface

    /** 
     * Retrieves the object associated with the given name, or null if
     * not bound.
     */
    public Object getElement(String pName) {
        return mNameContext.getElement(pName);
    }

    //---------------------------------------------------------------------------
    /** Binds the given name and object */
    public void putElement(String pName, Object pElement) {
        mNameContext.putElement(pName, pElement);
    }      

    //---------------------------------------------------------------------------
    /** Unbinds the given name */
    public void removeElement(String pName) {
        mNameContext.removeElement(pName);
    }

    //---------------------------------------------------------------------------
    /** Returns whether object is bound to given String */
    public boolean isElementBound(String pName) {
        return mNameContext.isElementBound(pName);
    }

    //---------------------------------------------------------------------------
    /** Lists all the names bound */
    public Enumeration listElementNames() {
        return mNameContext.listElementNames();
    }

    //---------------------------------------------------------------------------
    /** Returns an enumeration of all bound objects */
    public Enumeration listElements() {
        return mNameContext.listElements();
    }

    // ===========================================================================

    /**
     * Returns the name context that this component has bound, or null if there is no such
     * context.
     */
    public NameContext getNameContext() {
        // Returns the wrapped context's own enclosing context, not the wrapped context itself.
        return mNameContext.getNameContext();
    }

    public String getName() {
        return mNameContext.getName();
    }

    
    // ===========================================================================

    // The notifier itself ignores its own bind and unbind notifications.
    public void nameContextElementBound(NameContextBindingEvent pEvent){
    }

   public void nameContextElementUnbound(NameContextBindingEvent pEvent){
   }

    // ===========================================================================
    Vector getBindingListeners() {
        // Creating the vector under the lock keeps two threads adding first listeners from each
        // making a vector and losing one registration.
        synchronized(this){
            if (mBindingListeners == null) {
	           mBindingListeners = new Vector();
            }
        }
	    return mBindingListeners;
    }

    // ===========================================================================
    synchronized boolean hasBindingListeners(){
        // The null test comes first so that asking whether listeners exist never creates the
        // vector.
        return (mBindingListeners != null &&
            getBindingListeners().size() > 0);
	}

    // ===========================================================================
    Vector getPreBindingListeners() {
        synchronized(this){
            if (mPreBindingListeners == null) {
	           mPreBindingListeners = new Vector();
            }
        }
	    return mPreBindingListeners;
    }

    // ===========================================================================
    synchronized boolean hasPreBindingListeners(){
        return (mPreBindingListeners != null &&
            getPreBindingListeners().size() > 0);
	}

    // ===========================================================================
    /**
     * Notifies that an object has been bound.
     * @param pName The name the object was bound under.
     * @param pNamedObject The bound object.
     */
    public void notifyAddedObject(String pName, Object pNamedObject) {
        // if the element is bindable or hasBindingListeners send the event.
        if ((pNamedObject instanceof NameContextBindingListener) ||
            (hasBindingListeners())) {
           // The bound object is told first, even with no listeners registered, and then the
           // registered listeners are told. An object that is also registered is called twice. A
           // null object fails instanceof, so it reaches only registered listeners.
           NameContextBindingEvent ev =
               new NameContextBindingEvent(pName, pNamedObject, this);

           if (pNamedObject instanceof NameContextBindingListener)
                ((NameContextBindingListener)pNamedObject).nameContextElementBound(ev);

           // send the event to all the listeners
           sendBoundEvent(ev);
        }
    } // notifyAddedObject


    // ===========================================================================
    /**
     *  Notifies that the given object has been unbound.
     */
    public void notifyRemovedObject(String pName, Object pNamedObject) {
        // By default, listeners are called while this notifier's lock is held.
        notifyRemovedObject(pName, pNamedObject, true);
    }


    /**
     * Notifies that the given object has been unbound; pSynchronized tells
     * whether the listeners are notified while holding this notifier's lock.
     */
    public void notifyRemovedObject(String pName, Object pNamedObject,
                                    boolean pSynchronized) {    
        // A null object sends no unbound event at all, even to registered listeners, unlike
        // notifyAddedObject.
        if (pNamedObject == null)
            return;
        

        // we only do an notification event if the object is bindable or
        // there is an event listener
        if ((pNamedObject instanceof NameContextBindingListener) ||
            (hasBindingListeners())) {

           NameContextBindingEvent ev = new NameContextBindingEvent(pName, pNamedObject, this);

           if (pNamedObject instanceof NameContextBindingListener)
                ((NameContextBindingListener)pNamedObject).nameContextElementUnbound(ev);

           // send the event to the listeners
           sendUnboundEvent(ev, pSynchronized);

        }
    }

    // ===========================================================================
    
    
    public void preNotifyRemovedObject(String pName, Object pNamedObject) {
        // As with unbinding, a null object raises no pre-unbound event.
        if (pNamedObject == null)
            return;
        
        if ((pNamedObject instanceof NameContextPreBindingListener) ||
            (hasPreBindingListeners())) {

            NameContextBindingEvent ev = new NameContextBindingEvent(pName, pNamedObject, this);

            if (pNamedObject instanceof NameContextPreBindingListener)
                ((NameContextPreBindingListener)pNamedObject).nameContextElementPreUnbound(ev);

            // send the event to all the listeners
            sendPreUnboundEvent(ev);
        }
    } // preNotifyRemovedObject


    // ===========================================================================

    public void preNotifyAddedObject(String pName, Object pNamedObject) {
        // A null object raises no pre-bound event, even when pre-binding listeners are registered.
        if (pNamedObject == null)
            return;

        // if the element is bindable or hasBindingListeners send the event.
        if ((pNamedObject instanceof NameContextPreBindingListener) ||
            (hasPreBindingListeners())) {
           NameContextBindingEvent ev =
               new NameContextBindingEvent(pName, pNamedObject, this);

           if (pNamedObject instanceof NameContextPreBindingListener)
                ((NameContextPreBindingListener)pNamedObject).nameContextElementPreBound(ev);

           // send the event to all the listeners
           sendPreBoundEvent(ev);
        }
    } // preNotifyAddedObject



    // ===========================================================================

    /**
     * Sends the Bound event.
     *
     */
    synchronized void sendBoundEvent(NameContextBindingEvent pEvent)  {
        // The lock is held while the listener callbacks run, so add and remove calls from other
        // threads wait until the loop ends.
        if (!hasBindingListeners())
            return;

        Vector v = getBindingListeners();
        // The size is read once, so listeners added during the loop are not called in this pass.
        int len = v.size();
        for (int i = 0; i < len; i++) {
            NameContextBindingListener nc =
                (NameContextBindingListener)v.elementAt(i);

            nc.nameContextElementBound(pEvent);
        }
    } // sendBoundEvent

    // ===========================================================================
    /**
     * Does nothing; unbound events are sent by
     * sendUnboundEvent(NameContextBindingEvent, boolean).
     *
     */
    void sendUnboundEvent(NameContextBindingEvent pEvent)  {
    } // sendUnboundEvent

    // ===========================================================================
    /**
     * Sends the Unbound event.
     *
     */
    void sendUnboundEvent(NameContextBindingEvent pEvent, boolean pSynchronized)  {
        // When false, the loop runs without this notifier's lock, so other threads can add or
        // remove listeners while it runs.
        if (pSynchronized) {
            synchronized(this) {
                handleNotifyUnbound(pEvent);
            }
        } else {
            handleNotifyUnbound(pEvent);
        }
     } // sendUnboundEvent

    // ===========================================================================
    /**
     * Sends the Unbound event.
     *
     */
    private void handleNotifyUnbound(NameContextBindingEvent pEvent)  {

      if (!hasBindingListeners())
          return;

      Vector v = getBindingListeners();
      int len = v.size();
        for (int i = 0; i < len; i++) {
        NameContextBindingListener nc =
            (NameContextBindingListener)v.elementAt(i);

            nc.nameContextElementUnbound(pEvent);
        }
    }

    // ===========================================================================
    /**
     * Sends the PreBound event.
     *
     */
    synchronized void sendPreBoundEvent(NameContextBindingEvent pEvent)  {
        // Holds the lock through all callbacks, like sendBoundEvent.
        if (!hasPreBindingListeners())
            return;

        Vector v = getPreBindingListeners();
        int len = v.size();

        for (int i = 0; i < len; i++) {
          NameContextPreBindingListener nc =
              (NameContextPreBindingListener)v.elementAt(i);

          nc.nameContextElementPreBound(pEvent);
        }

    } // sendPreBoundEvent

    // ===========================================================================
    /**
     * Sends the PreUnbound event.
     *
     */
    synchronized void sendPreUnboundEvent(NameContextBindingEvent pEvent)  {
        // Holds the lock through all callbacks, and the size is read once before the loop.
        if (!hasPreBindingListeners())
            return;

        Vector v = getPreBindingListeners();
        int len = v.size();
        for (int i = 0; i < len; i++) {
            NameContextPreBindingListener nc =
                (NameContextPreBindingListener)v.elementAt(i);

            nc.nameContextElementPreUnbound(pEvent);

        }
  } // sendPreUnboundEvent


}
