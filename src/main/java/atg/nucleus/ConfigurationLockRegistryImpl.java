/*
 * Hands out a single configuration lock shared by every caller and per-component element locks
 * from an element lock controller, and keeps a lazily created concurrent map of pending elements
 * keyed by component name. The get and clear methods for element locks must build the same key so
 * that a clear releases the lock that was handed out.
 */
package atg.nucleus;

import atg.nucleus.naming.ComponentName;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigurationLockRegistryImpl
  implements ConfigurationLockRegistry
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ConfigurationLockRegistryImpl.java#2 $$Change: 651448 $";

  ConfigurationLock mConfigurationLock = new ConfigurationLock();
  private ElementLockController mElementLockController =
    new ElementLockController();

  public ConfigurationLockRegistryImpl()
  {
  }

  public ConfigurationLock getConfigurationLock()
  {
    return mConfigurationLock;
  }

  public ConfigurationLock getElementLock(ComponentName pName)
  {
    // The key is the component name with this registry's identity hash appended, e.g. name "/a/B"
    // and hash 1234 give "/a/B1234"; a null name passes null to the controller.
    return mElementLockController.
      getElementLock(pName != null ?
		     pName.getName() +
		     System.identityHashCode(this) :
		     null);
  }

  public void clearElementLock(ComponentName pName)
  {
    // Builds the key exactly as getElementLock does, so the cleared entry is the one that was
    // handed out for this name.
    mElementLockController.
      clearElementLock(pName != null ?
		       pName.getName() +
		       System.identityHashCode(this) :
		       null);
  }

  volatile ConcurrentHashMap mPendingElements;

  Map getPendingElements()
  {
    // Locking on this means that when several threads find the field null together, only one map
    // is created and all of them get it.
    synchronized (this) {
      if (mPendingElements == null)
	mPendingElements = new ConcurrentHashMap();
    }
    return mPendingElements;
  }

  public Object getPendingElement(ComponentName pName)
  {
    // Reading the volatile field first lets lookups return null without locking or creating a map
    // when nothing has ever been put.
    if (mPendingElements == null)
      return null;
    return getPendingElements().get(pName);
  }

  public void putPendingElement(ComponentName pName, Object pElement)
  {
    getPendingElements().put(pName, pElement);
  }

  public void removePendingElement(ComponentName pName)
  {
    getPendingElements().remove(pName);
  }
}
