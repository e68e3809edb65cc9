package atg.adapter.secure;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositorySecurityException;
import atg.repository.content.ContentRepository;
import atg.repository.content.ContentRepositoryFolder;
import atg.repository.content.ContentRepositoryItem;
import atg.repository.content.ContentRootPathProvider;
import atg.security.StandardAccessRights;
import atg.service.perfmonitor.PerformanceMonitor;

/**
 * A secured mutable repository that also implements ContentRepository by
 * delegating content lookups to the underlying repository, and wraps content
 * and folder items in the matching secured item classes.
 */
public class GenericSecuredMutableContentRepository
  extends GenericSecuredMutableRepository 
  implements ContentRepository 
{

  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/secure/GenericSecuredMutableContentRepository.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Property: ContentRootPathProvider
  //-------------------------------------

  /** hold reference to a content root path provider */
  ContentRootPathProvider mContentRootPathProvider;

  //-------------------------------------------------------------------------
  // Accessors inherited from ContentRepository
  //-------------------------------------------------------------------------

  /**
   * Routine to return a content repository item by its absolute item path...
   * @param pItemPath the absolute path representing the item to be returned.
   * @return the content item identified by the input pItemPath.
   * @exception RepositoryException
   */
  public ContentRepositoryItem
    getItemByPath (String pItemPath) throws RepositoryException 
  {
    // Each content lookup returns null instead of throwing when the underlying repository is not a
    // ContentRepository. A null result can therefore mean either "not found" or "not a content
    // repository".
    if (mRepository instanceof ContentRepository) {
      // The item is secured as getItem does it: READ on its item descriptor, then LIST on the item.
      return getSecuredContentItem (((ContentRepository)mRepository).getItemByPath (pItemPath));
    }
    return null;
  }

  /**
   * Checks READ on the item descriptor of the given content item and returns its secured
   * wrapper, or null if the item is null or the current user may not LIST it.
   */
  ContentRepositoryItem getSecuredContentItem (ContentRepositoryItem pItem) throws RepositoryException {
    if (pItem == null) return null;
    checkAccess (pItem.getItemDescriptor().getItemDescriptorName(), StandardAccessRights.READ);
    try {
      GenericSecuredRepositoryItem securedItem = getSecuredItem (pItem);
      return securedItem.hasAccess (StandardAccessRights.LIST) ? (ContentRepositoryItem)securedItem : null;
    }
    catch (atg.security.SecurityException e) {
      throw new RepositorySecurityException (e);
    }
  }

  /**
   * Routine to return an array of content repository items by their absolute item path...
   * @param pItemPaths the array of absolute paths representing the items to be returned.
   * @return the content items identified by the input pItemPaths.
   * @exception RepositoryException
   */
  public ContentRepositoryItem []
    getItemsByPath (String []pItemPaths) throws RepositoryException 
  {
    if (mRepository instanceof ContentRepository) {
      // Each item keeps its position; one the user may not LIST becomes null like a missing path.
      ContentRepositoryItem []items = ((ContentRepository)mRepository).getItemsByPath (pItemPaths);
      for (int i = 0; items != null && i < items.length; i++)
        items[i] = getSecuredContentItem (items[i]);
      return items;
    }
    return null;
  }

  /**
   * Method to return the root folder of the content repository for the current Repository.
   * @return the content item identified by the root folder id
   * @exception RepositoryException
   */
  public ContentRepositoryFolder getRootFolder () throws RepositoryException {
    if (mRepository instanceof ContentRepository) {
      return ((ContentRepository)mRepository).getRootFolder();
    }
    return null;
  }

  /**
   * Fetches the identified RepositoryFolder.
   * @param pFolderId the identifier of the folder within the repository.
   * @return the RepositoryFolder, if it is found in the repository.
   * @exception RepositoryException
   */
  public ContentRepositoryFolder getFolder (String pFolderId)
    throws RepositoryException
  {
    if (mRepository instanceof ContentRepository) {
      return ((ContentRepository)mRepository).getFolder (pFolderId);
    }
    return null;
  }

  /**
   * Fetches an array of RepositoryFolders with the given ids.
   * @param pFolderIds the identifier of the folder within the repository.
   * @return an array of ContentRepositoryFolders
   * @exception RepositoryException
   */
  public ContentRepositoryFolder []getFolders (String []pFolderIds)
    throws RepositoryException
  {
    if (mRepository instanceof ContentRepository) {
      return ((ContentRepository)mRepository).getFolders (pFolderIds);
    }
    return null;
  }

  /**
   * Fetches the identified RepositoryFolder by an absolute path.
   * @param pFolderPath the absolute path to the folder within the repository of the form: <root>/subfolder/subsubfolder.
   * @return the RepositoryFolder, if it is found in the repository.
   * @exception RepositoryException
   */
  public ContentRepositoryFolder getFolderByPath (String pFolderPath)
    throws RepositoryException
  {
    if (mRepository instanceof ContentRepository) {
      return ((ContentRepository)mRepository).getFolderByPath (pFolderPath);
    }
    return null;
  }

  /**
   * Fetches an array of RepositoryFolders by absolute paths.
   * @param pFolderPaths array of absolute paths (of the form root/folder1/folder2)
   * @return an array of ContentRepositoryFolders
   * @exception RepositoryException
   */
  public ContentRepositoryFolder []
    getFoldersByPath (String []pFolderPaths)
    throws RepositoryException
  {
    if (mRepository instanceof ContentRepository) {
      return ((ContentRepository)mRepository).getFoldersByPath (pFolderPaths);
    }
    return null;
  }

  /**
   * Method to return the path separator string of the underlying content repository.
   * @return the path separator string.
   */
  public String getPathSeparator () {
    // A null separator means the underlying repository is not a ContentRepository. Callers that
    // split paths must check for it first.
    if (mRepository instanceof ContentRepository) {
      return ((ContentRepository)mRepository).getPathSeparator();
    }
    return null;
  }

  /**
   * Record the content root path provider used in this particular
   * repository.
   * @param pContentRootPathProvider is an object implementing the ContentRootPathProvider
   *   interface.
   */
  public void setContentRootPathProvider (ContentRootPathProvider pContentRootPathProvider) {
    // This class only stores and returns this value and never reads it itself.
    mContentRootPathProvider = pContentRootPathProvider;
  }

  /**
   * Get the content root path provider used in this repository.
   * @return the content root path provider
   */
  public ContentRootPathProvider getContentRootPathProvider () {
    return mContentRootPathProvider;
  }

  /**
   * Return an equivalently secured item for the given insecure repository item.
   * @param pItem the insecure repository item to be secured
   * @return a repository item with security mapped in the execution context
   *    passed to the constructor.
   */
  @Override
  GenericSecuredRepositoryItem getSecuredItem (RepositoryItem pItem) throws RepositoryException {

    // Null input returns before any performance operation starts, so no start/end pair is left
    // open.
    if (pItem == null) return null;

    GenericSecuredRepositoryItem securedItem = null;
    try {
      // Every startOperation has an endOperation in the finally block that follows. The outer pair
      // covers the whole call and the inner pair covers a cache miss, so the pairs stay balanced
      // even if wrapping throws.
      if (PerformanceMonitor.isEnabled()) {
        PerformanceMonitor.startOperation ("GSMCR.getSecuredItem");
      }
      securedItem = (GenericSecuredRepositoryItem)mItemCache.getItem (pItem);
      if (securedItem == null) {
        try {
          if (PerformanceMonitor.isEnabled()) {
            PerformanceMonitor.startOperation ("GSMCR.getSecuredItem - cache miss");
          }
          synchronized (mItemCache) {
            // Lookup is repeated under the lock, and putItem also runs under it, so two threads
            // cannot build two wrappers for the same item.
            securedItem = (GenericSecuredRepositoryItem)mItemCache.getItem (pItem);
            // Folders are tested before content items, so an item implementing both interfaces
            // gets a folder wrapper. Both tests also require MutableRepositoryItem, so a read-only
            // folder or content item falls through to a plain GenericSecuredRepositoryItem without
            // the content methods.
            if (securedItem != null) {
              securedItem.updateItem (pItem);
            }
            else if ((pItem instanceof ContentRepositoryFolder) && (pItem instanceof MutableRepositoryItem)) {
              securedItem = new GenericSecuredMutableFolderItem (this, (MutableRepositoryItem)pItem);
            }
            else if ((pItem instanceof ContentRepositoryItem) && (pItem instanceof MutableRepositoryItem)) {
              securedItem = new GenericSecuredMutableContentItem (this, (MutableRepositoryItem)pItem);
            }
            else {
              securedItem = new GenericSecuredRepositoryItem (this, pItem);
            }
            // The new wrapper goes into mItemCache, which is separate from the mMutableItemCache
            // used by getSecuredMutableItem. The same item can therefore hold one wrapper in each
            // cache.
            mItemCache.putItem (securedItem);
          }
        }
        finally {
          if (PerformanceMonitor.isEnabled()) {
            PerformanceMonitor.endOperation();
          }
        }
      } // if (null == securedItem)
      else {
        // On a cache hit, the current pItem is handed to the cached wrapper instead of a new
        // wrapper being built.
        securedItem.updateItem (pItem);
      }  // else clause of if (null == securedItem)
    }
    finally {
      if (PerformanceMonitor.isEnabled()) {
        PerformanceMonitor.endOperation();
      }
    }
    return securedItem;
  } // method getSecuredItem

  /**
   * Return an equivalently secured item for the given insecure mutable repository item.
   * @param pItem the insecure repository item to be secured
   * @return a repository item with security mapped in the execution context
   *    passed to the constructor.
   */
  @Override
  GenericSecuredMutableRepositoryItem getSecuredMutableItem (MutableRepositoryItem pItem) throws RepositoryException {
    GenericSecuredMutableRepositoryItem securedItem;

    // Lookup, construction and putItem all run under one lock, so two threads cannot build two
    // wrappers for the same item.
    synchronized (mMutableItemCache) {
      securedItem = (GenericSecuredMutableRepositoryItem)mMutableItemCache.getItem (pItem);
      if (null == securedItem) {
        // Uses the same folder-first order as getSecuredItem, but without a mutable test because
        // pItem is already a MutableRepositoryItem.
        if (pItem instanceof ContentRepositoryFolder) {
          securedItem = new GenericSecuredMutableFolderItem (this, pItem);
        }
        else if (pItem instanceof ContentRepositoryItem) {
          securedItem = new GenericSecuredMutableContentItem (this, pItem);
        }
        else {
          securedItem = new GenericSecuredMutableRepositoryItem (this, pItem);
        }
        mMutableItemCache.putItem (securedItem);
      }
      else {
        securedItem.updateItem (pItem);
      }
    }
    return securedItem;
  } // method getSecuredMutableItem

} // class GenericSecuredMutableContentRepository
