/*
 * Pairs a repository with a JTA transaction as a hash key: two keys match only for the same
 * repository instance and equal transactions, and both methods need a non-null transaction.
 */
package atg.adapter.gsa;

import javax.transaction.Transaction;

/**
 * The key of a GSATransaction: a repository and a JTA transaction.
 */
public class TransactionMapKey
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/TransactionMapKey.java#2 $$Change: 651448 $";

  GSARepository mRepository;
  Transaction mTransaction;

  public TransactionMapKey(GSARepository pRepository, Transaction pTransaction) {
    mRepository = pRepository;
    mTransaction = pTransaction;
  }

  public boolean equals(Object pOther) {
    return (pOther instanceof TransactionMapKey) && ((TransactionMapKey)pOther).mRepository == mRepository
      && ((TransactionMapKey)pOther).mTransaction.equals(mTransaction);
  }

  /**
   * The identity hash matches the == test that equals applies to the repository.
   */
  public int hashCode() {
    return System.identityHashCode(mRepository) ^ mTransaction.hashCode();
  }
}
