package atg.repository;

import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;
import atg.nucleus.logging.LogListener;
import atg.repository.groups.GroupProperties;
import atg.repository.nucleus.RepositoryGroupContainer;
import atg.repository.nucleus.RepositorySetup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.transaction.TransactionManager;

/**
 * This class provides default implementations of most of the methods
 * of <CODE>Repository</CODE> interface.
 *
 * @see		atg.repository.Repository
 * @see		atg.repository.RepositoryItem
 **/

public abstract class RepositoryImpl extends GenericService 
  implements Repository, DisplayableRepository, ProxyableRepository
{

    //-------------------------------------
    // Class version string
    
  public static String CLASS_VERSION =
     "$Id: //product/DAS/version/10.0.3/Java/atg/repository/RepositoryImpl.java#2 $$Change: 651448 $";


  //---------------------------------------------------------------------
  // property: RepositoryName
  //---------------------------------------------------------------------
  /**
   * The human-readable name for this repository.  If this property is
   * not set, the component name is used.
   * @see #getRepositoryName
   **/
  String mRepositoryName;

 /** 
  * Set the repository name of this repository
  * @param pRepositoryName the repository name
  */ 
  public void setRepositoryName(String pRepositoryName) {
    mRepositoryName = pRepositoryName;
  }

 /** 
  * Returns the repository name of this repository
  * @return the repository name
  */ 
  public String getRepositoryName() {
    // Only null counts as unset; an empty name is returned as it is.
    if (mRepositoryName == null)
      return getName();
    else
      return mRepositoryName;
  }


  //---------------------------------------------------------------------
  // property: RepositoryDisplayNameResource, ComponentResourceBundleName
  //---------------------------------------------------------------------
  /**
   * The Resource Bundle Name and key name for this repository.  If the display
   * name resource is not set, the display name property is the same as the 
   * repository name.
   * @see #getRepositoryDisplayName
   **/
  String mRepositoryDisplayNameResource;
  String mComponentResourceBundleName;
  ResourceBundle mComponentResourceBundle;


  /**
   * Sets the display name resource of this repository
   * @param pRepositoryDisplayNameResource the display name resource
   */
  public void setRepositoryDisplayNameResource(String pRepositoryDisplayNameResource) {
    mRepositoryDisplayNameResource = pRepositoryDisplayNameResource;
  }

  /**
   * Returns the display name resource of this repository
   * @return the display name resource
   */
  public String getRepositoryDisplayNameResource() {
    return mRepositoryDisplayNameResource;
  }


  /**
   * Sets the resource bundle name of this repository
   * @param pComponentResourceBundleName resource bundle name of this repository
   */
  public void setComponentResourceBundleName(String pComponentResourceBundleName) {
    mComponentResourceBundleName = pComponentResourceBundleName;
    // The bundle is loaded here, once, with the default locale, so a later change of default
    // locale is not picked up. The name is assigned first, so if getBundle throws
    // MissingResourceException the new name is kept and the previous bundle stays in place.
    if (mComponentResourceBundleName != null )
      mComponentResourceBundle = ResourceBundle.getBundle( 
            mComponentResourceBundleName, Locale.getDefault());
    else
      mComponentResourceBundle = null;
  }

  /**
   * Gets the resource bundle name of this repository
   * @return resource bundle name of this repository
   */
  public String getComponentResourceBundleName() {
    return mComponentResourceBundleName;
  }

  //---------------------------------------------------------------------
  // property: RepositoryDisplayName
  //---------------------------------------------------------------------
  /**
   * Returns the localized name for this repository.  If the localized
   * name was not set, return the default repository name
   **/
   public String getRepositoryDisplayName() {
     String displayName;
     // Both the bundle and the key must be set. A MissingResourceException from the lookup falls
     // back to getRepositoryName, which in turn falls back to the component name.
     if ( (mComponentResourceBundle != null) && (mRepositoryDisplayNameResource !=null) ) {
       try {
           return ResourceUtils.getMsgResource( mRepositoryDisplayNameResource,
              mComponentResourceBundleName,
              mComponentResourceBundle);
       } 
       catch(MissingResourceException exc)
       {
         displayName = getRepositoryName();
       }
     } else {
       displayName = getRepositoryName();
     }
     return displayName;
   }


  //---------------------------------------------------------------------
  // property: DisableRepositoryGroupsCache
  //---------------------------------------------------------------------
  private boolean mDisableRepositoryGroupsCache;

  /**
   * Set the current disable repository groups cache setting.  This 
   * flag controls repository groups caching behavior.
   *
   * @beaninfo  description: If this is true, repository groups caching is 
   *     disabled.
   *           expert: false
   */
  public void setDisableRepositoryGroupsCache(boolean pDisableRepositoryGroupsCache) {
    mDisableRepositoryGroupsCache = pDisableRepositoryGroupsCache;
  }

  /**
   * Returns the current value of disableRepositoryGroupsCache flag
   * @return the current setting of the disable repository groups cache flag
   */
  public boolean isDisableRepositoryGroupsCache() {
    return mDisableRepositoryGroupsCache;
  }


  //---------------------------------------------------------------------
  // ---- Item management ----
  //---------------------------------------------------------------------
  
  /**
   * This method needs to be implemented by a class
   * that extends this class.
   * 
   * @param pId Item ID of item to retrieve
   * @return Retrieved item
   * @exception RepositoryException Thrown if there is an error 
   *            with the repository.
   * @see atg.repository.Repository#getItem
   **/
  public abstract RepositoryItem getItem(String pId) throws RepositoryException;


  /**
   * One zero-length array is shared by every getItems call that finds nothing; because it is
   * empty, no caller can change its contents.
   */
  static final RepositoryItem[] EMPTY_ITEM_ARRAY;

  /**
   * Return a list of items retrieved by combining the results 
   * of calling getItem(String) repeatedly.
   * @param pIds Item IDs
   **/
  public RepositoryItem[] getItems(String[] pIds) throws RepositoryException {
    // A null array is rejected with a RepositoryException. An empty array returns EMPTY_ITEM_ARRAY
    // without calling getItem.
    if (pIds == null)
      throw new RepositoryException(ResourceUtils.getMsgResource("nullIds", 
        "atg.repository.RepositoryResources", 
        null));

    ArrayList items = null;
    RepositoryItem item;
    for (int i = 0; i < pIds.length; i++) {
      item = getItem(pIds[i]);
      // IDs for which getItem returns null are dropped, so the result can be shorter than pIds and
      // positions need not line up. For example, ids {"a","b","c"} with "b" missing give [a, c].
      if (item != null) {
        // The list is created only on the first hit, so a call that finds nothing allocates no
        // list.
        if (items == null)
          items = new ArrayList();
        items.add(item);
      }
    }
    if (items == null)
      return EMPTY_ITEM_ARRAY;

    RepositoryItem[] itemsArray = new RepositoryItem[items.size()];
    // The array is presized, so toArray fills it and returns that same array. The cast is needed
    // because the list is raw.
    itemsArray = (RepositoryItem [])(items.toArray(itemsArray));
    return itemsArray;
  }

  /**
   * Follows the same rules as getItems(String[]), with each ID looked up within pDescriptorName.
   */
  public RepositoryItem[] getItems(String[] pIds, String pDescriptorName) throws RepositoryException {
    if (pIds == null)
      throw new RepositoryException(ResourceUtils.getMsgResource("nullIds", 
        "atg.repository.RepositoryResources", 
        null));

    ArrayList items = null;
    RepositoryItem item;
    for (int i = 0; i < pIds.length; i++) {
      item = getItem(pIds[i], pDescriptorName);
      if (item != null) {
        if (items == null)
          items = new ArrayList();
        items.add(item);
      }
    }
    if (items == null)
      return EMPTY_ITEM_ARRAY;

    RepositoryItem[] itemsArray = new RepositoryItem[items.size()];
    itemsArray = (RepositoryItem [])(items.toArray(itemsArray));
    return itemsArray;
  }

  //---------------------------------------------------------------------
  // ---- View management ----
  //---------------------------------------------------------------------
  
  //---------------------------------------------------------------------
  // property: DefaultViewName
  //---------------------------------------------------------------------
  String mDefaultViewName;
  
  /**
   * Set the default view name.  If default view is not set, the repository 
   * returns the first view name.
   * @param pDefaultViewName the default view name
   */
  public void setDefaultViewName(String pDefaultViewName) {
    mDefaultViewName = pDefaultViewName;
  }
  
  
  /**
   * Returns the default view name.  If this has not been set,
   * Repository uses the first view in the Repository.
   * @see #setDefaultViewName
   * @return the default view name
   **/
  public String getDefaultViewName() {
    // With no default set and no views added yet, this returns null. A name that was set is
    // returned even if no view of that name exists.
    if ((mDefaultViewName == null) && mViewNames.length > 0)
      return mViewNames[0];
    else 
      return mDefaultViewName;
  }

  /**
   * The list of view names.
   **/
  String[] mViewNames = new String[0];

  /**
   * The list of view.
   **/
  RepositoryView[] mViews = new RepositoryView[0];

  /**
   * The table of views.
   **/
  Map mViewTable = new HashMap();
  
  /**
   * Get the view names in this repository.
   * @return array of view names
   **/
  public String[] getViewNames() {
    return mViewNames;
  }

  
  /**
   * Get the view object for this viewName.
   * @param pName the view name
   * @return The view object for this viewName, or null if there is none
   * @see atg.repository.RepositoryView
   **/
  public RepositoryView getView(String pName) throws RepositoryException {
    return (RepositoryView)mViewTable.get(pName);
  }


  /**
   * Get the view for this item descriptor. A more efficient implementation
   * may cache these values.
   * @param pDesc the item descriptor
   * @return RepositoryView this is the view for the specified item descriptor
   **/
  public RepositoryView getView(RepositoryItemDescriptor pDesc) throws RepositoryException {
    // Views are found by the descriptor's name, so this finds one only if a view was added under
    // that same name.
    return getView(pDesc.getItemDescriptorName());
  }

  /**
   * Adds the given view to this repository
   * @param pView view to add to the repository
   */
  public void addView(RepositoryView pView) {
    synchronized (mViewTable) {
      // A repeated view name replaces the table entry but is still appended to both arrays, so
      // getViewNames then lists it twice.
      mViewTable.put(pView.getViewName(), pView);

      // New arrays are built and then swapped in, so an array already returned by getViewNames is
      // never changed afterwards. mViewNames and mViews stay parallel, with entry i of one
      // belonging to entry i of the other.
      String[] tn = new String[mViewNames.length + 1];
      RepositoryView[] tv = new RepositoryView[mViewNames.length + 1];
      int i;
      for (i = 0; i < mViewNames.length; i++) {
        tn[i] = mViewNames[i];
        tv[i] = mViews[i];
      }
      tn[i] = pView.getViewName();
      tv[i] = pView;
      
      mViewNames = tn;
      mViews = tv;
    }
  }
  
  //---------------------------------------------------------------------
  // ---- ItemDescriptor management ----
  //---------------------------------------------------------------------
  
  /**
   * The list of item descriptor names.
   **/
  String[] mItemDescriptorNames = new String[0];

  /**
   * The list of item descriptors.
   **/
  RepositoryItemDescriptor[] mItemDescriptors = new RepositoryItemDescriptor[0];

  /**
   * The item descriptor table.
   **/
  Map mItemDescriptorTable = new HashMap();

  /**
   * Get the item descriptor names in this repository.
   * @return array of item descriptor names
   **/
  public String[] getItemDescriptorNames() {
    return mItemDescriptorNames;
  }

  /**
   * Get the item descriptor object for this itemdescriptor name.
   * @param pName the name of the item descriptor
   * @return The item descriptor object named pName, or null if there is none
   **/
  public RepositoryItemDescriptor getItemDescriptor(String pName) throws RepositoryException {
    return (RepositoryItemDescriptor)mItemDescriptorTable.get(pName);
  }

  /**
   * Get the item descriptor object for this RepositoryItemDescriptor.
   * 
   * @param pDesc the RepositoryItemDescriptor
   * @return RepositoryItemDescriptor the ItemDescriptor for this repository with the same name.
   * @exception RepositoryException thrown if there is another problem with 
   *        this repository
   */
  public RepositoryItemDescriptor getItemDescriptor(
      RepositoryItemDescriptor pDesc) throws RepositoryException 
  {
    // Returns this repository's descriptor of the same name, which may be a different object from
    // pDesc, or null if there is none.
    return getItemDescriptor(pDesc.getItemDescriptorName());
  }

  /**
   * Adds the given ItemDescriptor to this repository.
   * 
   * @param pItemDescriptor the RepositoryItemDescriptor to add
   */
  public void addItemDescriptor(RepositoryItemDescriptor pItemDescriptor) {
    synchronized (mItemDescriptorTable) {
      mItemDescriptorTable.put(pItemDescriptor.getItemDescriptorName(), 
          pItemDescriptor);

      // Both new arrays are sized from mItemDescriptors, which relies on mItemDescriptorNames
      // having the same length. As with views, the old arrays are left untouched.
      String[] tn = new String[mItemDescriptors.length + 1];
      RepositoryItemDescriptor[] ti = new RepositoryItemDescriptor[mItemDescriptors.length + 1];
      int i;
      for (i = 0; i < mItemDescriptors.length; i++) {
        tn[i] = mItemDescriptorNames[i];
        ti[i] = mItemDescriptors[i];
      }
      tn[i] = pItemDescriptor.getItemDescriptorName();
      ti[i] = pItemDescriptor;
      
      mItemDescriptorNames = tn;
      mItemDescriptors = ti;
    }
  }


  /**
   * Runs the repository setup once when this class is loaded,
   * before the empty item array is created.
   **/
  static {
    RepositorySetup.initialize();
    EMPTY_ITEM_ARRAY = new RepositoryItem[0];
  }


  //---------------------------------------------------------------------
  // property: GroupContainer
  //---------------------------------------------------------------------

  /**
   * The repository group container
   */
  RepositoryGroupContainer mGroupContainer;
  
  GroupProperties mGroupProperties;

  /**
   * Gets the repository group container for this repository.
   *
   * @return The repository group container
   * @beaninfo expert: true
   */
  public RepositoryGroupContainer getGroupContainer() {
    return mGroupContainer;
  }


  /**
   * Sets the repository group container for this repository.
   *
   * @param pGroupContainer  The repository group container
   **/
  public void setGroupContainer(RepositoryGroupContainer pGroupContainer) {
    mGroupContainer = pGroupContainer;
    
    // As we don't have the repository name otherwise, let's try a lookup
    String strRepositoryName = getExposedRepository() == null ? getRepositoryName():getExposedRepository().getRepositoryName();
    
    // Group properties are looked up once, here, under the exposed repository's name, or under
    // this repository's own name when the exposed repository is null. Changing either name
    // afterwards does not refresh them unless the groups cache is disabled. A null container
    // clears them.
    mGroupProperties =  pGroupContainer == null ? null:pGroupContainer.getGroupProperties(strRepositoryName);
  }

  //---------------------------------------------------------------------
  // ---- property: ExposedRepository
  //---------------------------------------------------------------------

  /**
   * The repository exposed to clients of this object.  By default
   * this is this repository itself.
   */
  Repository mExposedRepository = this;

  /**
   * The ExposedRepository property is used to retrieve the repository that is being
   * exposed to clients of this object.  By default the ExposedRepository
   * is this object.
   */
  public Repository getExposedRepository()
  {
    return mExposedRepository;
  }

  public void setExposedRepository(Repository pExposedRepository)
  {
    mExposedRepository = pExposedRepository;
  }

  //---------------------------------------------------------------------
  // property: TransactionManager
  //---------------------------------------------------------------------
  /**
   * The transaction manager.
   **/
  TransactionManager mTransactionManager;

  /**
   * Set the transaction manager.
   * @beaninfo expert: true
   *                 bound: false
   *           description: Transaction Manager associated with 
   *                        this component
   * @param pTransactionManager the TransactionManager
   **/
  public void setTransactionManager(TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }

  /**
   * Get the transaction manager.
   * @return the TransactionManager
   **/
  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }

  /**
   * Method that returns the appropriate GroupProperties object for this
   * repository instance.  If disable repository groups cache is true and a
   * group container is set, the group container is asked for the group
   * properties of the exposed repository's name each time.  Otherwise, the
   * stored group properties object is returned.
   * @see #setDisableRepositoryGroupsCache
   * @see #isDisableRepositoryGroupsCache
   */
  public GroupProperties getGroupProperties() {

    if (isDisableRepositoryGroupsCache())
    {
      // As we don't have the repository name otherwise, let's try a lookup
      String strRepositoryName = getExposedRepository() == null ?
              getRepositoryName() : getExposedRepository().getRepositoryName();
      // Without a container there is nothing to ask, so the stored value is returned even when
      // caching is disabled.
      return mGroupContainer == null ?
                  mGroupProperties :
                  mGroupContainer.getGroupProperties( strRepositoryName );
    }
    else
      return mGroupProperties;
  }


  /**
   * Sets the group properties for this container.
   *
   * @param pGroupProperties the group properties as a <code>GroupProperties</code>
   *        object
   * @return the new group properties
   */
  public GroupProperties setGroupProperties(GroupProperties pGroupProperties)
  {
    // While the groups cache is disabled and a container is set, getGroupProperties ignores this
    // stored value. The argument is returned unchanged.
    mGroupProperties = pGroupProperties;
    return pGroupProperties;
  }


  /**
   * Doesn't do anything for this impl.
   **/
  public void invalidateCaches() {
  }

  /**
   * Doesn't do anything for this impl.
   *
   * @param pGlobal if true, the operation will be performed on the global
   * cache; otherwise, it will be performed on the local cache.
   **/
  public void invalidateCaches(boolean pGlobal) {
  }

  /**
   * Copies the state from the specified repository implementation to this
   * implementation.
   * @param pSrc the specified repository implementation
   */
  public synchronized void copyFromOtherRepository(RepositoryImpl pSrc) {
    // The display name resource, resource bundle, exposed repository and groups cache flag are not
    // copied. Group properties are taken as stored in the source, not looked up again under this
    // repository's name.
    mGroupContainer = pSrc.mGroupContainer;
    mGroupProperties = pSrc.mGroupProperties;
    mTransactionManager = pSrc.mTransactionManager;
    mRepositoryName = pSrc.mRepositoryName;

    // Arrays and tables are copied, so a later addView or addItemDescriptor on either repository
    // leaves the other unchanged. Clone and the HashMap copy constructor are shallow, so both
    // repositories share the view and descriptor objects.
    mItemDescriptorNames = pSrc.mItemDescriptorNames.clone();
    mItemDescriptorTable = 
      new HashMap(pSrc.mItemDescriptorTable);
    mItemDescriptors = pSrc.mItemDescriptors.clone();
    mViewTable = new HashMap(pSrc.mViewTable);
    mViewNames = pSrc.mViewNames.clone();
    mViews = pSrc.mViews.clone();
    mDefaultViewName = pSrc.mDefaultViewName;

    mDebugLevel = pSrc.mDebugLevel;

    // The source's listeners are added to those this repository already has; none are removed.
    LogListener[] listeners = pSrc.getLogListeners();
    for (int i = 0; i < pSrc.getLogListenerCount(); i++)
      addLogListener(listeners[i]);
  }

  //---------------------------------------------------------------------
  // property: DebugLevel
  //---------------------------------------------------------------------
  /**
   * Debug level.
   **/
  int mDebugLevel = 5;

  /**
   * Set the debugging level.
   **/
  public void setDebugLevel(int pDebugLevel) {
    mDebugLevel = pDebugLevel;
  }

  public int getDebugLevel() {
    return mDebugLevel;
  }

  public void debug(String pMsg, int pLevel) {
    // Logs when the configured level is at least pLevel. With the default of 5, messages at levels
    // 1 to 5 are logged and those at 6 or more are not.
    if (getDebugLevel() >= pLevel)
      logDebug(pMsg);
  }

  
}
