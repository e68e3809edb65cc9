/*
 * Keys elements by ComponentName instead of by raw string. The string-based methods convert the
 * name with ComponentName.getComponentName and then delegate to the ComponentName overloads, while
 * binding events still carry the plain name string from getName(). listElementNames wraps the
 * table keys in a NameEnumeration.
 */
package atg.nucleus;

import atg.core.util.EmptyEnumeration;
import atg.nucleus.naming.ComponentName;
import atg.nucleus.naming.ComponentNameContext;
import atg.nucleus.naming.NameEnumeration;

import java.util.Enumeration;

public class GenericContext2 extends GenericContext implements ComponentNameContext
{

  public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/GenericContext2.java#2 $$Change: 651448 $";


  public synchronized Object getElement(String pName)
  {
    // Both overloads look up by ComponentName, so string callers reach the same entries.
    return getElement (ComponentName.getComponentName(pName));
  }

  public void putElement(String pName, Object pElement)
  {
    putElement (ComponentName.getComponentName(pName), pElement);
  }


  public void removeElement(String pName)
  {
    removeElement (ComponentName.getComponentName(pName));
  }


  public boolean isElementBound(String pName)
  {
    return isElementBound (ComponentName.getComponentName(pName));
  }


  public Enumeration listElementNames()
  {
    if(mElements == null){
      return EmptyEnumeration.getOneof();
    }
    // The keys are ComponentName objects, so they are wrapped in a NameEnumeration.
    return new NameEnumeration (getElements().keys());
  }

  public Object getElement(ComponentName pName)
  {
    if(mElements == null){
      return null;
    }
    return getElements().get(pName);
  }

  public void putElement(ComponentName pName, Object pElement)
  {
    // The value read before the lock goes to the pre-unbind event; the one returned by put is what
    // the post-unbind event reports.
    Object val = getElements().get(pName);
    preNotifyRemovedObject (pName.getName(), val);
    preNotifyAddedObject (pName.getName(), pElement);

    synchronized (this)
    {
      val = getElements().put(pName, pElement);
    }

    notifyRemovedObject(pName.getName(), val);
    notifyAddedObject(pName.getName(), pElement);
  }


  /**
   * Unbound events go through notifyRemovedObject, so removing an unbound name sends none.
   */
  public void removeElement(ComponentName pName)
  {
    // A ComponentName that is not bound gives null here, so neither pre- nor post-unbind events
    // are sent.
    Object val = getElements().get(pName);

    preNotifyRemovedObject(pName.getName(), val);

    synchronized (this)
    {
       if (mElements != null)
         val = getElements().remove(pName);
    }

    notifyRemovedObject(pName.getName(), val );
  }


  public boolean isElementBound(ComponentName pName)
  {
    return mElements != null && getElements().get(pName) != null;
  }

}
