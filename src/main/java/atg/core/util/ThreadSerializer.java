package atg.core.util;

/**
 * Somewhat similar in function to a Sync object, but it causes many
 * threads participating in a particular activity to wait until they
 * are signaled to proceed, in the order their tokens were added.
 **/

public class ThreadSerializer {

  //---------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/ThreadSerializer.java#2 $$Change: 651448 $";


  //---------------------------------------------------------------------------
  // properties
  //---------------------------------------------------------------------------

  //---------------------------------------
  /** 
   * A queue of the tokens waiting for their turn, in the order they
   * will be allowed to proceed.
   **/
  protected Queue mQueue = new Queue();

  
  //---------------------------------------
  /** The token of the currently allowed thread **/
  protected Object mCurrentToken = null;


  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------

  //---------------------------------------
  /**
   * Adds a token to the queue.
   **/
  public synchronized void addProcess(Object pToken) {
    mQueue.put(pToken);
  }

  //---------------------------------------
  /**
   * Lists all of the processes associated with this ThreadSerializer.  The
   * identifying objects for processes that have been not yet allowed
   * to proceed are listed in order of allowance.
   **/
  public synchronized Object[] listProcesses() {
    // The running token, if any, is listed first, ahead of the queued ones.
    Object[] ret = mQueue.listQueuedObjects();
    if (mCurrentToken != null) {
      Object[] ret2 = new Object[ret.length + 1];
      System.arraycopy(ret, 0, ret2, 1, ret.length);
      ret2[0] = mCurrentToken;
      ret = ret2;
    } // end if current token
    return ret;
  }

  //---------------------------------------
  /**
   * Waits until we are allowed to proceed.  If the caller has
   * previously called isCurrentToken to find if they actually had the
   * current token, then they shouldn't have had the opportunity to
   * call waitMyTurn.
   **/
  public synchronized void waitMyTurn(Object pToken) {
    // This loops because notifyAll wakes every waiter. Each one re-checks, and only the one
    // matching the new current token leaves.
    while (!isCurrentToken(pToken)) {
      try {
        wait();
      }
      catch (InterruptedException exc) {
      }
    } // end while not my turn
  }

  //---------------------------------------
  /**
   * Signals that the token has completed its work.  This causes the next token in the queue to be signaled.
   **/
  public synchronized void processComplete(Object pToken) {
    // Tokens are compared by identity. A call with any other token is ignored and wakes no one.
    if (mCurrentToken == pToken) {
      mCurrentToken = null;
      // Clearing the token lets the next isCurrentToken call pull the next token from the queue.
      notifyAll();
    }
  }

  //---------------------------------------
  /**
   * Tells whether the specified token is the
   * one currently allowed to proceed.  If the
   * token is the current one, the caller will
   * have to do its work before calling processComplete().
   **/
  protected synchronized boolean isCurrentToken(Object pToken) {
    if (mCurrentToken == null) {
      // The next token is taken from the queue only when no token is running.
      mCurrentToken = mQueue.get();
    }
    return (mCurrentToken == pToken);
  }

}
