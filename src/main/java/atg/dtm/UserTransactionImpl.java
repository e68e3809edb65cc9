/*
 * Adapts a TransactionManager to the UserTransaction interface by handing each call, with its
 * arguments, return value and exceptions, to the manager held in one field. setTransactionManager
 * has to be called before any other method, because the other methods use that field without a
 * null check.
 */
package atg.dtm;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;

/**
 * The UserTransaction that the TransactionManagerImpl publishes as
 * dynamo:/atg/dynamo/transaction/UserTransaction: each call goes to the
 * configured transaction manager.
 */
public class UserTransactionImpl implements UserTransaction
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dtm/UserTransactionImpl.java#1 $";

  /**
   * Null until set, so calling begin or getStatus first throws a NullPointerException.
   */
  TransactionManager mTransactionManager;

  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }

  public void setTransactionManager(TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }

  public void begin() throws NotSupportedException, SystemException {
    mTransactionManager.begin();
  }

  public void commit()
    throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SystemException
  {
    mTransactionManager.commit();
  }

  public void rollback() throws SystemException {
    mTransactionManager.rollback();
  }

  public void setRollbackOnly() throws SystemException {
    mTransactionManager.setRollbackOnly();
  }

  /**
   * The manager answers with a javax.transaction.Status constant for the calling thread's
   * transaction.
   */
  public int getStatus() throws SystemException {
    return mTransactionManager.getStatus();
  }

  /**
   * Under JTA this affects transactions begun afterwards, and zero restores the manager's default
   * timeout.
   */
  public void setTransactionTimeout(int pSeconds) throws SystemException {
    mTransactionManager.setTransactionTimeout(pSeconds);
  }
}
