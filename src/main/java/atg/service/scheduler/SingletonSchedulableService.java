package atg.service.scheduler;

import atg.service.lockmanager.ClientLockManager;
import atg.service.lockmanager.DeadlockException;
import atg.service.lockmanager.LockManagerException;
import atg.service.lockmanager.TimeExceededException;

//--------------------------------------------------------------------------------
/**
 * Methods to make sure only one of these services runs at one time across 
 * multiple dynamo instances.  
 * 
 * The performScheduledTask determines whether or not to run
 * based on whether the service can obtain a lock.
 * 
 * You must enable the lock server and ServerLockManager on at least one dynamo 
 * in your network (otherwise there's not really any point in inheriting from singleton
 *  schedulable service)
 * 
 * Alternatively, the ClientLockManager property useLockServer can be set to false
 * to allow the locking manager to default to local lock if the server is not available.
 *   
 *
 **/
public abstract class SingletonSchedulableService
  extends SchedulableService
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/scheduler/SingletonSchedulableService.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member variables
  //-------------------------------------
  ClientLockManager mClientLockManager;
  String mLockName;


  //-------------------------------------------------------------------------
  // Properties
  //-------------------------------------------------------------------------

  //-------------------------------------
  /** 
   * 
   * @beaninfo description: The ClientLockManager to use to lock objects
   **/
  public void setClientLockManager(ClientLockManager pClientLockManager)
  {
    mClientLockManager=pClientLockManager;
  }

  //-------------------------------------
  public ClientLockManager getClientLockManager()
  {
    return mClientLockManager;
  }


  //-------------------------------------
  /** 
   * We will try to use this lock name with this dynamo instance's lock manager
   * 
   * @beaninfo description: The name of the lock as it refers to the service
   **/
  public void setLockName(String pLockName)
  {
    mLockName=pLockName;
  }

  public String getLockName()
  {
    return mLockName;
  }
  //-------------------------------------

  long mLockTimeOut = 0;
  
  /**
   * @beaninfo description: the length of time to wait to try to obtain the lock.
   **/
  public void setLockTimeOut(long pLockTimeOut)
  {
    mLockTimeOut = pLockTimeOut;
  }

  public long getLockTimeOut()
  {
    return mLockTimeOut;
  }

  //-------------------------------------------------------------------------
  // SchedulerClient Methods
  //-------------------------------------------------------------------------

  //-------------------------------------
  /** 
   * Try to obtain the write lock by name.
   * 
   * @return true if the lock was obtained, or if the lock manager does not use
   *  the global lock server
   **/
  protected boolean acquireLock()
  {
    // A ClientLockManager must be configured. Nothing here checks for null.
    ClientLockManager clm =  getClientLockManager();
    boolean globalLock = false;
    boolean release = false;
    
    try {
      if (isLoggingDebug()) {
        logDebug("Requesting write lock named " + getLockName());
      }
      // Waits up to getLockTimeOut for the lock. The lock is requested on behalf of the current
      // thread.
      globalLock = clm.acquireWriteLock(getLockName(),
                                        Thread.currentThread(),
                                        getLockTimeOut());
      if (globalLock) {
        if (isLoggingDebug()){
          logDebug("Obtained global lock");
        }
        return true;
      }
      else { // we couldn't get the global lock
        // Without the lock server, a refused lock still counts as obtained, so the task runs with
        // only local exclusion.
        if (!clm.getUseLockServer()) {
          if (isLoggingDebug()) {
            logDebug("ClientLockManager not using global lock server -- accepting local lock instead.");
          }
          return true;
        }
        else {
          if (isLoggingDebug()) {
            logDebug("Could not obtain global lock.");
          }
          // A refused lock is released again before returning false. performScheduledTask only
          // calls releaseLock after a true result.
          release = true;
        }
      }
    }
    catch (DeadlockException de) {
      // A deadlock or timeout means false, so this cycle is skipped and no release is attempted.
      if (isLoggingError()) {
        logError("DeadlockException waiting for write lock", de);
      }
    }
    catch (TimeExceededException te) {
      if (isLoggingWarning()) {
        logWarning("Timed out waiting for write lock.");
      }
    }
    finally {
      try {
        if (release) {
          clm.releaseWriteLock(getLockName());
        }
      }
      catch (LockManagerException lme) {
        if (isLoggingError()) {
          logError(lme);
        }
      }
    }

    // False makes performScheduledTask skip the task until the next scheduled wakeup.
    return false;

  }//acquireLock

  //-------------------------------------
  protected void releaseLock()
  {
    // A failure to release is only logged. The caller's task has already finished by then.
    try {
      ClientLockManager clm =  getClientLockManager();
      clm.releaseWriteLock(getLockName());
    }
    catch (LockManagerException lme) {
      if (isLoggingError()) {
        logError(lme);
      }
    }
  }

  //-------------------------------------
  /** 
   * Try to lock the resource by name and either calls or does not call doScheduledTask
   * 
   * @see Schedulable
   **/
  public void performScheduledTask(Scheduler pScheduler,
                                   ScheduledJob pScheduledJob)
  {
    boolean gotLock = false;

    try {
      // gotLock becomes true only on success, including the local-lock case, so the finally
      // releases only what was granted.
      gotLock = acquireLock();

      // upon getting the lock, we perform the child classes' scheduled tasks
      if (gotLock) {
        if (isLoggingDebug()) {
          logDebug("performing scheduled task.");
        }
        // An exception from the subclass task still passes through the finally, so the lock is
        // released before it propagates.
        doScheduledTask(pScheduler, pScheduledJob);
      }
      else {
        if (isLoggingDebug()) {
          logDebug("sleeping until next scheduled wakeup.");
        }
      }
    }
    finally {
      if (gotLock) {
        releaseLock();
      }
    }

  }//performScheduledTask

  //-------------------------------------
  /** 
   * Performs the task; called by performScheduledTask only while the lock is held.
   **/
  public abstract void doScheduledTask(Scheduler pScheduler,
                                       ScheduledJob pScheduledJob);
  
}  // end of atg.service.scheduler.SingletonSchedulableService
