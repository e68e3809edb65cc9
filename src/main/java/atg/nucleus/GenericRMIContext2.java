package atg.nucleus;

import atg.core.util.EmptyEnumeration;
import atg.nucleus.naming.ComponentName;
import atg.nucleus.naming.ComponentNameContext;
import atg.nucleus.naming.NameEnumeration;

import java.util.Enumeration;

/**
 *
 * A GenericContext whose elements are keyed by ComponentName.
 *
 * It replaces the String based naming methods with ComponentName based ones
 *
 */
public class GenericRMIContext2
  extends GenericContext
  implements ConfigurationLockRegistry,
  ComponentNameContext
{
  //---------------------------------------
  /**
   * Class version string.
   */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/GenericRMIContext2.java#2 $$Change: 651448 $";
  
  
  //-------------------------------------
  // methods that override GenericContext's name context methods
  
  /**
   * get an element by name from the name context
   * @return the element or null if not found
   */
  
  public synchronized Object getElement (String pName)
  {
    // Elements are keyed by ComponentName, so String lookups must convert first or they would
    // never match.
    return getElement(ComponentName.getComponentName(pName));
  }
  
  //-------------------------------------
  /**
   * Store an element in the naming context
   * @param pName the name of the element in this context
   * @param pElement the element to store
   */
  
  public void putElement (String pName,
                          Object pElement)
  {
    // Converted so that String and ComponentName callers share one key space.
    putElement(ComponentName.getComponentName(pName), pElement);
  }
  /**
   * Remove the element in this name context with the given name.
   * @param pName name of element to remove
   */
  
  public void removeElement (String pName)
  {
    removeElement(ComponentName.getComponentName(pName));
  }
  
  /**
   * check to see whether the named element is bound in this name context.
   */
  
  public boolean isElementBound (String pName)
  {
    return isElementBound(ComponentName.getComponentName(pName));
  }


  //-------------------------------------
  /**
   * List elements in this name context
   * @return an Enumeration of Strings for each name present.
   */

  public Enumeration listElementNames()
  {
    if (mElements == null)
      return EmptyEnumeration.getOneof ();
    // The keys are ComponentName objects, so they are wrapped in a NameEnumeration instead of
    // being returned directly.
    return new NameEnumeration(getElements().keys());
  }
  
  
  //-------------------------------------
  //
  // methods from ComponentNameContext
  //
  //-------------------------------------
  
  /**
   * @return the element stored in this context with the given name
   */
  
  public Object getElement(ComponentName pName)
  {
    if (mElements == null) return null;
    return getElements().get(pName);
  }
  
  //-------------------------------------
  /**
   * Store an element in the naming context
   * @param pName the name of the element in this context
   * @param pElement the element to store
   */
  
  public void putElement(ComponentName pName,
                         Object pElement)
  {
    // Same event order as the String form: pre-events, update under the lock, then post events.
    // Events carry the plain String name.
    Object val = getElements().get(pName);
    preNotifyRemovedObject(pName.getName(),val);
    preNotifyAddedObject(pName.getName(),pElement);

    synchronized(this){
      // put replaces any previous value and returns it, which is reported as removed.
      val = getElements().put(pName, pElement);
    }
    notifyRemovedObject(pName.getName(),val);
    notifyAddedObject(pName.getName(),pElement);
  }
  
  /**
   * Remove the element in this name context with the given name.
   * @param pName name of element to remove
   */
  
  public void removeElement(ComponentName pName)
  {
    // The value is read before the lock so pre-unbound listeners see it. pName must not be null,
    // since getName is called on it.
    Object val = getElements().get(pName);
    preNotifyRemovedObject(pName.getName(),val);

    synchronized(this){
      if (mElements != null) {
          // The removed value read under the lock is what the unbound event reports.
          val = getElements().remove(pName);
      }
    }
    notifyRemovedObject(pName.getName(),val);
  }
  
  /**
   * check to see whether the named element is bound in this name context.
   */
  
  public boolean isElementBound (ComponentName pName)
  {
    // A non-null lookup is taken to mean the name is bound.
    return ((mElements != null) && (getElements().get(pName) != null));
  }

}
// end of GenericRMIContext2.java
