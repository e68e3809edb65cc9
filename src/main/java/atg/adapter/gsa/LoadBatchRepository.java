package atg.adapter.gsa;

/**
 * A repository that loads items in batches: the batch selectors of its items register with it.
 *
 * @see LoadBatchSelector
 */
public interface LoadBatchRepository
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/LoadBatchRepository.java#2 $$Change: 651448 $";

  /** the time after which an unused batch expires, in ms */
  public long getLazyBatchLoadTimeout();

  /** registers a selector to be told when the current transaction ends; false if there is none */
  public boolean registerBatchSelectorWithTransaction(LoadBatchSelector pSelector);

  /** registers a selector whose batch expires after the timeout */
  public boolean registerBatchSelectorForExpirationChecks(LoadBatchSelector pSelector);

  /** loads the items of a batch, all of the given item type */
  public void loadBatch(LoadBatchItem[] pItems, String pItemDescName) throws atg.repository.RepositoryException;
}
