package atg.repository.nucleus;

import atg.core.util.EmptyEnumeration;
import atg.naming.NameContext;
import atg.naming.NameContextBindingEvent;
import atg.naming.NameContextBindingListener;
import atg.nucleus.GenericService;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This is a convenience class that implements the NameContext interface in a
 * general way.  This allows us to keep a lookup context that contains other
 * related name contexts. 
 *
 */

public class RegistryService
  extends GenericService
  implements NameContext
{

  //-------------------------------------
  /**
   *  The class version string
   */

  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/nucleus/RegistryService.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   *  Hashtable of the elements in this context
   */

  Dictionary mElements = null;

  //-----------------------------------
  /**
   * Get the element dictionary (lazily).
   */

  protected Dictionary getElements () {
    // Lazy creation happens under this object's lock so that concurrent first calls cannot create
    // two tables.
    synchronized (this) {
      if (mElements == null) {
        mElements = new Hashtable();
      }
    }
    return mElements;
  }
  
  //-------------------------------------
  /**
   *  Looks up the element with the provided name.
   *  @param pName  The name of the element to look up
   *  @return the element corresponding to the provided name, or null if one
   *          is not found
   */

  public synchronized Object getElement ( String pName ) {
    // A null name returns null here; Hashtable would throw NullPointerException on a null key.
    if (getElements() == null || pName == null) {
      return null;
    }
    return getElements().get(pName);
  }

  //-------------------------------------
  /**
   *  Binds the provided element under the given name.
   *  @param pName  The name of the element to set
   *  @param pElement  The element to place in the context
   */

  public synchronized void putElement ( String pName, Object pElement ) {
    if (pName == null) {
      return;
    }
    // The old binding is removed first so that its listener is told it was unbound before the new
    // element is told it was bound. Rebinding the same object therefore gives it an unbound event
    // and then a bound event.
    removeElement(pName);
    // Hashtable rejects null values, so a null pElement throws NullPointerException after any old
    // element has already been removed and notified.
    getElements().put (pName, pElement);
    if (pElement instanceof NameContextBindingListener) {
      // Listeners are called while this registry's lock is held, with the registry as the event
      // source.
      NameContextBindingEvent ev = new NameContextBindingEvent(pName, pElement, this);
      if (pElement instanceof NameContextBindingListener) {
        ((NameContextBindingListener)pElement).nameContextElementBound(ev);
      }
    }
  }

  //-------------------------------------
  /**
   *  Removes an element from the context.
   *  @param pName  The name of the element to remove
   */

  public synchronized void removeElement (String pName) {
    if (pName == null) {
      return;
    }
    Object val = null;
    // This avoids creating the table just to remove from it.
    if (mElements != null) {
      val = getElements().remove(pName);
    }
    if (val instanceof NameContextBindingListener) {
      NameContextBindingEvent ev = new NameContextBindingEvent(pName, val, this);
      if (val instanceof NameContextBindingListener) {
        ((NameContextBindingListener)val).nameContextElementUnbound(ev);
      }
    }
  }

  //-------------------------------------
  /**
   *  Returns true if there is an element with the provided name in the
   *  context.
   *  @param pName  The name of the element to test
   *  @return true if an element with pName exists
   */
  public boolean isElementBound ( String pName ) {
    // This is not synchronized on the registry and relies on Hashtable's own locking for each get.
    return getElements() != null &&
      pName != null && 
      getElements().get(pName) != null;
  }

  //-------------------------------------
  /**
   *  Returns an enumeration of element names.
   *  @return an enumeration of the names of the elements in the context
   */
  public Enumeration listElementNames () {
    if (getElements() == null)
      return EmptyEnumeration.getOneof();
    // The enumeration reads the live table without the registry lock, so it can reflect binds made
    // during iteration.
    return getElements().keys();
  }

  //-------------------------------------
  /**
   *  Returns an enumeration of elements in the context.
   *  @return an enumeration of the elements in the context
   */
  public Enumeration listElements () {
    if (getElements() == null)
      return EmptyEnumeration.getOneof();
    return getElements().elements();
  }
}
