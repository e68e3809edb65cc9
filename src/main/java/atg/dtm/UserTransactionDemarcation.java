package atg.dtm;

import javax.transaction.Status;
import javax.transaction.UserTransaction;

import atg.servlet.ServletUtil;

/**
 * Transaction demarcation through the UserTransaction that
 * ServletUtil.getUserTransaction finds. begin starts a transaction
 * when the thread has none; end commits the transaction that begin
 * started, or rolls it back when it was marked rollback only. A
 * transaction begun further up the stack is left alone.
 */
public class UserTransactionDemarcation
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dtm/UserTransactionDemarcation.java#1 $";

  UserTransaction mUserTransaction;
  boolean mCreatedTransaction;

  //-------------------------------------
  public UserTransaction getUserTransaction() {
    return mUserTransaction;
  }

  //-------------------------------------
  public void begin() throws TransactionDemarcationException
  {
    mUserTransaction = ServletUtil.getUserTransaction();
    if (mUserTransaction == null)
      throw new TransactionDemarcationException(Constants.MISSING_TRANSACTION_MANAGER_IN_BEGIN);
    try {
      if (mUserTransaction.getStatus() == Status.STATUS_NO_TRANSACTION) {
        mUserTransaction.begin();
        mCreatedTransaction = true;
      }
    }
    catch (Exception exc) {
      throw new TransactionDemarcationException(exc);
    }
  }

  //-------------------------------------
  public void end() throws TransactionDemarcationException
  {
    if (!mCreatedTransaction) return;
    mCreatedTransaction = false;
    try {
      if (mUserTransaction.getStatus() == Status.STATUS_MARKED_ROLLBACK)
        mUserTransaction.rollback();
      else
        mUserTransaction.commit();
    }
    catch (Exception exc) {
      throw new TransactionDemarcationException(exc);
    }
  }
}
