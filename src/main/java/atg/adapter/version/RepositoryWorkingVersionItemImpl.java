package atg.adapter.version;

import atg.adapter.gsa.GSAItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryPropertyDescriptor;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;

/**
 A read-write repository item that represents a single versioned item of
 a particular version number.
 */
public class RepositoryWorkingVersionItemImpl
  extends RepositoryVersionItemImpl 
  implements RepositoryWorkingVersionItem
{
  /**
   * Class version string.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/version/RepositoryWorkingVersionItemImpl.java#2 $$Change: 651448 $";

  /**
   * These two flags mean something only when the matching populated flag is set, and only the
   * constructor taking added and deleted status sets them.
   */
  private boolean mAdded;
  private boolean mDeleted;
    
  /* cached display name. This is used to avoid lazy-loading */
  private String mDisplayNameCache = null;
  
  /**
   Constructs an instance in <code>pWorkspace</code>.
  
   @param pRepositoryId  The ATG item ID for this item.
   @param pVersionItem   The GSA item for this item.
   @param pDescriptor    The item descriptor.
   @param pWorkspace     The workspace in which this checked out item exists.
   */
  public RepositoryWorkingVersionItemImpl(String pRepositoryId,
                                          GSAItem pVersionItem,
                                          VersionItemDescriptor pDescriptor,
                                          Workspace pWorkspace)
  {
    super(pRepositoryId, pVersionItem, pDescriptor, pWorkspace);
  }

  /**
   Constructs an instance from a raw GSA id.
  
   @param pRawGSAId
   @param pDescriptor
   @param pWorkspace
   @param pTrueDescriptor true if the given descriptor is always returned as is
   */
  public RepositoryWorkingVersionItemImpl(String pRawGSAId,
                                          VersionItemDescriptor pDescriptor,
                                          Workspace pWorkspace,
                                          boolean pTrueDescriptor)
  {
    super(pRawGSAId, pDescriptor, pWorkspace, pTrueDescriptor);
  }

  /**
   Constructor for versioned item which sets the 'added' and 'deleted' status.
   @param pRawGSAId
   @param pDescriptor
   @param pWorkspace
   @param pTrueDescriptor true if expecting non delegating descriptor for this item
   @param pAdded true if this item was added in the specified workspace
   @param pDeleted true if has been deleted, false otherwise.
   */
  public RepositoryWorkingVersionItemImpl(
    String pRawGSAId,
    VersionItemDescriptor pDescriptor,
    Workspace pWorkspace,
    boolean pTrueDescriptor,
    boolean pAdded,
    boolean pDeleted)
  {
    // Both populated flags are set here, so isAdded works and isDeleted uses the stored flag
    // instead of reading the column.
    super(pRawGSAId, pDescriptor, pWorkspace, pTrueDescriptor);
    mAdded = pAdded;
    mAddedPopulated = true;
    mDeleted = pDeleted;
    mDeletedPopulated = true;
  }

  /**
  * Constructor that allows us to cache display name for this item.
  * @param pRawGSAId
  * @param pDescriptor
  * @param pWorkspace
  * @param pTrueDescriptor
  * @param pDisplayName name to use
  */
	public RepositoryWorkingVersionItemImpl(
		String pRawGSAId,
		VersionItemDescriptor pDescriptor,
		Workspace pWorkspace,
		boolean pTrueDescriptor,
		String pDisplayName) {
		super(pRawGSAId, pDescriptor, pWorkspace, pTrueDescriptor);
		// A null name leaves the cache empty, so the display name is computed normally.
		mDisplayNameCache = pDisplayName;
	}

  /**
   Change the deleted status of the checked out item
  
   @param pDeleted  to what value should this item's deleted state be set
   @exception RepositoryException If an error occurs
   */
  public void setDeleted(boolean pDeleted)
    throws RepositoryException
  {
    // Convert to Boolean
    Boolean val = (pDeleted) ? Boolean.TRUE : Boolean.FALSE;
    // This goes through setPropertyValue, so it fails with IllegalArgumentException on a
    // non-editable item. updateItem then persists the change.
    setPropertyValue(mRepository.getVersionDeletedColumnName(), val);
    mRepository.updateItem(this);
    mDeleted = pDeleted;
  }


  /**
   Change the version number of the immediate predecessor of this working item.
  
   @param pVersion  the new value of the predecessor version of the item
   @exception RepositoryException If an error occurs
   */
  public void setPredecessorVersion(Integer pVersion)
    throws RepositoryException
  {
    // The same editability rule applies. A null version is passed straight to the column.
    setPropertyValue(mRepository.getPredecessorColumnName(), pVersion);
    mRepository.updateItem(this);
  }


  //
  // ----------------------------------------------------------
  // --------------------- RepositoryMutableItem Interface -----
  // ----------------------------------------------------------
  //

  /**
   Set the property value by assigning the value <code>pPropertyValue</code>
   to the property named <code>pPropertyName</code>.
  
   @param pPropertyName  the property for which to set the value
   @param pPropertyValue the value to set for this property
   @exception IllegalArgumentException the thrown exception if the property
   could not be set
   */

  public void setPropertyValue(String pPropertyName, Object pPropertyValue)
  {
    // Setting properties is only allowed if the item is editable
    try {
      // Writes are refused unless the editable column is true. Both a non-editable item and a
      // failure reading that column end as IllegalArgumentException. The original error survives
      // only in the log.
      if (! isEditable()) {
        throw new IllegalArgumentException
          (formatMsg("setPropertyNonWorking",
                     getItemDescriptor().getItemDescriptorName(),
                     getRepositoryId()));
      }
    }
    catch (RepositoryException e) {
      if (mRepository.isLoggingError())  {
        mRepository.logError(e);
      }                            
      throw new IllegalArgumentException("setPropertyValue() failed");
    }

    // The workspace line is pushed so the write lands in this workspace's context, and it is
    // popped in finally even when the set throws.
    if (mLine != null) WorkingContext.pushDevelopmentLine(mLine);
    try {
      getVersionItem().setPropertyValue(pPropertyName, pPropertyValue);
      // delete the cached value rather than rebuilding. This will allow to avoid
      //  display name calculation in case this method is called multiple times.
      mDisplayNameCache = null;
    }
    finally {
      if (mLine != null) WorkingContext.popDevelopmentLine();
    }
  }

  /**
   * Retrieve the old value of the given property descriptor.
   *
   * @param pPropertyDescriptor the property that you wish to retrieve the old value for
   *
   * @return Object the old value of the property
   * @exception IllegalArgumentException - if param is null or not a property of this item
   */
  public Object getOldPropertyValue(RepositoryPropertyDescriptor pPropertyDescriptor) {

  if (pPropertyDescriptor == null) {
      throw new IllegalArgumentException("getOldPropertyValue() failed, "+
                                         "null property");
    }
    // Validate parameter
    String name = pPropertyDescriptor.getName();
    // The name must exist on the versioned descriptor, otherwise IllegalArgumentException.
    RepositoryPropertyDescriptor prop =
      (RepositoryPropertyDescriptor)getVersionItemDescriptor().getPropertyDescriptor(name);
    if (prop == null) {
      throw new IllegalArgumentException("getOldPropertyValue() failed, "+
                                         "invalid property name '"+name+"'");
    }

    // The old value is then read through the wrapped descriptor's property of the same name,
    // because the GSA item is asked with that descriptor rather than the versioned one.
    prop =
      (RepositoryPropertyDescriptor)getVersionItemDescriptor().getWrappedDescriptor().
        getPropertyDescriptor(name);

    if (mLine != null) WorkingContext.pushDevelopmentLine(mLine);
    try {
      return getVersionItem().getOldPropertyValue(prop);
    }
    finally {
      if (mLine != null) WorkingContext.popDevelopmentLine();
    }
  }
  /**
   * Returns a user-friendly name for the item.
   * If a cached display name exists it is returned, otherwise
   * super's method is called.
   *
   * @return  the item's display name
   */
  @Override
  public String getItemDisplayName() {
    // A cached name always wins over computing it from the display-name property. Any successful
    // setPropertyValue clears it.
    if (mDisplayNameCache != null) {
      return mDisplayNameCache;
    }
    else {
      return super.getItemDisplayName();
    }
  }
  
  /**
   * 
   * @return This method returns true if a display name is currently cached.
   */
  public boolean isDisplayNameCached() {
  	if (mDisplayNameCache != null) {
  		return true;
  	}
	return false;
  }
  /**
   Move the item from the workspace to which it currently belongs, to the
   specified workspace
  
   @param pWorkspace  Workspace to which the item is to be transfered
   @exception RepositoryException If an error occurs
   */
  public void move (Workspace pWorkspace)
    throws RepositoryException
  {
    // The workspace column stores the workspace ID. The editability check in setPropertyValue
    // applies, and updateItem persists the move.
    setPropertyValue(mRepository.getWorkspaceColumnName(), pWorkspace.getID());
    mRepository.updateItem(this);
  }

  /**
   * Can be used to check whether item was added, or "changed".
   * Data required to calculate this is only populated when the item
   * was constructed with its 'added' and 'deleted' status.
   * 
   * @return This method returns TRUE if this current working item has been added to the workspace.
   * @throws IllegalStateException if data required to calculate this value
   *     was not populated. Use isAddedPopulated() to determine if
   *     isAdded() can be used.
   */
  public boolean isAdded()  {
    // This throws unless the item came from the constructor taking added and deleted status.
    if(!isAddedPopulated())
      throw new IllegalStateException("isAdded() method cannot be used because the data backing it was not populated. Use isAddedPopulated() method to check if isAdded() can be used.");    
    return mAdded;
  }
    
  boolean mAddedPopulated = false;
    
  /**
   * Use this method to determine if isAdded() can be used, instead of having 
   * to catch IllegalStateException which is error prone.
   * @return This method returns TRUE if data that is required for isAdded() is populated.
   */
  public boolean isAddedPopulated() {        
    return mAddedPopulated;
  }

  /**
   * Returns whether this item is deleted. 
   * 
   * @throws RepositoryException
   * @see RepositoryVersionItem#isDeleted()
   * @see #isDeletedPopulated()
   */
  @Override
  public boolean isDeleted() throws RepositoryException {
    // When populated, the flag stored at construction is returned without reading the deleted
    // column.
    if(isDeletedPopulated())
      return mDeleted;
    else
      return super.isDeleted();
  }
  
  boolean mDeletedPopulated = false;
  
  /**
   * Returns whether data required to calculate whether an item is deleted is populated or not.
   * If it is, isDeleted uses it instead of reading the version item.
   * @return This method returns TRUE if data used to calculate isDeleted is populated.
   */
  public boolean isDeletedPopulated() {
    return mDeletedPopulated;
  }
}
