package atg.dtm;

import java.io.Serializable;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * This is an add-on to any XAResource that allows it to survive
 * serialization/de-serialization.  This wrapper invokes a
 * subclass-implemented <code>recoverXAResource()</code> method to
 * get the resource back after de-serialization.
 * If our resource is serializable, we don't need to recover it.
 */

public abstract class 
RecoverableXAResource
  implements XAResource, Serializable {
  
  public final static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/dtm/RecoverableXAResource.java#2 $$Change: 651448 $";

  private static boolean kDebug = false;
  /**
   * Transient, so after deserialization this is null until getRawXAResource fills it again.
   */
  transient XAResource        mXAResource;
  /**
   * Set only when the wrapped resource is Serializable. It then travels with the wrapper and
   * recoverXAResource is not called.
   */
  XAResource			mSerializableXAResource;

  XAResource getRawXAResource () {

    // The lock makes concurrent first calls after deserialization fill mXAResource once. If
    // recoverXAResource returns null, every later call tries again, and the delegating method
    // throws NullPointerException.
    synchronized (this) {
      if (mXAResource == null) {
        if (mSerializableXAResource != null)
          mXAResource = mSerializableXAResource;
        else
          mXAResource = recoverXAResource ();
      }
    }

    return mXAResource;
  }


  //---------------------------------------------
  /**
   * Create the wrapper.
   */

  public RecoverableXAResource (XAResource pResource) 
  { 
    // A non-serializable resource is kept only in the transient field, so after deserialization it
    // must come from recoverXAResource.
    mXAResource = pResource; 

    if (pResource instanceof Serializable)
      mSerializableXAResource = pResource;
  }

  //---------------------------------------------
  /**
   * Override this method to recover the XAResource class.  If our
   * resource is serializable we will not need to recover it.
   */

  public abstract XAResource recoverXAResource ();

  //---------------------------------------------
  /**
   * Implement the setTransactionTimeout API
   */

  public boolean setTransactionTimeout (int pSeconds) throws XAException {
    return getRawXAResource ().setTransactionTimeout (pSeconds);
  }

  //---------------------------------------------
  /**
   * Implement the getTransactionTimeout API
   */

  public int getTransactionTimeout () throws XAException {
    return getRawXAResource ().getTransactionTimeout ();
  }

  //---------------------------------------------
  /**
   * Implement the prepare API
   */

  public int prepare (Xid pXid) throws XAException {
    return getRawXAResource ().prepare (pXid);
  }

  //---------------------------------------------
  /**
   * Implement the commit API
   */

  public void commit (Xid pXid, boolean pOnePhase) throws XAException {
    getRawXAResource ().commit (pXid, pOnePhase);
  }

  //---------------------------------------------
  /**
   * Implement the rollback API
   */

  public void rollback (Xid pXid) throws XAException {
    getRawXAResource ().rollback (pXid);
  }

  //---------------------------------------------
  /**
   * Implement the start API
   */

  public void start (Xid pXid, int pFlags) throws XAException {
    // kDebug is private, false and never assigned in this class, so these lines print only after
    // the constant is edited.
    if (kDebug) {
	    System.out.println ("********** start = " + pXid);
        System.out.println ("xid = " + pXid);
        System.out.println ("flags = " + pFlags);
    }
    getRawXAResource ().start (pXid, pFlags);
  }

  //---------------------------------------------
  /**
   * Implement the end API
   */

  public void end (Xid pXid, int pFlags) throws XAException {
    if (kDebug) {
	    System.out.println ("End called on, xid = " + pXid 
                          + ", flags =" + pFlags + ", this = " + this);
    }

    // Throwable is caught here, XAException included, and rethrown after printing, so callers such
    // as Branch.suspendAllResources still receive a failure from end.
    try
    {
      getRawXAResource ().end (pXid, pFlags);
    }
    catch(Throwable t)
    {
      // Failures in end are printed and then rethrown.
      System.err.println("end failed, thrown = " + t);
      t.printStackTrace();
      throw t;
    }
  }

  //---------------------------------------------
  /**
   * Implement the forget API
   */

  public void forget (Xid pXid) throws XAException {
    getRawXAResource ().forget (pXid);
  }

  //---------------------------------------------
  /**
   * Implement the recover API
   */

  public Xid[] recover (int pFlag) throws XAException {
    return getRawXAResource ().recover (pFlag);
  }

  //---------------------------------------------
  /**
   * Implement the isSameRM API
   */

  public boolean isSameRM  (XAResource pXares) throws XAException {
    return getRawXAResource ().isSameRM (pXares);
  }

}
