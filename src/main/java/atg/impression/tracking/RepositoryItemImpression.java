/*
 * Impression that refers to a repository item by its repository, item type and item id, so the
 * reference can be serialized and the item fetched again. The item itself is cached in mItem;
 * getObject returns it through getRepositoryItem, which loads it on first use.
 */
package atg.impression.tracking;

import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

public class RepositoryItemImpression
  extends Impression
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/impression/tracking/RepositoryItemImpression.java#2 $$Change: 651448 $";

  public RepositoryItemImpression(long pId){
    super(pId);
  }

  public RepositoryItemImpression(long pId, RepositoryItem pItem)
    throws RepositoryException
  {
    super(pId);
    setRepositoryItem(pItem);
  }

  public String getItemId()
  {
    return mItemId;
  }

  public void setItemId(String pItemId)
  {
    mItemId = pItemId;
  }

  String mItemId;

  public String getItemType()
  {
    return mItemType;
  }

  public void setItemType(String pItemType)
  {
    mItemType = pItemType;
  }

  String mItemType;

  public Repository getRepository()
  {
    return mRepository;
  }

  public void setRepository(Repository pRepository)
  {
    mRepository = pRepository;
  }

  Repository mRepository;

  RepositoryItem mItem = null;
  /**
   * When true, setRepositoryItem records only the reference data, and getRepositoryItem fetches
   * the item on demand.
   */
  boolean mUseLazyLoad = false;

  public Object getObject()
    throws Exception
  {
    return getRepositoryItem();
  }

  /**
   * Returns the item, loading it from the repository if it isn't cached.
   */
  public RepositoryItem getRepositoryItem()
    throws RepositoryException
  {
    // Fetches once and caches the result; a null result is not cached, so the next call queries
    // again. The repository, item id and type must already be set.
    if (mItem == null) {
      mItem = getRepository().getItem(getItemId(), getItemType());
    }
    return mItem;
  }

  public void setRepositoryItem(RepositoryItem pItem)
    throws RepositoryException
  {
    if (!mUseLazyLoad) {
      mItem = pItem;
    }

    // pItem must be non-null; its repository, descriptor name and id become the reference used for
    // reloading.
    setRepository(pItem.getRepository());
    setItemType(pItem.getItemDescriptor().getItemDescriptorName());
    setItemId(pItem.getRepositoryId());
  }

} // End of atg.impression.tracking.RepositoryItemImpression
