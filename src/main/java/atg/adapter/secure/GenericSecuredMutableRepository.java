package atg.adapter.secure;

import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositorySecurityException;
import atg.repository.SecuredMutableRepository;
import atg.security.AccessRight;
import atg.security.StandardAccessRights;

import java.util.ArrayList;

/**
 * The <code>GenericSecuredMutableRepository</code> extends the SecuredRepository
 * to support updating SecuredRepositoryItem objects.
 * <P>
 *  <code>GenericSecuredMutableRepository</code> uses the following classes:
 *  <UL>
 *  <LI>GenericSecuredMutableRepositoryItem: wraps a repository item with updatable item security
 *  <LI>GenericSecuredMutableFolderItem: extends GenericSecuredMutableRepositoryItem
 *    to control access to MutableFolderItems
 *  <LI>GenericSecuredMutableContentItem: extends GenericSecuredMutableRepositoryItem
 *    to control access to MutableContentItems
 *  </UL>
 * 
 */

public class GenericSecuredMutableRepository
  extends GenericSecuredRepository 
  implements SecuredMutableRepository
{

  //-------------------------------------------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/secure/GenericSecuredMutableRepository.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member variables
  //-------------------------------------

  /** store a fully cast reference to the repository we're running against */
  private MutableRepository mMutableRepository;

  /**
   * hold weak references to currently cached secured items
   * to keep us from having to wrap an existing secured thing
   * again and again
   */
  protected WeakItemCache mMutableItemCache = new WeakItemCache();

  //-------------------------------------------------------------------------
  // Accessors inherited from GenericSecuredRepository
  //-------------------------------------------------------------------------

  /**
   * Return an equivalently securedly updatable item for the given repository item.
   * @param pItem the insecure repository item to be secured
   * @return a repository item with security mapped in the execution context
   *    passed to the constructor.
   */
  GenericSecuredMutableRepositoryItem
    getSecuredMutableItem(MutableRepositoryItem pItem) throws RepositoryException 
  {
    // This base version always builds a plain GenericSecuredMutableRepositoryItem.
    // GenericSecuredMutableContentRepository overrides it to choose folder or content wrappers.
    GenericSecuredMutableRepositoryItem securedItem;

    // Lookup, construction and putItem share one lock, so concurrent calls for the same item end
    // up with a single wrapper.
    synchronized (mMutableItemCache) {
      securedItem = (GenericSecuredMutableRepositoryItem)mMutableItemCache.getItem(pItem);
      if (null == securedItem) {
        securedItem = new GenericSecuredMutableRepositoryItem(this, pItem);
        mMutableItemCache.putItem(securedItem);
      }
      else {
        // A cache hit reuses the existing wrapper and hands it the current pItem.
        securedItem.updateItem (pItem);
      }
    }
    return securedItem;
  } // method getSecuredMutableItem()

  /**
   * Get the size of the secured item cache.  This is largely for use in unit
   * testing so that we know that the weak instance cache is working correctly.
   * @return the number of entries in the mutable item cache.
   */
  int getMutableItemCacheCount() {
    // Because the cache holds weak references, this count can drop once wrappers are no longer
    // referenced elsewhere.
    return mMutableItemCache.getEntryCount();
  } // method getMutableItemCacheCount()

  //-------------------------------------------------------------------------
  // methods - SecuredMutableRepository
  //-------------------------------------------------------------------------

  /**
   * Given an array of MutableRepositoryItems, return the secured wrappers of those items
   * to which the current user has the specified right; the others are dropped.
   * @param pItems array of Repository items
   * @param pRight the access right required for an item to be included in the result
   * @return the accessible items, or null if there are none.
   */
  public MutableRepositoryItem[]
    filterMutableItems(MutableRepositoryItem[] pItems, AccessRight pRight) 
  {
    // Null input gives null. An empty input array also ends as null, through the size check below.
    if (null == pItems) return null;

    // The list is sized to the input length, which is the most items that can pass the filter.
    ArrayList itemList = new ArrayList (pItems.length);
    for (int i = 0; i < pItems.length; i++) {
      try {
        // A failure on one item is logged and that item is left out, so one bad item does not stop
        // the rest.
        GenericSecuredMutableRepositoryItem securedItem = getSecuredMutableItem(pItems[i]);
        if (securedItem.hasAccess (pRight)) {
          itemList.add (securedItem);
        }
      }
      catch (RepositoryException e) {
        if (isLoggingError()) logError(e);
      }
      catch (atg.security.SecurityException e) {
        if (isLoggingError()) logError(e);
      }
    } // for (int i = 0; i < pItems.length; i++) 
    // Returns null rather than an empty array when nothing passes. For example, 3 items with none
    // having the right gives null.
    if (itemList.size() == 0) return null;

    return (MutableRepositoryItem [])itemList.toArray (new MutableRepositoryItem[itemList.size()]);
  } // method filterMutableItems()

  //-------------------------------------------------------------------------
  // property: Repository
  //-------------------------------------

  /**
   * Set this repository...
   */
  @Override
  public void setRepository (Repository pRepository) {
    super.setRepository (pRepository);
    // pRepository must implement MutableRepository. Otherwise this cast throws ClassCastException
    // after super.setRepository has already run.
    mMutableRepository = (MutableRepository)pRepository;
  } // method setRepository()

  //-------------------------------------------------------------------------
  // methods - updatable actions
  //-------------------------------------------------------------------------

  /**
   * Retrieve a repository item for the current repository for use in updating values. 
   * @param pId the requested item id.
   * @return the repository item, or null if the item cannot be found or listed.
   */
  public MutableRepositoryItem getItemForUpdate(String pId) throws RepositoryException {
    // READ on the view is checked before the underlying repository is touched.
    checkAccess (getDefaultViewName(), StandardAccessRights.READ);

    MutableRepositoryItem item = mMutableRepository.getItemForUpdate (pId);
    if (null == item) return null;

    try {
      GenericSecuredMutableRepositoryItem securedItem = getSecuredMutableItem (item);
      // An item the user cannot LIST comes back as null, exactly like a missing item, so callers
      // cannot tell the two cases apart.
      if (securedItem.hasAccess (StandardAccessRights.LIST)) {
        return securedItem;
      }
      return null;
    }
    catch (atg.security.SecurityException e) {
      // The security failure is rethrown as a RepositorySecurityException so that it fits the
      // RepositoryException signature.
      throw new RepositorySecurityException (e);
    }
  } // method getItemForUpdate(String pId)

  /**
   * Retrieve a repository item for the current repository for use in updating values. 
   * @param pId the requested item id.
   * @param pViewName string identifier for the view to which this operation applies
   * @return the repository item, or null if the item cannot be found or listed.
   */
  public MutableRepositoryItem getItemForUpdate (String pId,
                                                 String pViewName)
    throws RepositoryException 
  {
    checkAccess (pViewName, StandardAccessRights.READ);

    MutableRepositoryItem item = mMutableRepository.getItemForUpdate(pId, pViewName);
    if (null == item) return null;

    try {
      GenericSecuredMutableRepositoryItem securedItem = getSecuredMutableItem (item);
      if (securedItem.hasAccess (StandardAccessRights.LIST)) {
        return securedItem;
      }
      return null;
    }
    catch (atg.security.SecurityException e) {
      throw new RepositorySecurityException (e);
    }
  } // method getItemForUpdate()

  /**
   * Do a bulk retrieval of items.
   * @param pIds the array of IDs of items to retrieve
   */
  public MutableRepositoryItem []
    getItemsForUpdate (String []pIds) throws RepositoryException 
  {
    checkAccess (getDefaultViewName(), StandardAccessRights.READ);
    MutableRepositoryItem items[] = ((MutableRepository)mRepository).getItemsForUpdate(pIds);
    if (null == items) return null;
    // Items without LIST are dropped. If none remain, null is returned instead of an empty array.
    return filterMutableItems (items, StandardAccessRights.LIST);
  } // method getItemsForUpdate(String []pIds)

  /**
   * Do a bulk retrieval of items.
   * @param pIds the array of IDs of items to retrieve
   * @param pViewName string identifier for the view to which this operation applies
   */
  public MutableRepositoryItem []
    getItemsForUpdate (String []pIds, String pViewName)
    throws RepositoryException 
  {
    checkAccess (pViewName, StandardAccessRights.READ);
    MutableRepositoryItem items[] = ((MutableRepository)mRepository).getItemsForUpdate(pIds, pViewName);
    if (null == items) return null;
    return filterMutableItems (items, StandardAccessRights.LIST);
  } // method getItemsForUpdate(String []pIds, String pViewName)

  /**
   * Create an item of the given view type.
   * @param pViewName string identifier for the view to which this operation applies
   * @return the newly created item.
   */
  public MutableRepositoryItem createItem(String pViewName)
    throws RepositoryException 
  {
    checkAccess (pViewName, StandardAccessRights.CREATE);

    try {
      GenericSecuredMutableRepositoryItem securedItem =
        getSecuredMutableItem (mMutableRepository.createItem(pViewName));
      // Creation security is set after wrapping and before the item is returned, so the caller
      // never receives the new item without it.
      securedItem.unsecuredSetCreationSecurity();
      return securedItem;
    }
    catch (atg.security.SecurityException e) {
      e.printStackTrace();
      throw new RepositorySecurityException (e);
    }
  } // method createItem()

  /**
   * Create an item of the given view type with the given id.
   * @param pId the new item's id
   * @param pViewName string identifier for the view to which this operation applies
   * @return the newly created item.
   */
  public MutableRepositoryItem createItem(String pId, String pViewName)
    throws RepositoryException 
  {
    checkAccess (pViewName, StandardAccessRights.CREATE);

    try {
      GenericSecuredMutableRepositoryItem securedItem =
        getSecuredMutableItem (mMutableRepository.createItem(pId, pViewName));
      securedItem.unsecuredSetCreationSecurity();
      return securedItem;
    }
    catch (atg.security.SecurityException e) {
      throw new RepositorySecurityException (e);
    }
  } // method createItem(String pId, String pViewName)

  /**
    * add a previously created item.
    * @param pItem the previously created item
    * @param pViewName string identifier for the view to which this operation applies
    **/
  public RepositoryItem
    addItem (RepositoryItem pItem,
             String pViewName)
    throws RepositoryException
  {

    // Adding an item needs WRITE on the view, not CREATE.
    checkAccess (pViewName, StandardAccessRights.WRITE);
    // The argument goes through unwrapValue before reaching the underlying repository, and the
    // result goes through getSecuredItem before reaching the caller.
    RepositoryItem newItem =
      mMutableRepository.addItem ((MutableRepositoryItem)unwrapValue (pItem), pViewName);
    return getSecuredItem (newItem);
  } // addItem(RepositoryItem pItem, String pViewName)

  /**
   * add a previously created item.
   * @param pItem the previously created item
   **/
  public RepositoryItem
    addItem (MutableRepositoryItem pItem)
    throws RepositoryException
  {
    // This overload checks WRITE on the item's descriptor, which must be a
    // GenericSecuredRepositoryItemDescriptor or the cast throws ClassCastException.
    try {
      ((GenericSecuredRepositoryItemDescriptor)(pItem.getItemDescriptor())).checkAccess (StandardAccessRights.WRITE);
    }
    catch (atg.security.SecurityException e) {
      throw new RepositorySecurityException (e);
    }

    RepositoryItem newItem = mMutableRepository.addItem ((MutableRepositoryItem)unwrapValue (pItem));
    return getSecuredItem (newItem);
  } // method addItem()

  /**
   * update a previously created item.
   * @param pItem the previously created item
   **/
  public void updateItem (MutableRepositoryItem pItem)
    throws RepositoryException
  {
    // pItem goes through unwrapValue before the underlying update runs.
    mMutableRepository.updateItem ((MutableRepositoryItem)unwrapValue (pItem));
  } // method updateItem()

  /**
   * remove the specified item from the repository.
   * @param pId the requested item id.
   */
  public void removeItem (String pId)
    throws RepositoryException
  {
    // Two checks must both pass before the item is removed: DELETE on the view, then DESTROY on
    // the item itself.
    checkAccess (getDefaultViewName(), StandardAccessRights.DELETE);

    // also check that the user is allowed to destroy the item itself
    checkAccess (pId, getDefaultViewName(), StandardAccessRights.DESTROY);
    mMutableRepository.removeItem (pId);
  } // method removeItem (String pId)

  /**
   * remove the specified item from the repository.
   * @param pId the requested item id.
   * @param pViewName string identifier for the view to which this operation applies
   */
  public void
    removeItem (String pId,
                String pViewName)
    throws RepositoryException
  {
    // Uses the same two-step check as removeItem(String), with the given view in place of the
    // default view.
    checkAccess (pViewName, StandardAccessRights.DELETE);

    // also check that the user is allowed to destroy the item itself
    checkAccess (pId, pViewName, StandardAccessRights.DESTROY);
    mMutableRepository.removeItem(pId, pViewName);
  } // method removeItem (String pId, String pViewName)

}
