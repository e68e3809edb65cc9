package atg.dms.sql;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * This is a dummy XAResource whose transaction operations do nothing.
 */
public class SqlJmsXAResource
  implements XAResource
{
  
  //-------------------------------------
  // class variables
  //-------------------------------------

  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/sql/SqlJmsXAResource.java#2 $$Change: 651448 $";

  //-------------------------------------

  /**
   * Creates a SqlJmsXAResource.
   *
   */
  SqlJmsXAResource()
  {
  }

  //-------------------------------------

  /**
   * This method is empty.
   *
   * @param pXid transactionID
   *
   * @exception XAException
   */
  public int prepare(Xid pXid)
      throws XAException
  {
      // Returning 0 (XAResource.XA_OK) votes to commit. No work is ever held here, so there is
      // nothing to prepare.
      return XA_OK;
  }

  /**
   * This method is empty.
   *
   * @param pXid transactionID
   *
   * @param pOnePhase if it is one phase
   *
   * @exception XAException
   */
  public void commit(Xid pXid, boolean pOnePhase)
      throws XAException
  {
  }

  /**
   * This method is empty.
   *
   * @param pXid transactionID
   *
   * @exception XAException
   */
  public void rollback(Xid pXid)
      throws XAException
  {
  }

  /**
   * This method is empty.
   *
   * @param pXid transactionID
   *
   * @param pFlags flags
   *
   * @exception XAException
   */
  public void start(Xid pXid, int pFlags)
      throws XAException
  {
  }

  /**
   * This method is empty.
   *
   * @param pXid transactionID
   *
   * @param pFlags flags
   *
   * @exception XAException
   */
  public void end(Xid pXid, int pFlags)
      throws XAException
  {
  }

  /**
   * This method is empty.
   *
   * @param pXid transactionID
   *
   * @exception XAException
   */
  public void forget(Xid pXid)
      throws XAException
  {
  }

  /**
   * Shared by every instance and created on the first recover call. It only ever holds an empty
   * array.
   */
  static Xid[] sDummyXids;
  
  /**
   * This method returns an empty xid[].
   *
   * @param pFlag flag
   *
   * @return xid[] empty
   *
   * @exception XAException
   */
  public Xid[] recover(int pFlag)
      throws XAException
  {
    // If two threads race here, each may create its own array. Both are empty, so every caller
    // sees the same result.
    if (sDummyXids == null)
      sDummyXids = new Xid[0];
    // An empty array reports no in-doubt transactions, so recovery never has anything to commit or
    // roll back.
    return sDummyXids;
  }

  /**
   * This method is always returns false. Timeouts
   * are not supported by this XA resource.
   *
   * @param pSeconds seconds
   *
   * @return boolean false
   *
   * @exception XAException
   */
  public boolean setTransactionTimeout(int pSeconds)
      throws XAException
  {
    // False tells the caller the timeout was not applied.
    return false;
  }

  /**
   * Always returns 0.  Timeouts not supported.
   *
   * @return int zero
   *
   * @exception XAException
   */
  public int getTransactionTimeout()
      throws XAException
  {
    return 0;
  }

  /**
   * Returns true only for another SqlJmsXAResource.
   *
   * @param pXares an XAResource
   *
   * @return boolean true if pXares is a SqlJmsXAResource
   *
   * @exception XAException
   */
  public boolean isSameRM(XAResource pXares)
      throws XAException
  {
    // This returns false for null and for resources of other kinds.
    return pXares instanceof SqlJmsXAResource;
  }

}
