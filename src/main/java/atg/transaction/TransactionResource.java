package atg.transaction;

import javax.transaction.RollbackException;

/**
 *	Used by Transaction to commit or rollback changes it is
 *	managing.  Each TransactionResource must be able to 
 *	guarantee that its changes after a call to prepare may be committed
 *	when commit is called.
 *	
 *	There are three possible operations for a TransactionResource.
 *	You may return one of three VOTE's during prepare:  VOTE_COMMIT means
 *	the TransactionResource changes must be committed.
 *	VOTE_READONLY means the TransactionResource does not need
 *	to be committed or aborted.  VOTE_ABORT means the transaction
 *	must be aborted.  If any TransactionResource votes VOTE_ABORT
 *	then abort will be called on all TransactionResources
 *	associated with the Transaction.
 */
public interface TransactionResource
{
/**
 * Transaction.commit reads the vote from prepare and calls commit only on VOTE_COMMIT voters.
 */
public static String CLASS_VERSION = 
  "$Id: //product/DAS/version/10.0.3/Java/atg/transaction/TransactionResource.java#2 $$Change: 651448 $";

/// Indicates that the TransactionResource has made changes and commit must be called.
public static final int VOTE_COMMIT = 1;
/// Indicates that the TransactionResource has not made changes and does not need commit or abort.
public static final int VOTE_READONLY = 0;
/// Indicates that the TransactionResource can not be committed.
public static final int VOTE_ABORT = 2;

/**
 * Return one of the VOTE constants; any other value, or a thrown exception, makes commit roll
 * back.
 */
public int prepare();
/**
 *	If this throws a RollbackException then a RollbackException is
 *	thrown from Transaction.commit.
 */ 
public void commit() throws RollbackException;
/**
 * Called at rollback whatever this resource voted; its exceptions are printed and ignored.
 */
public void abort();
}
