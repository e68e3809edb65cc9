package atg.adapter.version;

import atg.adapter.gsa.GSAItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryPropertyDescriptor;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;

/**
 * Class used to represent a Version item that is also a content repository item. This means that the same item can
 * be retrieved as a RepositoryItem and as a ContentRepositoryItem.
 * 
 */
public class RepositoryContentWorkingVersionItemImpl   
  extends RepositoryContentVersionItemImpl
  implements RepositoryWorkingVersionItem {
  
  /** CVS Class version string. */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/version/RepositoryContentWorkingVersionItemImpl.java#2 $$Change: 651448 $";
  
  /**
   * This is meaningful only while mAddedPopulated is true, which only the added/deleted
   * constructor sets.
   */
  private boolean mAdded;

  private boolean mDeleted;
  
  /**
   * This member holds the name of the working item which is 
   * cached for list screen view benefit, can be null if the 
   * name is not yet cached.
   */
  private String mDisplayNameCache = null;
  
  
  /**
   * Creates a new WorkingVersionItem object with the specified business ID, and workspace. 
   * 
   * @param pRepositoryId must be non-null and forms the permanent repository ID
   * @param pVersionItem must be non-null representing underlying item that we are wrapping.<br>
   * <font color="red">Specified object pVersionItem is manipulated by actual
   * implementations of the contract set by interface <code>
   * WorkingVersionItem</code> when needed and thus the current version
   * of <code>pVersionItem</code> essentially becomes unusable for calling 
   * clients in that sense.</font>
   * @param pDescriptor must be non-null
   * @param pWorkspace for in which this object exists
   */
  public RepositoryContentWorkingVersionItemImpl(String pRepositoryId, GSAItem pVersionItem, 
                              VersionItemDescriptor pDescriptor, Workspace pWorkspace)
  {
    super(pRepositoryId, pVersionItem, pDescriptor, pWorkspace);
  }

  public RepositoryContentWorkingVersionItemImpl(String pRawGSAID, 
                                                 VersionItemDescriptor pDescriptor,
                                                 Workspace pWorkspace,
                                                 boolean pTrueDescriptor)
  {
    super(pRawGSAID, pDescriptor, pWorkspace, pTrueDescriptor);
  }

  /**
   * Creates a new WorkingVersionItem object with the specified business ID, and workspace, and knowing if the
   * item has been added or removed from the working workspace.
   * 
   * @param pTrueDescriptor is true if the descriptor is the real descriptor defined in the repository, or false if it
   * is the wrapped version of the descriptor
   * @param pAdded true if the item was added to the workspace
   * @param pDeleted true if the item was deleted in this workspace
   */
  public RepositoryContentWorkingVersionItemImpl(String pRawGSAID, VersionItemDescriptor pDescriptor,
                                                 Workspace pWorkspace, boolean pTrueDescriptor, boolean pAdded, 
                                                 boolean pDeleted) 
  {
    super(pRawGSAID, pDescriptor, pWorkspace, pTrueDescriptor);
    mAdded = pAdded;
    // Both flags are marked populated before the check. The throw below keeps such an instance
    // from ever being returned.
    mAddedPopulated = true;
    mDeleted = pDeleted;
    mDeletedPopulated = true;
    
    // Added and deleted exclude each other. The check runs after the superclass constructor.
    if (pAdded && pDeleted)
      throw new IllegalArgumentException("Not both pAdded and pDeleted can be true.");
  }

  /**
   * Along with other constructor parameters, this constructor
   * takes cache value to be set for display name for this 
   * working item object. If being passed as non-null, the 
   * member <code>mDisplayNameCache</code> holds it.
   * <p>The value passed is used as it is without any additional 
   * initialization operations over it. 
   * 
   * @param pDisplayName <code>String</code> value representing the 
   * name of this working item to be cached to represent this object.
   * This can be null indicating that no cache value need to be set.
   */
  public RepositoryContentWorkingVersionItemImpl(String pRawGSAID, 
                                                 VersionItemDescriptor pDescriptor,
                                                 Workspace pWorkspace,
                                                 boolean pTrueDescriptor, 
                                                 String pDisplayName)
  {
    super(pRawGSAID, pDescriptor, pWorkspace, pTrueDescriptor);
    // This constructor leaves added and deleted unpopulated. isAdded() then throws, and
    // isDeleted() defers to the superclass.
    mDisplayNameCache = pDisplayName;
  }
  
  /**
   * Sets a flag to indicate if this item was deleted from the working workspace or not. Deleted items are physically
   * kept in the working workspace, but are returned as if they didn't exist.
   * @param pDeleted new value to set
   * @throws RepositoryException if the item cannot be updated
   */
  public void setDeleted(boolean pDeleted) throws RepositoryException {
    // This goes through this class's setPropertyValue, so the item must be editable and the
    // display name cache is cleared. The change is written at once.
    Boolean val = pDeleted ? Boolean.TRUE : Boolean.FALSE;
    setPropertyValue(mRepository.getVersionDeletedColumnName(), val);
    mRepository.updateItem(this);
    mDeleted = pDeleted;
  }

  /**
   * Updates the reference of the predecessor version of this working item
   * to the new value supplied as version id by <code>pVersion</code>.
   * 
   * @param pVersion value that represents the predecessor 
   * version of this working item.
   * 
   * @throws RepositoryException if an error occurs while changing the predecessor
   * property for this working item to supplied <code>pVersion</code> value.
   */
  public void setPredecessorVersion(Integer pVersion) throws RepositoryException {
    // The value is stored as given, null included, and written at once.
    setPropertyValue(mRepository.getPredecessorColumnName(), pVersion);
    mRepository.updateItem(this);
  }
  
  
  public void setPropertyValue(String pPropertyName, Object pPropertyValue) {
    try {
      // Both a non-editable item and a failed editability check surface as
      // IllegalArgumentException. The underlying RepositoryException is only logged.
      if (!isEditable())
        throw new IllegalArgumentException(formatMsg("setPropertyNonWorking", 
                                          getItemDescriptor().getItemDescriptorName(), getRepositoryId()));
    } catch (RepositoryException e) {
      if (mRepository.isLoggingError())
        mRepository.logError(e);
      throw new IllegalArgumentException("setPropertyValue() failed");
    }
    
    if (mLine != null) 
      WorkingContext.pushDevelopmentLine(mLine);
    try {
      getVersionItem().setPropertyValue(pPropertyName, pPropertyValue);
      // The cache is cleared after every successful write, since any property may feed the display
      // name. If the write throws, the cache is kept.
      mDisplayNameCache = null;
    }finally{
    if (mLine != null) 
      WorkingContext.popDevelopmentLine();
    }    
  }
  
  /**
   * Looks the property up by name on the wrapped descriptor before asking
   * the underlying version item for its old value.
   */
  public Object getOldPropertyValue(RepositoryPropertyDescriptor pPropertyDescriptor) {
    if (pPropertyDescriptor == null) throw new IllegalArgumentException("getOldPropertyValue() failed, null property");
    String name = pPropertyDescriptor.getName();
    // The name must exist on the version descriptor. The value is then read using the wrapped
    // descriptor's property of the same name.
    RepositoryPropertyDescriptor prop = (RepositoryPropertyDescriptor) getVersionItemDescriptor().getPropertyDescriptor(name);
    if (prop == null)
      throw new IllegalArgumentException("getOldPropertyValue() failed, invalid property name '" + 
          name + "'");
    prop = (RepositoryPropertyDescriptor) getVersionItemDescriptor().getWrappedDescriptor().
        getPropertyDescriptor(name);
    if (mLine != null) 
      WorkingContext.pushDevelopmentLine(mLine);
    try {
      return getVersionItem().getOldPropertyValue(prop);
    } finally {
      if (mLine != null) 
        WorkingContext.popDevelopmentLine();
    }
  }

  /**
   * Please refer API doc of overriden method.
   * This method tries to get cached value for property 
   * <code>displayName</code> of the item and if not present, then it 
   * tries to get data from <code>super</code> version which tries to get 
   * the property and thus has performance overhead compared to cached value.
   * 
   * @return <code>String</code> value representing the name of this
   * working version item using cached value if present.  
   */
  @Override
  public String getItemDisplayName() {
    // The cached name is returned as given. Only the constructor sets it, and only
    // setPropertyValue clears it.
    if(mDisplayNameCache != null) {
      return mDisplayNameCache;
    }
    else {
      return super.getItemDisplayName();
    }
  }
  
  /**
   * Indicates if the mDisplayNameCache has a cached value or not.
   * 
   * @return true if mDisplayNameCache is cached otherwise false.
   */
  public boolean isDisplayNameCached() {
    if(mDisplayNameCache != null) {
      return true;
    }
    else {
      return false;
    }
  }
  
  /**
   * Moves this working item into a different working workspace. The
   * workspace column name used is the one obtained from the VersionRepository
   * object.
   * @param pWorkspace the workspace that this working item will be put
   * in.
   * @throws RepositoryException if an error occurs while changing the workspace
   * for this working item to the supplied <code>pWorkspace</code> value.
   */
  public void move(Workspace pWorkspace) throws RepositoryException {
    // The workspace id is written at once. A null workspace fails before anything is set.
    setPropertyValue(mRepository.getWorkspaceColumnName(), pWorkspace.getID());
    mRepository.updateItem(this);
  }
  
  /**
   * Returns whether the item was added to the workspace.
   * @throws IllegalStateException if the added status was not populated
   */
  public boolean isAdded() {
    // This throws instead of defaulting to false, so callers must check isAddedPopulated() first.
    if (!isAddedPopulated())
      throw new IllegalStateException("isAdded() method cannot be used because the data backing it " +
                                      "was not populated. Use isAddedPopulated() method to check if " +
                                      "isAdded() can be used.");
    return mAdded;
  }
  
  /**
   * This member holds the populated status of <code>mAdded</code> member,
   * if it is true then this status is populated to give some meaning to 
   * the actual value obtained by <code>mAdded</code>. If it is false, the value of 
   * <code>mAdded</code> carry no meaning and a call to <code>isAdded()</code>
   * method should be avoided.
   */
  boolean mAddedPopulated = false;
  
  /**
   * Returns whether the added status of this item is populated.
   * 
   * @return <code>mAddedPopulated</code> status
   */
  public boolean isAddedPopulated() {
    return mAddedPopulated;
  }
  
  /**
   * Returns the populated deleted status if present, otherwise falls back
   * to the <code>super</code> version.
   */
  @Override
  public boolean isDeleted() throws RepositoryException {
    // Unlike isAdded(), this never throws for unpopulated data. It falls back to the superclass
    // instead.
    if(isDeletedPopulated()){
      return mDeleted;      
    }
    else{
      return super.isDeleted();
    }
  }

  /**
   * This member holds the populated status of <code>mDeleted</code> member,
   * if it is true then this status is populated to give some meaning to 
   * the actual value obtained by <code>mDeleted</code>. If it is false, the value of 
   * <code>mDeleted</code> carry no meaning and a call to <code>isDeleted()</code>
   * falls back to the <code>super</code> version.
   */
  boolean mDeletedPopulated = false;
  
  /**
   * Returns whether the deleted status of this item is populated.
   * 
   * @return <code>mDeletedPopulated</code> status
   */
  public boolean isDeletedPopulated() {
    return mDeletedPopulated;
  }
}
