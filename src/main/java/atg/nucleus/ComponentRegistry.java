package atg.nucleus;

import atg.core.util.IntHashtable;
import atg.naming.NameContext;
import atg.naming.NameContextBindingEvent;
import atg.naming.NameContextBindingEventSource;
import atg.naming.NameContextBindingListener;
import atg.naming.NameUnresolver;
import atg.servlet.sessiontracking.DynamoSessionManager;

import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each dynamo component (referenced by a distinct Java Object pointer) has an entry
 * in this registry, which stores its absolute component name.
 *
 */
public class ComponentRegistry
  implements NameUnresolver, NameContextBindingListener
{
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ComponentRegistry.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  // MEMBERS
  //---------------------------------------------------------------------------

  /**
   * Stores the path (a String) at which each component (via System.identityHashCode)
   * is registered.  I.e., this is like a Hashtable, except we use the os IdentityHash
   * to be sure we get the notion of registering the exact component.
   */
  IntHashtable mPathsByIdentity = new IntHashtable();

  /**
   * List of listeners to be notified when activating and deactivating components
   */
  volatile List<ComponentListener> mComponentListeners = null;

  /**
   * All three default to false. With the single-argument constructor, children of request, session
   * and window scope managers are not registered.
   */
  boolean mRegisterRequestComponents = false;
  boolean mRegisterWindowComponents = false;
  boolean mRegisterSessionComponents = false;

  //---------------------------------------------------------------------------
  // CONSTRUCTORS
  //---------------------------------------------------------------------------

 /**
   * Creates the component registry and registers the supplied Nucleus as the
   * root name context.
   */
  public ComponentRegistry(Nucleus pNucleus) {
    // No listeners exist yet, so the initial walk of the Nucleus tree fires no ACTIVATED events.
    register(pNucleus, "/");
  }

  /**
   * Registers children of session and request managers based on the passed in parameters.
   */
  public ComponentRegistry(Nucleus pNucleus, boolean pRegisterSessionComponents,
                           boolean pRegisterRequestComponents) {
    this(pNucleus, pRegisterSessionComponents, pRegisterRequestComponents, false);
  }


  /**
   * Registers children of session and request managers based on the passed in parameters.
   */
  public ComponentRegistry(Nucleus pNucleus, boolean pRegisterSessionComponents,
                           boolean pRegisterRequestComponents, boolean pRegisterWindowComponents) {
    // The flags are assigned before register runs, so the initial walk from the Nucleus sees
    // the passed in values.
    mRegisterSessionComponents = pRegisterSessionComponents;
    mRegisterRequestComponents = pRegisterRequestComponents;
    mRegisterWindowComponents = pRegisterWindowComponents;
    register(pNucleus, "/");
  }

  //---------------------------------------------------------------------------
  // PROPERTY ACCESSORS
  //---------------------------------------------------------------------------
 
  /**
   * When false, children of sessions are not registered
   */
  public boolean getRegisterSessionComponents() {
    return mRegisterSessionComponents;
  }

  /**
   * Setting this to false will remove the ComponentRegistry bloat caused by
   * session beans
   */
  public void setRegisterSessionComponents(boolean pRegisterSessionComponents) {
    mRegisterSessionComponents = pRegisterSessionComponents;
  }

  /**
   * When false, children of requests are not registered
   */
  public boolean getRegisterRequestComponents() {
    return mRegisterRequestComponents;
  }

  /**
   * Setting this to false will remove the ComponentRegistry bloat caused by
   * requests
   */
  public void setRegisterRequestComponents(boolean pRegisterRequestComponents) {
    mRegisterRequestComponents = pRegisterRequestComponents;
  }

  /**
   * When false, children of windows are not registered
   */
  public boolean getRegisterWindowComponents() {
    return mRegisterWindowComponents;
  }

  /**
   * Setting this to false will remove the ComponentRegistry bloat cause by
   * windows
   */
  public void setRegisterWindowComponents(boolean pRegisterWindowComponents) {
    mRegisterWindowComponents = pRegisterWindowComponents;
  }

  //---------------------------------------------------------------------------
  // METHODS
  //---------------------------------------------------------------------------
  /**
   * Registers the new component, and the children of a name context.
   * @param pComponent The component to register.
   * @param pPath The absolute name of the new component.
   */
  public void register(Object pComponent, String pPath) {
    // Leading slashes collapse to one. Children get parent + "/" + name, so under the root "/" a
    // child path is "//name", which becomes "/name".
    for (; pPath.startsWith("//"); pPath = pPath.substring(1)) {
    }
 
    // The key is the identity hash, not equals/hashCode, so separate objects that compare equal
    // get separate entries.
    int identityKey = System.identityHashCode(pComponent);

    // See if we already have this component
    if (mPathsByIdentity.containsKey(identityKey)) {
      // An object that is already registered keeps its first path and fires no second event. The
      // return also ends recursion if a child leads back to an ancestor.
      return;  // because we've already done this call
    }

    // Start listening for the binding and unbinding of children
    if (pComponent instanceof NameContextBindingEventSource) {
      // Scope managers whose children are excluded are neither listened to nor walked.
      if (okToRegisterChildren(pComponent)) {
        ((NameContextBindingEventSource)pComponent).addNameContextBindingListener(this);
      }
    }

    // Register the component itself.
    mPathsByIdentity.put(identityKey, pPath);

    // Let listeners know
    if (mComponentListeners != null) {
      // The path is stored before the event fires, so listeners can already unresolve the
      // component.
      fireComponentActivated(new ComponentEvent(this, pComponent, ComponentEvent.ACTIVATED, pPath));
    }

    // If this is a name context, rerun register for all of its children
    if (pComponent instanceof NameContext) {
      // The parent is registered before its children, so ACTIVATED events go top-down.
      if (okToRegisterChildren(pComponent)) {
        NameContext context = (NameContext)pComponent;
        Enumeration e = context.listElementNames();
        while (e.hasMoreElements()) {
          String name = (String)e.nextElement();
          register(context.getElement(name), pPath + "/" + name);
        }
      }
    }
  }

  /**
   * Returns ! (pComponent instanceof RequestScopeManager && !mRegisterRequestComponents
           || pComponent instanceof DynamoSessionManager && !mRegisterSessionComponents
           || pComponent instanceof WindowScopeManager && !mRegisterWindowComponents);
   */
  public boolean okToRegisterChildren(Object pComponent) {
    // The order only matters for an object implementing more than one of these types: request
    // wins, then session, then window.
    if (pComponent instanceof RequestScopeManager)
      return mRegisterRequestComponents;
    else if (pComponent instanceof DynamoSessionManager)
      return mRegisterSessionComponents;
    else if (pComponent instanceof WindowScopeManager)
      return mRegisterWindowComponents;
    return true;
  }

  /**
   * Unregisters the component and the children of a name context.
   * @param pComponent The component to remove.
   * @param pPath The absolute name of the component to remove.
   */
  public void unregister(Object pComponent, String pPath) {
    // Paths are trimmed the same way as in register, so the comparison below matches.
    for (; pPath.startsWith("//"); pPath = pPath.substring(1)) {
    }

    int identityKey = System.identityHashCode(pComponent);
    String registeredPath = (String) mPathsByIdentity.get(identityKey);

    // Make sure this component is still one we think we know about (our
    // indentity hash may be part of this component being removed)
    if ((registeredPath == null) || !(registeredPath.equals(pPath))) {
      // A differing path means the object is registered under another name, for example bound
      // twice, so that entry is kept.
      return;
    }

    // If this is a name context, unregister all of its children
    if (pComponent instanceof NameContext) {
      // Children go before the parent, so DEACTIVATED events run bottom-up. Children that were
      // never registered return early at the check above.
      NameContext context = (NameContext)pComponent;
      Enumeration e = context.listElementNames();
      while (e.hasMoreElements()) {
        String name = (String)e.nextElement();
        unregister(context.getElement(name), pPath + "/" + name);
      }
    }

    // Don't listen for children any more!  We're removing this component!
    if (pComponent instanceof NameContextBindingEventSource) {
      ((NameContextBindingEventSource)pComponent).removeNameContextBindingListener(this);
    }

    // Unregister this component.
    mPathsByIdentity.remove(identityKey);

    // Let listeners know
    if (mComponentListeners != null) { // Let listeners know
      fireComponentDeactivated(new ComponentEvent(this, pComponent, ComponentEvent.DEACTIVATED, pPath));
    }
  }

  /**
   * Returns the component path associated with pComponent as registered
   * in this registry. If this component isn't registered in this registry, it
   * returns null.
   * @param pComponent The component to look up a path for.
   */
  public String unresolveName(Object pComponent) {
    // A GenericService answers from its own absolute name, even if it is not registered here.
    if (pComponent instanceof GenericService) {
      return ((GenericService) pComponent).getAbsoluteName();
    } else {
      // This is null for objects this registry never registered.
      return (String) mPathsByIdentity.get(System.identityHashCode(pComponent));
    }
  }

  //---------------------------------------------------
  // NameContextBindingListener Methods
  //---------------------------------------------------

  public void nameContextElementBound(NameContextBindingEvent pEvent) {
    // Bindings in a context this registry does not know are ignored.
    String contextPath = unresolveName(pEvent.getNameContext());
    if (contextPath != null) {
      register(pEvent.getElement(), contextPath + "/" + pEvent.getName());
    }
  }

  public void nameContextElementUnbound(NameContextBindingEvent pEvent) {
    // Unbindings in a context this registry does not know are ignored.
    String contextPath = unresolveName(pEvent.getNameContext());
    if(contextPath != null) {
      unregister(pEvent.getElement(), contextPath + "/" + pEvent.getName());
    }
  }



  //---------------------------------------------------
  // ComponentListener Methods
  //---------------------------------------------------

  /**
   * Add a component listener
   */
  public synchronized void addComponentListener(ComponentListener l) {
    // The list is created on the first listener. CopyOnWriteArrayList lets the fire methods
    // iterate while listeners are added or removed.
    if (mComponentListeners == null) {
      mComponentListeners = new CopyOnWriteArrayList<ComponentListener>();
    }
    // A listener added twice is kept once and notified once.
    if (!mComponentListeners.contains(l)) {
      mComponentListeners.add(l);
    }
  }

  /**
   * Remove a component listener
   */
  public void removeComponentListener (ComponentListener l) {
    if (mComponentListeners != null) {
      // The list stays allocated even when empty, so register and unregister keep building events
      // after that.
      mComponentListeners.remove(l);
    }
  }

  /**
   * Sends an ACTIVATED event to any  listeners for this component
   */
  void fireComponentActivated(ComponentEvent evt) {
    if (mComponentListeners != null) {
     // Iteration runs over a snapshot. An exception thrown by one listener propagates, and the
     // remaining listeners are not called.
     for (ComponentListener cl : mComponentListeners) {
       cl.componentActivated(evt);
     }
    }
  }

  /**
   * Sends a DEACTIVATED event to any listeners for this component
   */
  void fireComponentDeactivated(ComponentEvent evt) {
    if (mComponentListeners != null) {
      for (ComponentListener cl : mComponentListeners) {
        cl.componentDeactivated(evt);
      }
    }
  }
}
