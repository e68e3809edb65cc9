/*
 * Callbacks for transaction lifecycle events: TransactionManagerWrapper builds a
 * TransactionManagerEvent after bumping each begin, commit, rollback, suspend or resume counter
 * and sends it to its registered listeners.
 */
package atg.dtm;

import java.util.EventListener;

//-------------------------------------
/**
 * A listener for TransactionManagerEvents.
 ***/

public interface TransactionManagerListener extends EventListener {

  public final static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dtm/TransactionManagerListener.java#2 $" + "$Change: 651448 $";

  //-------------------------------------
  //---------- Instance Methods ---------
  //-------------------------------------

  public void transactionBegin (TransactionManagerEvent pEvent);
  public void transactionCommit (TransactionManagerEvent pEvent);
  /**
   * A ROLLBACK event also follows a wrapper commit that fails with RollbackException.
   */
  public void transactionRollback (TransactionManagerEvent pEvent);
  public void transactionSuspend (TransactionManagerEvent pEvent);
  public void transactionResume (TransactionManagerEvent pEvent);

}



// End of File
