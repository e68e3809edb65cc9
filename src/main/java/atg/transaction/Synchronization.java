package atg.transaction;

/**
 *	Clients that cannot call into a transaction manager may
 *	instead receive a Synchronization callback.  Components
 *	which use the Synchronization callback run the risk of
 *	having the transaction marked rollback-only so they
 *	should use atg.transaction.TransactionResource instead.
 *	@see atg.transaction.TransactionResource
 */
public interface Synchronization
{
/**
 * Transaction calls both methods on every registered instance; an exception from either is printed
 * and ignored, and never changes the outcome.
 */
public static final String CLASS_VERSION = 
  "$Id: //product/DAS/version/10.0.3/Java/atg/transaction/Synchronization.java#2 $$Change: 651448 $";

/**
 *	Called at prepare.
 */
void beforeCompletion();

/**
 *	Called at commit or rollback.
 *	@param pCommitted Will be true at commit if all TransactionResources
 *	voted VOTE_COMMIT or VOTE_READONLY, false if something failed.
 */
void afterCompletion(boolean pCommitted);
}
