/*
 * Runs a unit of work inside a TransactionDemarcation: subclasses supply doInTransaction and the
 * two exception handlers, and doWithTransaction begins the demarcation with
 * getTransactionAttribute, runs the work, then ends the demarcation in a finally block, rolling
 * back as shouldRollBack decides. RepositoryTransactionAction turns every demarcation failure into
 * a RepositoryException.
 */
package atg.dtm;

import atg.repository.RepositoryException;

import javax.transaction.TransactionManager;

//-------------------------------------
/**
 * An utility class to perform operation within a transaction 
 */

public class TransactionUtil {

  // -------------------------------------
  // class version string
  // -------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dtm/TransactionUtil.java#2 $$Change: 651448 $";
  
  // -------------------------------------
  // class members
  // -------------------------------------

  public static abstract class TypedTransactionAction<E extends Exception, T> {
    
    /**
     * If begin fails, the begin handler runs and null is returned unless that handler throws; the
     * finally block still calls end either way.
     */
    public T doWithTransaction(TransactionManager pTM) throws E {
      boolean bCompleted = false;
      TransactionDemarcation td = new TransactionDemarcation();
      T objResult = null;
      try {
        td.begin(pTM, getTransactionAttribute());
        objResult = doInTransaction();
        bCompleted = true;
        return objResult;
      } catch (TransactionDemarcationException tde) {
        handleBeginTransactionDemarcationException(tde);
        return null;
      } finally {
        try {
          // With the default shouldRollBack, the transaction is rolled back only when one was
          // created and doInTransaction did not finish, so an exception from the work undoes it.
          td.end(shouldRollBack(td, bCompleted, objResult));
        } catch (TransactionDemarcationException tde) {
          // End failures are reported only after the work completed; otherwise they are dropped so
          // the work's exception or the begin handler's outcome propagates instead.
          if (bCompleted) {
            handleEndTransactionDemarcationException(tde);
          }
        }
      }
    }

    protected boolean shouldRollBack(TransactionDemarcation pTD, boolean pCompleted, T pResult) {
      return pTD.isTransactionCreated() && !pCompleted;
    }

    protected int getTransactionAttribute() {
      // "required"
      return 3;
    }

    protected abstract T doInTransaction() throws E;

    protected abstract void handleBeginTransactionDemarcationException(TransactionDemarcationException pException) throws E;
    
    protected abstract void handleEndTransactionDemarcationException(TransactionDemarcationException pException) throws E;
    
  }

  /**
   * Fixes the result type to Object.
   */
  public static abstract class TransactionAction<E extends Exception> extends TypedTransactionAction<E, Object>{}

  public static abstract class RepositoryTransactionAction<T> extends TypedTransactionAction<RepositoryException,T> {
    protected void handleBeginTransactionDemarcationException(TransactionDemarcationException pException) throws RepositoryException {
      throw new RepositoryException(pException);
    }
    protected void handleEndTransactionDemarcationException(TransactionDemarcationException pException) throws RepositoryException {
      throw new RepositoryException(pException);
    }
  }
  
}
