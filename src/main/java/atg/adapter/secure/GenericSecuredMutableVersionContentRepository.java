package atg.adapter.secure;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositorySecurityException;
import atg.repository.content.ContentRepository;
import atg.repository.content.ContentRepositoryFolder;
import atg.repository.content.ContentRepositoryItem;
import atg.repository.content.ContentRootPathProvider;
import atg.security.AccessRight;
import atg.security.PermissionDeniedException;
import atg.security.StandardAccessRights;
import atg.service.perfmonitor.PerformanceMonitor;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * Content repository view over a versioned repository. Items are wrapped by kind (folder, content
 * item or other) and by mutability. A single lookup needs READ on the item's class and LIST on the
 * item. A batch lookup keeps only the items with LIST access and drops any item whose wrapping or
 * check fails.
 */
public class GenericSecuredMutableVersionContentRepository extends GenericSecuredMutableVersionRepository
  implements ContentRepository
{

  //-------------------------------------
  /**
   * Class constants
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/secure/GenericSecuredMutableVersionContentRepository.java#2 $$Change: 651448 $" ; //$NON-NLS-1$

  ///////////////////////////////////////////////////////////////////////////
  //  Instance Variables
  //=========================================================================


  ContentRootPathProvider mContentRootPathProvider;

  //---------------------------------
  /**
   * GetSecuredItem, given the unsecured item
   */
  GenericSecuredContentItem getSecuredVersionContentItem (ContentRepositoryItem pItem)
    throws RepositoryException
  {
    // A null item returns null before any timing starts.
    if (pItem == null)
      return null;

    GenericSecuredContentItem securedItem = null;
    try {

      // The start and the end are each guarded by isEnabled, and the end sits in finally, so the
      // operation is closed even if the constructor or updateItem throws.
      if (PerformanceMonitor.isEnabled())
        PerformanceMonitor.startOperation("GSMVCR.getSecuredVersionContentItem()");

      // A read-only wrapper is built and then given the same item through updateItem before it is
      // returned.
      securedItem = new GenericSecuredVersionContentItem(this,pItem);
      securedItem.updateItem((RepositoryItem) pItem);

    } finally {
        if (PerformanceMonitor.isEnabled()) {
            PerformanceMonitor.endOperation("GSMVCR.getSecuredVersionContentItem()");
          }
    }

    return securedItem;
  }

  //---------------------------------
  /**
   * GetSecuredItem, given the unsecured item
   */
  GenericSecuredMutableContentItem getSecuredMutableVersionContentItem (ContentRepositoryItem pItem)
    throws RepositoryException
  {
    if (pItem == null)
      return null;

    GenericSecuredMutableContentItem securedItem = null;
    try {

      if (PerformanceMonitor.isEnabled())
        PerformanceMonitor.startOperation("GSMVCR.getSecuredMutableVersionContentItem()");

      // Same steps as above, but with the mutable working-version wrapper.
      securedItem = new GenericSecuredMutableVersionContentItem(this,pItem);
      securedItem.updateItem((RepositoryItem) pItem);

    } finally {
        if (PerformanceMonitor.isEnabled()) {
            PerformanceMonitor.endOperation("GSMVCR.getSecuredMutableVersionContentItem()");
          }
    }

    return securedItem;
  }

  //---------------------------------
  /**
   * GetSecuredItem, given the unsecured item
   */
  GenericSecuredVersionFolderItem getSecuredVersionFolderItem (ContentRepositoryFolder pItem)
    throws RepositoryException
  {
    if (pItem == null)
      return null;

    GenericSecuredVersionFolderItem securedItem = null;
    try {

      if (PerformanceMonitor.isEnabled())
        PerformanceMonitor.startOperation("GSMVCR.getSecuredVersionFolderItem()");

      securedItem = new GenericSecuredVersionFolderItem(this,(RepositoryItem) pItem);
      securedItem.updateItem((RepositoryItem) pItem);

    } finally {
        if (PerformanceMonitor.isEnabled()) {
            PerformanceMonitor.endOperation("GSMVCR.getSecuredVersionFolderItem()");
          }
    }

    return securedItem;
  }

  //---------------------------------
  /**
   * GetSecuredItem, given the unsecured item
   */
  GenericSecuredMutableVersionFolderItem getSecuredMutableVersionFolderItem (ContentRepositoryFolder pItem)
    throws RepositoryException
  {
    if (pItem == null)
      return null;

    GenericSecuredMutableVersionFolderItem securedItem = null;
    try {

      if (PerformanceMonitor.isEnabled())
        PerformanceMonitor.startOperation("GSMVCR.getSecuredMutableVersionFolderItem()");

      // This cast assumes callers pass only mutable folders; getSecuredItem and the filters check
      // MutableRepositoryItem before calling.
      securedItem = new GenericSecuredMutableVersionFolderItem(this, (MutableRepositoryItem) pItem);
      securedItem.updateItem((RepositoryItem) pItem);

    } finally {
        if (PerformanceMonitor.isEnabled()) {
            PerformanceMonitor.endOperation("GSMVCR.getSecuredMutableVersionFolderItem()");
          }
    }

    return securedItem;
  }

  //---------------------------------
  /**
   * GetSecuredItem, given the unsecured item
   */
  GenericSecuredRepositoryItem getSecuredItem (RepositoryItem pItem)
    throws RepositoryException
  {
    GenericSecuredRepositoryItem securedItem = null;

    // Folders are tested before content items, so an item that implements both interfaces is
    // wrapped as a folder. Within each kind a mutable item gets the mutable wrapper.
    if (pItem instanceof ContentRepositoryFolder)
      if (pItem instanceof MutableRepositoryItem)
        securedItem = getSecuredMutableVersionFolderItem((ContentRepositoryFolder)pItem);
      else securedItem = getSecuredVersionFolderItem((ContentRepositoryFolder)pItem);
    else if (pItem instanceof ContentRepositoryItem)
      if (pItem instanceof MutableRepositoryItem)
        securedItem = getSecuredMutableVersionContentItem((ContentRepositoryItem)pItem);
      else securedItem = getSecuredVersionContentItem((ContentRepositoryItem)pItem);
    else {
      // Items that are neither folders nor content items use the inherited wrapping.
      if (pItem instanceof MutableRepositoryItem)
        securedItem = super.getSecuredMutableItem((MutableRepositoryItem)pItem);
      else securedItem = super.getSecuredItem(pItem);
    }

    return securedItem;
  }

  //---------------------------------
  /**
   * GetSecuredMutableItem, given the unsecured item
   */
  GenericSecuredMutableRepositoryItem getSecuredMutableItem (MutableRepositoryItem pItem)
    throws RepositoryException
  {
    // The cast throws ClassCastException unless getSecuredItem returned a
    // GenericSecuredMutableRepositoryItem for this item.
    return (GenericSecuredMutableRepositoryItem) getSecuredItem (pItem);
  }

  //---------------------------------
  /**
   * The purpose of this method is to return a RepositoryItem given
   * an item from the lower layers.  In this case, it
   * creates the secured item.
   */

  protected RepositoryItem wrapItem (RepositoryItem pItem)
    throws RepositoryException
  {
    // Every item coming up from the lower layer goes through the kind and mutability dispatch in
    // getSecuredItem.
    return getSecuredItem (pItem) ;
  }
  //---------------------------------
  /**
   * Filters an array of items down to those which are accessible for the given right.
   * @return   A filtered list of items.
   */
  public ContentRepositoryItem[] filterMutableContentItems(ContentRepositoryItem[] pItems, AccessRight pRight)
  {
    // A null array gives null. An empty array, or one with no accessible item, also gives null
    // rather than an empty array.
    if (pItems == null)
      return null;

    // We filter in two steps: collect items first and then get an array copy.
    ArrayList itemList = new ArrayList(pItems.length);
    for (int i=0; i < pItems.length; i++) {
      try {
        // we don't use getSecuredMutableItem() because we break when a cast to MutableRepositoryItem is not possible
        GenericSecuredRepositoryItem securedItem = getSecuredItem( pItems[i] );
        if (securedItem.hasAccess(pRight))
          itemList.add(securedItem);
      } catch (RepositoryException exc) {
        // A failure on one item is logged and that item is left out; the remaining items are still
        // checked.
        if (isLoggingError()) logError (exc);
      } catch (atg.security.SecurityException exc) {
        if (isLoggingError()) logError (exc);
      }
    }

    // return null if there were no qualifying items inside the given list.
    if (itemList.size() == 0)
      return null;

    // The target array is sized to the list, so toArray fills it directly. For example, 5 inputs
    // with 2 accessible give a 2-element array.
    return (ContentRepositoryItem[]) itemList.toArray( new ContentRepositoryItem[itemList.size()]);
  }

  //---------------------------------
  /**
   * Filters an array of items down to those which are accessible for the given right.
   * @return   A filtered list of items.
   */
  public ContentRepositoryFolder[] filterMutableFolderItems(ContentRepositoryFolder[] pItems, AccessRight pRight)
  {
    if (pItems == null)
      return null;

    // We filter in two steps: collect items first and then get an array copy.
    ArrayList itemList = new ArrayList(pItems.length);
    for (int i=0; i < pItems.length; i++) {
      try {
        GenericSecuredRepositoryItem securedItem = null;
        // Mutable folders get the mutable wrapper; all others get the read-only one.
        if (pItems[i] instanceof MutableRepositoryItem)
          securedItem = getSecuredMutableVersionFolderItem( pItems[i] );
        else
          securedItem = getSecuredVersionFolderItem( pItems[i] );

        if (securedItem.hasAccess(pRight))
          itemList.add(securedItem);
      } catch (RepositoryException exc) {
        if (isLoggingError()) logError (exc);
      } catch (atg.security.SecurityException exc) {
        if (isLoggingError()) logError (exc);
      }
    }

    // return null if there were no qualifying items inside the given list.
    if (itemList.size() == 0)
      return null;

    return (ContentRepositoryFolder[]) itemList.toArray( new ContentRepositoryFolder[itemList.size()]);
  }


  // ---------------------------------------
  /**
   * Retrieves an item from an external source, given a directory path.
   * This will check for list permissions on the return item.
   * @return     Returns the requested item.
   * @exception  RepositoryException If an error occurs.
   */

  public ContentRepositoryItem getItemByPath(String pPath) throws RepositoryException {
    // Lookups go through getVersionRepository(); a missing path returns null before any access
    // check.
    ContentRepositoryItem item = getVersionRepository().getItemByPath(pPath);
    if (item == null) return null;
    
    try {
      // check user has read all access for that class.
      checkAccess(item.getItemDescriptor().getItemDescriptorName(), StandardAccessRights.READ);

      // After the READ check on the item's class, the item itself must also grant LIST.
      GenericSecuredRepositoryItem securedItem = null;
      if (item instanceof MutableRepositoryItem)
        securedItem = getSecuredMutableVersionContentItem(item);
      else
        securedItem = getSecuredVersionContentItem(item);

      // The denial names the right and the item's display name.
      if ( ! securedItem.hasAccess(StandardAccessRights.LIST) )
        throw new PermissionDeniedException( MessageFormat.format( INSUFFICIENT_ITEM_PRIVLEDGES,
                                                                   StandardAccessRights.LIST.getName(),
                                                                   item.getItemDisplayName() ) );
      return (ContentRepositoryItem) securedItem;

    } catch (atg.security.SecurityException exc) {
      // Security failures from these checks are rethrown as RepositorySecurityException, so
      // callers only need to handle RepositoryException.
      throw new RepositorySecurityException(exc);
    }
  }

  //---------------------------------
  /**
   * Fetches a set of repositoryItems and returns them in an array.
   * Only returns the items which are accessible by the current user.
   * @return An array of RepositoryItems.
   * @exception RepositoryException If the source or destination state is invalid,
   *         or if some other unexpected error occurs.
   */

  public ContentRepositoryItem[] getItemsByPath(String[] pPaths) throws RepositoryException {
    ContentRepositoryItem[] items = getVersionRepository().getItemsByPath(pPaths);
    // Paths whose items lack LIST access are dropped; if none remain the result is null.
    return filterMutableContentItems(items, StandardAccessRights.LIST);
  }

  //---------------------------------
  /**
   * Retrieves the root ContentRepositoryFolderItem for this repository. This will check for list
   * permissions on the return item.
   * @return  Root Folder item.
   * @exception   RepositoryException If an error occurs.
   */

  public ContentRepositoryFolder getRootFolder() throws RepositoryException {
    // A missing root folder returns null before any check. Otherwise the same READ and LIST checks
    // as getItemByPath apply.
    ContentRepositoryFolder item = getVersionRepository().getRootFolder();
    if (item == null) return null;

    try {
      // check user has read all access for that class.
      checkAccess(((RepositoryItem)item).getItemDescriptor().getItemDescriptorName(), StandardAccessRights.READ);

      GenericSecuredRepositoryItem securedItem = null;
      if (item instanceof MutableRepositoryItem)
        securedItem = getSecuredMutableVersionFolderItem(item);
      else
        securedItem = getSecuredVersionFolderItem(item);

      if ( ! securedItem.hasAccess(StandardAccessRights.LIST) )
        throw new PermissionDeniedException( MessageFormat.format( INSUFFICIENT_ITEM_PRIVLEDGES,
                                                                   StandardAccessRights.LIST.getName(),
                                                                   item.getItemDisplayName() ) );
      return (ContentRepositoryFolder) securedItem;

    } catch (atg.security.SecurityException exc) {
      throw new RepositorySecurityException(exc);
    }
  }

  //---------------------------------
  /**
   * Retrieves a ContentRepositoryFolderItem using its ID. This will check for list
   * permissions on the return item.
   * @return   Returns the requested folder.
   * @exception   RepositoryException If an error occurs.
   */
  public ContentRepositoryFolder getFolder(String pId) throws RepositoryException {
    // A missing folder id returns null before any check.
    ContentRepositoryFolder item = getVersionRepository().getFolder(pId);
    if (item == null) return null;

    try {
      // Check user has read all access for that class.
      checkAccess(((RepositoryItem)item).getItemDescriptor().getItemDescriptorName(), StandardAccessRights.READ);

      GenericSecuredRepositoryItem securedItem = null;
      if (item instanceof MutableRepositoryItem)
        securedItem = getSecuredMutableVersionFolderItem(item);
      else
        securedItem = getSecuredVersionFolderItem(item);

      if ( ! securedItem.hasAccess(StandardAccessRights.LIST) )
        throw new PermissionDeniedException( MessageFormat.format( INSUFFICIENT_ITEM_PRIVLEDGES,
                                                                   StandardAccessRights.LIST.getName(),
                                                                   item.getItemDisplayName() ) );
      return (ContentRepositoryFolder) securedItem;

    } catch (atg.security.SecurityException exc) {
      throw new RepositorySecurityException(exc);
    }
  }

  //---------------------------------
  /**
   * Fetches a set of ContentRepositoryFolderItems and returns them in an array.
   * Only returns the items which are accessible by the current user.
   * @return   An array of ContentRepositoryItems.
   * @exception RepositoryException If the source or destination state is invalid,
   *         or if some other unexpected error occurs.
   */

  public ContentRepositoryFolder[] getFolders(String[] pIds) throws RepositoryException {
    ContentRepositoryFolder[] items = getVersionRepository().getFolders(pIds);
    // Folders without LIST access are dropped; if none remain the result is null.
    return filterMutableFolderItems(items, StandardAccessRights.LIST);
  }

  //---------------------------------
  /**
   * Retrieves a ContentRepositoryFolderItem using its repository path. This will check for list
   * permissions on the return item.
   * @return  Returns the requested folder.
   * @exception RepositoryException If an error occurs.
   */
  public ContentRepositoryFolder getFolderByPath(String pPath) throws RepositoryException {
    // A missing path returns null before any check.
    ContentRepositoryFolder item = getVersionRepository().getFolderByPath(pPath);
    if (item == null) return null;

    try {
      // Check user has read all access for that class.
      checkAccess(((RepositoryItem)item).getItemDescriptor().getItemDescriptorName(), StandardAccessRights.READ);

      GenericSecuredRepositoryItem securedItem = null;
      if (item instanceof MutableRepositoryItem)
        securedItem = getSecuredMutableVersionFolderItem(item);
      else
        securedItem = getSecuredVersionFolderItem(item);

      if ( ! securedItem.hasAccess(StandardAccessRights.LIST) )
        throw new PermissionDeniedException( MessageFormat.format( INSUFFICIENT_ITEM_PRIVLEDGES,
                                                                   StandardAccessRights.LIST.getName(),
                                                                   item.getItemDisplayName() ) );
      return (ContentRepositoryFolder) securedItem;

    } catch (atg.security.SecurityException exc) {
      throw new RepositorySecurityException(exc);
    }
  }

  //---------------------------------
  /**
   * Fetches a set of ContentRepositoryFolderItems and returns them in an array.
   * Only returns the items which are accessible by the current user.
   * @param  pPaths An array of Hierarchical Path Names.
   * @return An array of ContentRepositoryFolderItems.
   * @exception RepositoryException If the source or destination state is invalid,
   *         or if some other unexpected error occurs.
   */
  public ContentRepositoryFolder[] getFoldersByPath(String[] pPaths) throws RepositoryException {
    ContentRepositoryFolder[] items = getVersionRepository().getFoldersByPath(pPaths);
    // Folders without LIST access are dropped; if none remain the result is null.
    return filterMutableFolderItems(items, StandardAccessRights.LIST);
  }

  // --------------------------------------------------------------------------
  /**
   * Returns the ContentRepository path separator.
   * @return Separator character, or null if the underlying repository is not a ContentRepository.
   */

  public String getPathSeparator() {
    // The separator is read from mRepository, while the lookups above use getVersionRepository().
    // The result is null when mRepository is not a ContentRepository.
    if (mRepository instanceof ContentRepository)
      return ((ContentRepository)mRepository).getPathSeparator() ;
    return null;
  }

  // --------------------------------------------------------------------------
  /**
   * Sets the provider of the content root path.
   */

  public void setContentRootPathProvider(ContentRootPathProvider pContentRootPathProvider) {
    // The provider is only stored here; none of the lookups in this class read it.
    mContentRootPathProvider = pContentRootPathProvider;
  }

  // --------------------------------------------------------------------------
  /**
   * Returns the provider of the content root path.
   */

  public ContentRootPathProvider getContentRootPathProvider() {
    return mContentRootPathProvider;
  }

}
