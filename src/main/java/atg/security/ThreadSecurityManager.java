package atg.security;

import java.util.Hashtable;

//--------------------------------------------------------------------------------
/**
 * This class is responsible for caching the "logged in" user on a per-thread
 * basis.
 *
 * @version  $Id: //product/DAS/version/10.0.3/Java/atg/security/ThreadSecurityManager.java#2 $$Change: 651448 $
 */

public class ThreadSecurityManager {
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/security/ThreadSecurityManager.java#2 $$Change: 651448 $";

  //----------------------------------------
  // members
  //----------------------------------------

  /** Users keyed by the thread they are bound to. */

  private static Hashtable mThreadUsers;


  //----------------------------------------
  // static initializer
  //----------------------------------------
 
  static {
    // The map is keyed by Thread object. Entries are removed only by doAs, clearThreadUser or
    // setThreadUser(null). Hashtable is synchronized, so threads can bind and unbind concurrently.
    mThreadUsers = new Hashtable();
  }


  //----------------------------------------
  // methods
  //----------------------------------------

  //--------------------------------------------------------------------------------
  /**
   * Allows action to be done with a pre-specified user associated with the
   * current thread. The previous user binding is restored afterwards.
   */

  public static Object doAs (User pUser, Action pAction) throws Exception {
    Thread thread = Thread.currentThread();
    // The previous binding is captured before the change, and the finally block restores it even
    // when the action throws, so nested doAs calls unwind in order. A null pUser runs the action
    // with no user bound.
    User oldUser = (User) mThreadUsers.get(thread);

    try {
      if (pUser == null)
	mThreadUsers.remove(Thread.currentThread());
      else
	mThreadUsers.put(Thread.currentThread(), pUser);
      return pAction.run();
    }
    finally {
      // Hashtable rejects null values, so an absent previous user is restored by removing the
      // entry.
      if (oldUser != null)
	mThreadUsers.put(thread, oldUser);
      else
	mThreadUsers.remove(thread);
    }
  }


  //--------------------------------------------------------------------------------
  /**
   * Returns a user bound to the current thread of execution.
   */

  public static User currentUser () {
    return (User) mThreadUsers.get(Thread.currentThread());
  }


  //--------------------------------------------------------------------------------
  /**
   * Removes the user from the current thread of execution.
   */

  public static void clearThreadUser () {
    mThreadUsers.remove(Thread.currentThread());
  }


  //--------------------------------------------------------------------------------
  /**
   * Binds a user to the current thread of execution. If the user is null, then the
   * thread holds no user (same as clearThreadUser can be used to do).
   */

  public static void setThreadUser (User pUser) {
    // Hashtable rejects null values, so a null user becomes a removal.
    if (pUser == null)
      mThreadUsers.remove(Thread.currentThread());
    else
      mThreadUsers.put(Thread.currentThread(), pUser);
  }
}
