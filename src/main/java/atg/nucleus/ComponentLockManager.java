package atg.nucleus;

import atg.core.exception.TimeoutException;

import java.io.Serializable;

/**
 * Provides methods for acquiring and releasing locks, which are associated with component names.
 */
public interface ComponentLockManager {
  //-------------------------------------
  /** Class version string          */
  public final static String CLASS_VERSION =
     "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ComponentLockManager.java#2 $$Change: 651448 $";

  /**
   * Acquires a write lock for the given component name
   *
   * @param lockKey
   * @param pOwner
   * @return true if write lock acquired correctly or is already held by this object, otherwise false.
   * @exception ComponentDeadlockException
   * @see #releaseComponentWriteLock
   */
  boolean acquireComponentWriteLock( Serializable lockKey,Object pOwner )
      throws ComponentDeadlockException;

  /**
   * Acquires a write lock for the given component name
   *
   * @param lockKey
   * @param pOwner
   * @param pTimeout - if greater than zero specifies how many milliseconds to wait to acquire the lock.  If less than 0
   *  will always return immediately, and if equal to 0 will block for an unlimited amount of time.
   * @return true if write lock acquired correctly or is already held by this object, otherwise false.
   * @exception ComponentDeadlockException
   * @exception TimeoutException 
   * @see #releaseComponentWriteLock
   */
  boolean acquireComponentWriteLock( Serializable lockKey,Object pOwner, long pTimeout )
      throws ComponentDeadlockException, TimeoutException;

  /**
   * Releases a write lock associated with a given key
   *
   * @param lockKey
   * @param pOwner
   * @exception ServiceException
   * @see #acquireComponentWriteLock
   */
  void releaseComponentWriteLock( Serializable lockKey,Object pOwner )
      throws ServiceException;


  /**
   * Checks if a given write lock is held by a given object.
   * 
   * @param pLock - The name of the lock to check for
   * @param pOwner - The object to check
   * 
   * @return - True if the write lock is held else false
   */
  boolean hasWriteLock(String pLock, Object pOwner);
}
