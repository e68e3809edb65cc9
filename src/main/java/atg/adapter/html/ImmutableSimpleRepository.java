package atg.adapter.html;

import atg.nucleus.ServiceException;
import atg.repository.RepositoryException;
import atg.repository.content.ContentRepositoryService;

/**
 * A read-only content repository over the files of a data store: on start
 * and on each refresh the store's files are read into the content index,
 * which answers item, folder and query requests.
 */
public class ImmutableSimpleRepository extends ContentRepositoryService
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/html/ImmutableSimpleRepository.java#2 $$Change: 651448 $";

  /** where the items live */
  protected IndexedContent mDataStore;
  String mDefaultViewName;

  public IndexedContent getDataStore() { return mDataStore; }
  public void setDataStore(IndexedContent pDataStore) { mDataStore = pDataStore; }

  public String getDefaultViewName() {
    return mDefaultViewName == null ? super.getDefaultViewName() : mDefaultViewName;
  }
  public void setDefaultViewName(String pName) { mDefaultViewName = pName; }

  //-------------------------------------
  public void doStartService() throws ServiceException {
    super.doStartService();
    if (mDataStore == null)
      throw new ServiceException("No dataStore is set for repository " + getRepositoryName());
    if (getItemDescriptor() instanceof atg.repository.content.ContentItemDescriptor)
      ((atg.repository.content.ContentItemDescriptor) getItemDescriptor()).setRepository(this);
    refresh();
  }

  //-------------------------------------
  /** Reads all items from the data store again. */
  public void refresh() {
    try {
      synchronized (this) {
        mContentIndex = mDataStore.buildIndex(this);
      }
      if (getQueryCache() != null)
        getQueryCache().flush();
    }
    catch (RepositoryException e) {
      if (isLoggingError())
        logError(e);
    }
  }

  /** Reads one item from the data store again and puts it into the index. */
  protected void loadDataForItem(String pId) throws RepositoryException {
    SimpleRepositoryItem item = mDataStore.loadItem(pId);
    synchronized (this) {
      if (mContentIndex == null)
        mContentIndex = new atg.repository.content.ContentIndex();
      mContentIndex.addItem(item);
    }
  }
}
