package atg.nucleus;

import atg.nucleus.naming.ComponentName;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Allows threads to synchronize on access to a Nucleus element
 * by getting an object reference associated with the element's
 * name and synchronizing on that object.
 */

public class ElementLockController {
  
  //-------------------------------------
  /** Class version string **/
  
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ElementLockController.java#2 $$Change: 651448 $";
  
  
  
  //-------------------------------------
  //
  // Properties
  //
  //-------------------------------------

  // lock table
  private ConcurrentHashMap<String,ConfigurationLock> mLockTable = new ConcurrentHashMap<String,ConfigurationLock>();

  //-------------------------------------
  //
  // Services
  //
  //-------------------------------------

  /**
   * Gets a configuration lock for a Nucleus element.
   *
   * @param pName the element name to lock
   * @return the lock object associated with the given element name; a new
   * lock object will be created if it has not already been done.  A null
   * pName is also allowed, but will return a null lock object, meaning
   * the caller does not need to hold any lock.
   */
  
  public ConfigurationLock getElementLock(ComponentName pName) {
    // A null name needs no lock, so callers must handle a null result.
    if (pName == null) return null;
    return getElementLock(pName.getName());
  }
  
  /**
   * Gets a configuration lock for a Nucleus element.
   *
   * @param pName the element name to lock
   * @return the lock object associated with the given element name; a new
   * lock object will be created if it has not already been done.  A null
   * pName is also allowed, but will return a null lock object, meaning 
   * the caller does not need to hold any lock.
   */

  public ConfigurationLock getElementLock(String pName) {

    if (pName == null) return null;
    
    // Fast path: an existing lock is returned without writing to the table.
    ConfigurationLock lock = mLockTable.get(pName);
    // Common case: the lock already exists, so return it.
    if (lock != null)
      return lock;
    
    // Otherwise, we do a write to the locks hashtable, but need
    // to check to see if someone else already did this while
    // we weren't looking, but if not, we write a new lock.
    lock = mLockTable.get(pName);
    // If this is still null, then create a new lock and put it in the table.
    if (lock == null) {
      lock = new ConfigurationLock();
      // putIfAbsent makes racing threads agree on one lock object. A thread that loses the race
      // drops its new lock and uses the one already stored.
      ConfigurationLock lockOld = mLockTable.putIfAbsent(pName, lock);
      if(lockOld != null){
          lock = lockOld;
      }
    }
    
    return lock;
  }
  
  /**
   * Clears a configuration lock for element pName.  If a lock object
   * does not exist for pName, then no action is taken.
   *
   * @param pName the element name to have its lock cleared.
   */
  
  public void clearElementLock(ComponentName pName) {
    if (pName == null) return;
    clearElementLock(pName.getName());
  }

  /**
   * Clears a configuration lock for element pName.  If a lock object
   * does not exist for pName, then no action is taken.
   *
   * @param pName the element name to have its lock cleared.
   */

  public void clearElementLock(String pName) {
    if (pName == null) return;
    // After removal the next request creates a new lock object. A thread still synchronized on the
    // old one then no longer excludes callers using the new one, so clear a lock only when nothing
    // depends on it.
    mLockTable.remove(pName);
  }
}
