package atg.adapter.version;

import atg.adapter.gsa.GSAItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryPropertyDescriptor;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;

/**
 * This class represents a folder in a working area within a VC-enabled
 * GSA.  It provides quick access to the latest working version of an
 * asset.  It is an editable repository item, so its properties can be set.
 *
 **/

public class RepositoryFolderWorkingVersionItemImpl 
  extends RepositoryFolderVersionItemImpl
  implements RepositoryWorkingVersionItem {

//--------------------------------------------------------
//
//  CLASS FIELDS AND CONSTANTS 
//
//--------------------------------------------------------

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/version/RepositoryFolderWorkingVersionItemImpl.java#2 $$Change: 651448 $";

//--------------------------------------------------------
//
//  MEMBERS 
//
//--------------------------------------------------------

  //--------------------------------------
  private boolean mAdded;
  /**
   * Meaningful only when mDeletedPopulated is true; likewise mAdded only when mAddedPopulated is
   * true.
   */
  private boolean mDeleted;
  /**
   * Null means no display name is cached. Set only by the display-name constructor and cleared by
   * every setPropertyValue call.
   */
  private String mDisplayNameCache = null;

//--------------------------------------------------------
//
//  CONSTRUCTORS
//
//--------------------------------------------------------
  //--------------------------------------
  /**
   * Constructs a new working version repository folder.
   *
   * @param pRepositoryId the folder item repository id
   * @param pVersionItem the version asset (wrapper)
   * @param pDescriptor the item descriptor
   * @param pWorkspace the workspace context
   *
   */

  public RepositoryFolderWorkingVersionItemImpl(String pRepositoryId,
                                                GSAItem pVersionItem,
                                                VersionItemDescriptor pDescriptor,
                                                Workspace pWorkspace) {
    // The workspace is passed as the superclass's development line.
    super(pRepositoryId, pVersionItem, pDescriptor, pWorkspace);
  }

  //--------------------------------------
  /**
   * Constructs a new working version repository folder with 
   * no underlying asset.
   *
   * @param pRawGSAId the raw gsa item id
   * @param pDescriptor the item descriptor
   * @param pWorkspace the development context
   * @param pTrueDescriptor flag indicating <code>pDescriptor</code> is descriptor type
   *
   */

  public RepositoryFolderWorkingVersionItemImpl(String pRawGSAId,
                                                VersionItemDescriptor pDescriptor,
                                                Workspace pWorkspace,
                                                boolean pTrueDescriptor) {
    super(pRawGSAId, pDescriptor, pWorkspace, pTrueDescriptor);
  }

  //--------------------------------------
  /**
   * Constructs a new working version repository folder with
   * no underlying asset.
   *
   * @param pRawGSAId the raw gsa item id
   * @param pDescriptor the item descriptor
   * @param pWorkspace the development context
   * @param pTrueDescriptor flag indicating <code>pDescriptor</code> is descriptor type
   * @param pAdded does this version asset represent a new asset 
   * @param pDeleted does this version asset represent a deleted asset
   *
   */

  public RepositoryFolderWorkingVersionItemImpl(String pRawGSAId,
                                                VersionItemDescriptor pDescriptor,
                                                Workspace pWorkspace,
                                                boolean pTrueDescriptor,
                                                boolean pAdded,
                                                boolean pDeleted) {
    super(pRawGSAId, pDescriptor, pWorkspace, pTrueDescriptor);
    // Only this constructor marks the added and deleted flags as known; with the other
    // constructors isAdded throws and isDeleted reads the stored state.
    mAdded = pAdded;
    mAddedPopulated = true;
    mDeleted = pDeleted;
    mDeletedPopulated = true;
  }

  //--------------------------------------
  /**
   * Constructs a new working version repository folder with
   * no underlying asset and a cached display name.
   *
   * @param pRawGSAId the raw gsa item id
   * @param pDescriptor the item descriptor
   * @param pWorkspace the development context
   * @param pTrueDescriptor flag indicating <code>pDescriptor</code> is descriptor type
   * @param pDisplayName the display name to cache
   *
   */

  public RepositoryFolderWorkingVersionItemImpl(String pRawGSAId,
                                                VersionItemDescriptor pDescriptor,
                                                Workspace pWorkspace,
                                                boolean pTrueDescriptor,
                                                String pDisplayName) {
    super(pRawGSAId, pDescriptor, pWorkspace, pTrueDescriptor);
    // getItemDisplayName returns this value until the first property is set, so the superclass
    // lookup is skipped while it holds.
    mDisplayNameCache = pDisplayName;
  }

//--------------------------------------------------------
//
//  PUBLIC METHODS 
//
//--------------------------------------------------------
  //--------------------------------------
  /**
   * Sets whether or not this item is deleted from this 
   * particular version.
   **/

  public void setDeleted(boolean pDeleted) throws RepositoryException {
    Boolean val = (pDeleted)?(Boolean.TRUE):(Boolean.FALSE);
    // Goes through the override below, so a non-editable item throws IllegalArgumentException and
    // updateItem is never reached.
    setPropertyValue(mRepository.getVersionDeletedColumnName(), val);
    mRepository.updateItem(this);
    mDeleted = pDeleted;
  }

  //--------------------------------------
  /**
   * Sets the predecessor version of this version asset.
   **/

  public void setPredecessorVersion(Integer pVersion) throws RepositoryException {
    // As with setDeleted, a non-editable item fails with IllegalArgumentException before anything
    // is persisted.
    setPropertyValue(mRepository.getPredecessorColumnName(), pVersion);
    mRepository.updateItem(this);
  }

  //--------------------------------------
  /**
   * Overrides the super's method because we want to prevent property
   * updates on frozen items.
   **/

  public void setPropertyValue(String pPropertyName, 
                               Object pPropertyValue) {
    try {
      // The IllegalArgumentException for a non-editable item is not a RepositoryException, so it
      // passes the catch unchanged; only a RepositoryException from the editability check is
      // logged and replaced by a generic IllegalArgumentException without the cause.
      if (!isEditable()) 
        throw new IllegalArgumentException(formatMsg("setPropertyNonWorking", 
                                                     getItemDescriptor().getItemDescriptorName(),
                                                     getRepositoryId()));
    } catch (RepositoryException e) {
      if (mRepository.isLoggingError())
        mRepository.logError(e);
      throw new IllegalArgumentException("setPropertyValue() failed");
    }

    if (mLine != null)
      WorkingContext.pushDevelopmentLine(mLine);

    try {
      getVersionItem().setPropertyValue(pPropertyName, pPropertyValue);
      // Any property write drops the cached display name, whichever property changed; the cache is
      // kept if the write throws.
      mDisplayNameCache = null;
    } finally {
      if (mLine != null)
        WorkingContext.popDevelopmentLine();
    }
  }

  //--------------------------------------
  /**
   * Returns the old version of a property value,
   * in the case the version of this item is not the head.
   *
   * @param pPropertyDescriptor the object containing the property descriptor
   *
   * @throws IllegalArgumentException if <code>pPropertyDescriptor</code> is <code>null</code>
   * @throws IllegalArgumentException if pPropertyDescriptor is of an illegal type
   **/

  public Object getOldPropertyValue(RepositoryPropertyDescriptor pPropertyDescriptor) {
    if (pPropertyDescriptor == null)
      throw new IllegalArgumentException("getOldPropertyValue() failed, null property");

    // First check if it's a valid gsa item descriptor property
    String name = pPropertyDescriptor.getName();
    RepositoryPropertyDescriptor prop;
    // The name is first checked against the version item descriptor; an unknown name fails here.
    prop = (RepositoryPropertyDescriptor)
      getVersionItemDescriptor().getPropertyDescriptor(name);
    if (prop == null) 
      throw new IllegalArgumentException("getOldPropertyValue() failed, invalid property name '" + name + "'");
    // The descriptor handed to the version item is the wrapped descriptor's property of the same
    // name, not the one checked above.
    prop = (RepositoryPropertyDescriptor)
    getVersionItemDescriptor().getWrappedDescriptor().getPropertyDescriptor(name);

    // To support in-line push
    if (mLine != null) 
      WorkingContext.pushDevelopmentLine(mLine);

    try {
      return getVersionItem().getOldPropertyValue(prop);
    } finally {
      if (mLine != null) 
        WorkingContext.popDevelopmentLine();
    }
  }

  //--------------------------------------
  /**
   * Returns the display name of this item. If a display name was cached
   * at construction and no property has been set since, that value
   * is returned.  Otherwise the default implementation
   * from the superclass is invoked to obtain the display name.
   *
   *
   **/

  @Override
  public String getItemDisplayName() {
    // A cached name takes precedence over the superclass lookup.
    if (mDisplayNameCache != null) {
      return mDisplayNameCache;
    }
    return super.getItemDisplayName();
  }


//--------------------------------------------------------

  //--------------------------------------
  /**
   * Determines if the item display name has been cached.
   * @return True if the diaply name has been chached, otherwise false.
   */
  public boolean isDisplayNameCached() {
    // True only between construction with a display name and the first property write.
    if (mDisplayNameCache != null) {
      return true;
    }
    return false;
  }
//--------------------------------------------------------
//
//  RepositoryWorkingVersionItem methods
//
//--------------------------------------------------------

//--------------------------------------
  // from interface atg.adapter.version.RepositoryWorkingVersionItem

  public void move(Workspace pWorkspace) throws RepositoryException {
    // Stores the workspace id in the workspace column and persists it; a non-editable item throws
    // before the update.
    setPropertyValue(mRepository.getWorkspaceColumnName(), pWorkspace.getID());
    mRepository.updateItem(this);
  }

//--------------------------------------
  /*
   * Returns the added flag given at construction; it can only be used
   * when that flag was populated.
   */
  // from interface atg.adapter.version.RepositoryWorkingVersionItem

  public boolean isAdded() {
    // Only the six-argument constructor populates the added flag; callers should test
    // isAddedPopulated first.
    if (!isAddedPopulated()) {
      throw new IllegalStateException("isAdded() method cannot be used because the " +
                                       "data backing it was not populated. Use isAddedPopulated() " +
                                       "method to check if isAdded() can be used.");
    }
    return mAdded;
  }
  /**
   * Declared after the constructors, but Java runs this initializer before any constructor body,
   * so the true set in the six-argument constructor is not overwritten.
   */
  boolean mAddedPopulated = false;
  public boolean isAddedPopulated() { return mAddedPopulated; }

  //--------------------------------------
  // from interface atg.adapter.version.RepositoryVersionItem

  @Override
  public boolean isDeleted() throws RepositoryException {
    // A deleted flag given at construction takes precedence over the stored state.
    if (isDeletedPopulated()) {
      return mDeleted;
    }
    // Fall back to the superclass lookup
    return super.isDeleted();
  }
  /**
   * Same initializer ordering as mAddedPopulated.
   */
  boolean mDeletedPopulated = false;
  public boolean isDeletedPopulated() { return mDeletedPopulated; }
}   // end of class
