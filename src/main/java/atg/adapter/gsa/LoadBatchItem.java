package atg.adapter.gsa;

/**
 * An item that can be loaded together with others of its batch.
 *
 * @see LoadBatchSelector
 */
public interface LoadBatchItem
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/LoadBatchItem.java#2 $$Change: 651448 $";

  /** the id of the item */
  public String getRepositoryId();
}
