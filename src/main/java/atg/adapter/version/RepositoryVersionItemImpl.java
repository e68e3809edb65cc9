package atg.adapter.version;

import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.beans.DynamicPropertyDescriptor;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryUtils;
import atg.versionmanager.Branch;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionManager;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.sql.Timestamp;
import java.util.Collection;

/**
 * A read-only repository item that represents a single item of a particular version number.
 */
public class RepositoryVersionItemImpl
  implements RepositoryVersionItem, RepositoryItem, Comparable
{
  /**
   * Class version string.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/version/RepositoryVersionItemImpl.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Member variables
  //-------------------------------------
  //
  // The repository item id for this item
  /** The repository id. */
  String mRepositoryId;

  //
  // The versioned repository - i.e. the repository that returned this item
  /** The versioned repository. */
  VersionRepository mRepository;

  /** The item descriptor for this item. */
  VersionItemDescriptor mItemDescriptor;

  /** The development line for the workspace in which this item exists. */
  DevelopmentLine mLine; // null means check in; non-null means workspace

  //
  // localized message resource keys
  /** Error key. */
  private static final String ERR_INVALID_PROP_VAL = "invalidPropVal";
  /**
   * The version item.
   *
   * @return The version item.
   */
  GSAItem getVersionItem()
  {
    // Only the raw-id constructor leaves the version item unset, so it is fetched here on first
    // use and then cached. The checked RepositoryException becomes an IllegalStateException so
    // callers with no throws clause, such as isTransient and getPropertyValue, can still use this.
    if (mVersionItem == null) {
      try {
        mVersionItem = mItemDescriptor.getVersionItem(mRawGSAId);
      }
      catch (RepositoryException exp) {
        throw new IllegalStateException("No such version item found " + 
                                        mRawGSAId);
      }
    }
    return mVersionItem;
  }

  /** The GSA item. */
  GSAItem mVersionItem; // delay fetching the version item

  /** The raw repository ID. */
  private String mRawGSAId;

  /**
   * This stays false for the first constructor, so getItemDescriptor runs its subtype check there
   * as well.
   */
  private boolean mTrueDescriptor;

  /**
   * Constructs an instance.
   *
   * @param pRepositoryId
   *            The ATG item ID for this item.
   * @param pVersionItem
   *            The GSA item for this item.
   * @param pDescriptor
   *            The item descriptor.
   * @param pLine
   *            The development line.
   */
  public RepositoryVersionItemImpl(String pRepositoryId, GSAItem pVersionItem,
                                   VersionItemDescriptor pDescriptor,
                                   DevelopmentLine pLine)
  {
    mVersionItem = pVersionItem;
    mItemDescriptor = pDescriptor;
    mRepository = mItemDescriptor.getVersionRepository();
    mRepositoryId = pRepositoryId;
    mLine = pLine;
  }

  /**
   *  Constructs an instance.
   *
   * @param pRawGSAId
   *            The GSA item ID for this item.
   * @param pDescriptor
   *            The item descriptor.
   * @param pLine
   *            The development line.
   * @param pTrueDescriptor
   *            true if the given descriptor is always returned as is.
   */
  public RepositoryVersionItemImpl(String pRawGSAId,
                                   VersionItemDescriptor pDescriptor,
                                   DevelopmentLine pLine, boolean pTrueDescriptor) {
    // The repository id is left null here. getRepositoryId derives it later from the raw id.
    mItemDescriptor = pDescriptor;
    mRepository = mItemDescriptor.getVersionRepository();
    mRawGSAId = pRawGSAId;
    mLine = pLine;
    mTrueDescriptor = pTrueDescriptor;
  }
  
  /**
   * Return true if this current version item may be modified (checked out).
   * The return value is the boolean value of the version editable
   * column of the underlying version item.
   *
   * @return True if this current version item may be checked out.
   * @exception RepositoryException If an error occurs.
   */
  public boolean isEditable() throws RepositoryException {
    String propname = mRepository.getVersionEditableColumnName();
    Object tmp = getVersionItem().getPropertyValue(propname);
    // A null value also fails this test, so a missing editable flag raises an exception rather
    // than reading as false. The same rule applies to the other Boolean and String columns below.
    if (! (tmp instanceof Boolean)) {
      throw new RepositoryException(formatMsg(ERR_INVALID_PROP_VAL,
                                              propname, tmp));
    }
    return ((Boolean) tmp).booleanValue();
  }

  /**
   * Return true if this current version item has been deleted.  The return value is
   * the boolean value of the version deleted column of the underlying version item.
   *
   * @return True if this current version item has been deleted as the result
   *          of a check in of a checked out item that had been deleted.
   * @exception RepositoryException If an error occurs.
   */
  public boolean isDeleted() throws RepositoryException {
    String propname = mRepository.getVersionDeletedColumnName();
    Object tmp = getVersionItem().getPropertyValue(propname);
    if (! (tmp instanceof Boolean)) {
      throw new RepositoryException(formatMsg(ERR_INVALID_PROP_VAL,
                                              propname, tmp));
    }
    return ((Boolean) tmp).booleanValue();
  }

  /**
   * Return the version number of this item.
   *
   * @return The version number of this item.
   * @exception RepositoryException If an error occurs.
   */
  public Integer getVersion() throws RepositoryException {
    // A raw id holds the id column values followed by the version, so the element at index
    // idColCount is the version. With one id column, vals[0] is the id and vals[1] is the version.
    // Reading it here avoids fetching the version item.
    if (mRawGSAId != null) {
      GSAId rawId = mItemDescriptor.getWrappedDescriptor().stringToRawId(mRawGSAId);
      int idColCount = mItemDescriptor.getPrimaryTable().getIdColumnCount();
      Object[] vals = rawId.getValues();
      return new Integer(vals[idColCount].toString());
    }
    String propname = mRepository.getAssetVersionColumnName();
    Object tmp = getVersionItem().getPropertyValue(propname);
    if (! (tmp instanceof Integer)) {
      throw new RepositoryException(formatMsg(ERR_INVALID_PROP_VAL,
                                              propname, tmp));
    }
    return (Integer) tmp;
  }

  /**
   * Return the version number of the item that was the direct predecessor to
   * this item.
   *
   * @return The version number of this item's predecessor.
   * @exception RepositoryException If an error occurs.
   */
  public Integer getPredecessorVersion() throws RepositoryException {
    String propname = mRepository.getPredecessorColumnName();
    Object tmp = getVersionItem().getPropertyValue(propname);
    // A null predecessor means there is none and yields null. This check comes before the type
    // test so that null is not reported as an invalid value.
    if (tmp == null) return null;
    if (! (tmp instanceof Integer)) {
      throw new RepositoryException(formatMsg(ERR_INVALID_PROP_VAL,
                                              propname, tmp));
    }
    return (Integer) tmp;
  }

  /**
   * Returns the direct predecessor to this item.
   *
   * @return The predecessor item.
   * @exception RepositoryException If an error occurs.
   */
  public RepositoryVersionItem getPredecessorVersionItem() throws RepositoryException {
    String propname = mRepository.getPredecessorColumnName();
    Object tmp = getVersionItem().getPropertyValue(propname);
    if (tmp == null) return null;
    if (! (tmp instanceof Integer)) {
      throw new RepositoryException(formatMsg(ERR_INVALID_PROP_VAL,
                                              propname, tmp));
    }
    int ver = ((Integer) tmp).intValue();

    // The predecessor is looked up under the same repository id and descriptor name, with only the
    // version changed.
    return mRepository.getVersionItem(getRepositoryId(),
                                      mItemDescriptor.getItemDescriptorName(),
                                      ver);
  }

  /**
   * Returns the workspace in which the corresponding checked out item was last checked in.
   *
   * @return The workspace of the last check in of this versioned item.
   * @exception RepositoryException If an error occurs.
   * @exception VersionException If could not retrieve workspace.
   */
  public Workspace getWorkspace() throws RepositoryException, VersionException {
    String propname = mRepository.getWorkspaceColumnName();
    Object tmp = getVersionItem().getPropertyValue(propname);
    if (! (tmp instanceof String)) {
      throw new RepositoryException(formatMsg(ERR_INVALID_PROP_VAL,
                                              propname, tmp));
    }
    return getVersionManager().getWorkspaceByID((String)tmp);
  }

  /**
   * Returns the branch to which this item belongs.
   *
   * @return The branch of this item.
   * @exception RepositoryException If an error occurs.
   * @exception VersionException If could not retrieve branch.
   */
  public Branch getBranch() throws RepositoryException, VersionException {
    String propname = mRepository.getBranchColumnName();
    Object tmp = getVersionItem().getPropertyValue(propname);
    if (! (tmp instanceof String)) {
      throw new RepositoryException(formatMsg(ERR_INVALID_PROP_VAL,
                                              propname, tmp));
    }
    return getVersionManager().getBranchByID((String)tmp);
  }

  /**
   * Returns true if this item is the head of its branch.
   *
   * @return True if this item is the head of its branch.
   * @exception RepositoryException If an error occurs.
   */
  public boolean isBranchHead() throws RepositoryException {
    String propname = mRepository.getIsBranchHeadColumnName();
    Object tmp = getVersionItem().getPropertyValue(propname);
    if (! (tmp instanceof Boolean)) {
      throw new RepositoryException(formatMsg(ERR_INVALID_PROP_VAL,
                                              propname, tmp));
    }
    return ((Boolean) tmp).booleanValue();
  }

  /**
   * Returns the (java.sql.Timestamp) date and time of the last check in of a
   * checked out version item corresponding this historical versioned item.
   *
   * @return The date and time of the last check in of this item, or 0 if no
   *          check in date is set.
   * @exception RepositoryException If an error occurs.
   */
  public long getCheckInTime() throws RepositoryException {
    String propname = mRepository.getCheckinDateColumnName();
    Object tmp = getVersionItem().getPropertyValue(propname);
    // An unset check-in date gives 0, not an exception, as documented above.
    if (tmp == null) return 0;
    if (! (tmp instanceof Timestamp)) {
      throw new RepositoryException(formatMsg(ERR_INVALID_PROP_VAL,
                                              propname, tmp));
    }
    return ((Timestamp) tmp).getTime();
  }

  //-------------------------------------
  // public methods

  /**
   * Get the container of this item.
   *
   * @return the container for this item.
   */
  public RepositoryVersionContainer getContainer()
  {
    return getVersionRepository();
  }


  //
  // ---------------------------- RepositoryItem Methods ----------------------------
  //
  
  /**
   * Returns the repository id for the item.
   * @return the repository Id
   */
  public String getRepositoryId()
  {  
    // The id is computed once from the raw id, converted from a version id to a history id, and
    // cached. Items built with an explicit repository id skip this.
    if (mRepositoryId == null){
      mRepositoryId = mItemDescriptor.convertVersionIdToHistoryId(
          mItemDescriptor.getWrappedDescriptor().stringToRawId
            (mRawGSAId)).toString();
    }
    return mRepositoryId;
  }

  /**
   * Return the property value for the specified property of the
   * repository item.
   * 
   * @param pPropertyName
   *            the property for which to return the value
   * @return the property value for the specified property
   * @exception IllegalArgumentException
   *                the thrown exception if the property could not be retrieved
   */
  public Object getPropertyValue(String pPropertyName)
  {
    // Validate parameter
    DynamicPropertyDescriptor prop =
      getVersionItemDescriptor().getPropertyDescriptor(pPropertyName);
    // The name is checked against the versioned descriptor before any fetch. Unknown names fail
    // fast with IllegalArgumentException.
    if (prop == null) {
      throw new IllegalArgumentException("getPropertyValue() failed, "+
                                         "invalid property name '"+pPropertyName+"'");
    }
    
    // Listeners are notified before the item is fetched, so they are told even when the item turns
    // out to be missing.
    RepositoryUtils.notifyGetPropertyValue(pPropertyName, this);

    GSAItem item = getVersionItem();
    // A missing item is logged and yields null rather than an exception.
    if (item == null) {
      if (getVersionRepository().isLoggingError()) {
        getVersionRepository().logError(formatMsg("itemNotExists",
                                                  getItemDescriptor().getItemDescriptorName(), 
                                                  getRepositoryId()));
      }
      return null;
    }

    // The development line is pushed only for workspace items, so that the GSA item resolves
    // values in that workspace's context. Check-in items read with no line pushed. The pop is in
    // finally so the context stack stays balanced even if the read throws.
    if (mLine != null) WorkingContext.pushDevelopmentLine(mLine);
    try {
      return item.getPropertyValue(pPropertyName);
    }
    finally {
      if (mLine != null) WorkingContext.popDevelopmentLine();
    }
  }

  /**
   * Returns the repository that contains this item.
   * 
   * @return the repository that contains this item.
   */
  public Repository getRepository()
  {
    return mRepository;
  }

  /**
   * Returns the item descriptor for the item.
   * 
   * @return the item descriptor for the item.
   */
  public RepositoryItemDescriptor getItemDescriptor()
  {
    // true item descriptors are returned as is
    if (mTrueDescriptor) {
      return mItemDescriptor;
    }

    // This logic should only ever be executed in the case where we are using a delegating item 
    // descriptor.
    
    // if there is a property used for subtypes and its subtypes are defined,
    // then the subtype property value might have changed since the last time
    // getItemDescriptor was called.  If there has been a change, then update the cached descriptor.

    if((mItemDescriptor.getSubTypeProperty() != null) &&
       !mItemDescriptor.getSubTypeValues().isEmpty())
    {
      // The underlying item's own descriptor reflects its current subtype value. If its name
      // differs from the cached one, the cached descriptor is replaced by the version descriptor
      // of that name.
      GSAItemDescriptor desc = (GSAItemDescriptor)getVersionItem().getItemDescriptor();
      String curName = mItemDescriptor.getItemDescriptorName();
      String newName = desc.getItemDescriptorName();
      if(!curName.equals(newName))
      {
        try {
          // If the lookup fails, the error is logged and the old descriptor is kept and returned.
          mItemDescriptor = mRepository.getVersionDescriptor(newName);
        }
        catch (RepositoryException re) {
          if (mRepository.isLoggingError())
            mRepository.logError(re);
        }
      }
    }

    return mItemDescriptor;
  }

  /**
   * Checks a repository item to see if it is transient. A transient repository
   * item does not yet have a unique identifier; it is not attached to the
   * repository until it is added to the repository.
   * 
   * @return if this item is transient, returns true; otherwise, returns false.
   */
  public boolean isTransient() {
    return (getVersionItem().isTransient());
  }

  /**
   * <p>
   * Returns a user-friendly name for the item. The display name property in
   * the item descriptor specifies the property name to use for the property
   * value. If that value is an item, then its display name is returned. If the
   * property is not specified in the descriptor or its value is null, then
   * toString() of this item is returned.
   * </p>
   * 
   * <p>
   * <b>Note:</b> Executing this method recalculates the item's display name.
   * If <code>RepositoryMutableItem.setPropertyValue()</code> is called after
   * this method on the same item, the value returned in the next call to this
   * method will change. If you do not want the display name to change, cache
   * the value returned here.
   * </p>
   *
   * @return the item's display name
   */
  public String getItemDisplayName() {

    // This reads the field directly, so it does not trigger the subtype refresh done in
    // getItemDescriptor.
    String propertyName = mItemDescriptor.getItemDisplayNameProperty();

    if (propertyName != null) {
      Object v = getPropertyValue(propertyName);
      if (v instanceof RepositoryItem) {
        return ((RepositoryItem) v).getItemDisplayName();
      }

      if (v != null) {
        return v.toString();
      }
    }

    // toString can itself return null if the version cannot be read.
    return toString();
  }

  //-------------------------------------
  //  
  // --------------------- Overridden Object Methods --------------------  //
  //

  /**
   * Compares the repository id of this item with that of
   * <code>pOther</code> and returns an integer less than, equal to,
   * or greater than zero as this item's id is less than, equal to,
   * or greater than the other one. A null id sorts first.
   *
   * @param pOther - The other RepositoryItem
   * @return integer comparison result
   */
  public int compareTo(Object pOther)
  {
    // Throws ClassCastException if pOther is not a RepositoryVersionItem.
    RepositoryVersionItem other = (RepositoryVersionItem) pOther;
    String id1 = getRepositoryId();
    String id2 = other.getRepositoryId();
    // Two null ids compare equal, and a null id sorts before any non-null id.
    if (id1 == null) {
      return (id2 == null) ? 0 : -1;
    }
 
    if (id2 == null) {
      return 1;
    }
      
    return id1.compareTo(id2);
  }

  /**
   * Returns true if <code>pObject</code> is a RepositoryItem with an
   * identical id and an equal item descriptor.
   *
   * @param pObject - The object to compare to this RepositoryVersionItem
   * @return true or false
   */
  @Override
  public boolean equals(Object pObject)
  {
    // Any RepositoryItem can be equal, not only version items, as long as its id and descriptor
    // match.
    if (!(pObject instanceof RepositoryItem)) {
      return false;
    }
 
    // Check repository ids and item descriptors
    RepositoryItem item = (RepositoryItem) pObject;
    boolean same = false;
    try {
      same = item.getRepositoryId().equals(getRepositoryId()) &&
             item.getItemDescriptor().equals(getItemDescriptor());
    }
    catch (RepositoryException e ) {
      // If a descriptor lookup throws, the error is logged and the items are treated as unequal.
      if (mRepository.isLoggingError())  {
        mRepository.logError(e);
      }                            
    }


    return same;
  }

  /**
   * Returns a hash code for this RepositoryItem. The hash code depends
   * on the repository id of this item and on the item descriptor.
   *
   * @return integer hash code
   */
  @Override
  public int hashCode()
  {
    // The repository id is derived from the raw id string when needed, so hashing never
    // triggers a fetch. It is combined with the descriptor hash, matching what equals compares.
    return getRepositoryId().hashCode() + mItemDescriptor.hashCode();
  }

  /**
   * Returns a String identifying this RepositoryItem.
   *
   * @return String identifying this item
   */
  @Override
  public String toString()
  {
    // The output has the form repositoryName:descriptorName:id<ver-N>. If the version cannot be
    // read, the error is logged and null is returned.
    try {
      return
        getRepository().getRepositoryName() + ":" +
        getItemDescriptor().getItemDescriptorName() + ":" +
        getRepositoryId() + "<ver-" + getVersion() + ">";
    }
    catch (RepositoryException ve) {
      if (mRepository.isLoggingError())  {
        mRepository.logError(ve);
      }                            
      return null;
    }
  }

  //
  // ----------------------------------------------------------
  // --------------------- package protected methods ----------
  // ----------------------------------------------------------
  
  /**
   * The version manager for this item
   *
   * @return The version manager for this item
   */
  VersionManager getVersionManager()
  {
    return mRepository.getVersionManager();
  }


  /**
   The repository that returned this item.
  
   @return The repository that returned this item
   */
  VersionRepository getVersionRepository()
  {
    return mRepository;
  }

  /**
   The item descriptor of this item
  
   @return the item descriptor of this item
   */
  VersionItemDescriptor getVersionItemDescriptor()
  {
    return mItemDescriptor;
  }


  /**
   Format a localized message String using one argument
  
   @param pMsgKey  key identifying the message String in the resource bundle
   @param pArg1    first argument
   @return the encoded message String
   */
  String formatMsg(String pMsgKey, Object pArg1)
  {
    return VersionRepository.formatMsg(pMsgKey, pArg1);
  }


  /**
   Format a localized message String using two arguments
  
   @param pMsgKey  key identifying the message String in the resource bundle
   @param pArg1    first argument
   @param pArg2    second argument
   @return the encoded message String
   */
  String formatMsg(String pMsgKey, Object pArg1, 
                   Object pArg2)
  {
    return VersionRepository.formatMsg(pMsgKey, pArg1, pArg2);
  }

  //---------------------------------------
  /**
  * Returns the names of all contexts in which this item exists.
  *
  * @return The context names in which this item exists
  */
  public Collection<String> getContextMemberships() throws RepositoryException {
    return getVersionItem().getContextMemberships();
  }


}
