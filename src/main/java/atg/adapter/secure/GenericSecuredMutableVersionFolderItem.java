package atg.adapter.secure;

import atg.adapter.version.RepositoryVersionContainer;
import atg.adapter.version.RepositoryVersionItem;
import atg.adapter.version.RepositoryWorkingVersionItem;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryChangedItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryPropertyDescriptor;
import atg.security.AccessRight;
import atg.versionmanager.Branch;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

/**
 * Secured wrapper for a folder item that is also a working version. Security checks apply only
 * while secured version repository security is enforced. Version and working-version calls are
 * forwarded to mItem by casting it, so mItem must implement each interface cast to, or a
 * ClassCastException is thrown.
 */
public class GenericSecuredMutableVersionFolderItem
  extends GenericSecuredMutableFolderItem
  implements RepositoryWorkingVersionItem
{
   //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/secure/GenericSecuredMutableVersionFolderItem.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Constructors:
  //-------------------------------------

  /** Constructor for GenericSecuredMutableVersionFolderItem
   *
   * @param pRepository the repository this item belongs to.
   * @param pItem the RepositoryItem this represents.
   * @exception RepositoryException if there is an error creating this item.
   */
  public GenericSecuredMutableVersionFolderItem(GenericSecuredMutableVersionContentRepository pRepository,
                                                MutableRepositoryItem pItem)
    throws RepositoryException
  {
    super(pRepository, pItem);
  }

  //-------------------------------------
  // Property Access:
  //-------------------------------------

  /**
   * Checks property access through the superclass, but only when
   * secured version repository security is being enforced.
   *
   * @param pPropertyName Property name we are checking
   * @param pRight Access right to check for
   */
  public void checkPropertyAccess(String pPropertyName, AccessRight pRight)
  {
    // With enforcement off, no check is made and nothing is thrown, so every property is
    // accessible.
    if (SecuredVersionRepositoryUtils.checkSecuredVersionRepositorySecurity())
      super.checkPropertyAccess(pPropertyName, pRight);
  }

  //-------------------------------------
  // Security Access:
  //-------------------------------------

  /**
   * Returns true if this item has the given AccessRight according to the
   * security policy. Always returns true when secured version repository
   * security is not being enforced.
   *
   * @param pRight the access right being interrogated.
   * @return true if this RepositoryItem has permission to the
   * pRight AccessRight.
   */
  public boolean hasAccess(AccessRight pRight) throws atg.security.SecurityException
  {
    if (SecuredVersionRepositoryUtils.checkSecuredVersionRepositorySecurity())
      return mPolicy.hasAccess(this, null, pRight);
    // Unsecured mode grants every right without consulting mPolicy.
    return true;
  }

  /**
   * Determines if AccessRight pRight is allowable for the property,
   * pPropertyName. Always returns true when secured version repository
   * security is not being enforced.
   *
   * @param pPropertyName the name of the property we are interrogating.
   * @param pRight the access right being interrogated.
   * @return true if this RepositoryItem has permission to the
   * pRight AccessRight.
   */
  public boolean hasPropertyAccess(String pPropertyName,
                                   AccessRight pRight)
    throws atg.security.SecurityException
  {
    // Defers to the superclass only under enforcement; otherwise every property right is granted.
    if (SecuredVersionRepositoryUtils.checkSecuredVersionRepositorySecurity())
      return super.hasPropertyAccess(pPropertyName, pRight);
    return true;
  }

  /**
   * @see atg.adapter.version.RepositoryWorkingVersionItem#setDeleted(boolean pDeleted)
   */
  public void setDeleted(boolean pDeleted) throws RepositoryException {
    ((RepositoryWorkingVersionItem)mItem).setDeleted(pDeleted);
  }

  /**
   * @see atg.adapter.version.RepositoryWorkingVersionItem#setPredecessorVersion(Integer pVersion)
   */
  public void setPredecessorVersion(Integer pVersion) throws RepositoryException {
    ((RepositoryWorkingVersionItem)mItem).setPredecessorVersion(pVersion);
  }

  /**
   * Returns whether the wrapped version item is editable.
   */
  public boolean isEditable() throws RepositoryException
  {
    // Forwarded unchanged. This item's security is not applied to version state queries.
    return ((RepositoryVersionItem)mItem).isEditable();
  }

  public boolean isDeleted() throws RepositoryException
  {
    return ((RepositoryVersionItem)mItem).isDeleted();
  }

  //-------------------------------------
  // Access to version information:
  public Integer getVersion() throws RepositoryException
  {
    return ((RepositoryVersionItem)mItem).getVersion();
  }

  public Integer getPredecessorVersion() throws RepositoryException
  {
    return ((RepositoryVersionItem)mItem).getPredecessorVersion();
  }

  public RepositoryVersionItem getPredecessorVersionItem()
    throws RepositoryException
  {
    return ((RepositoryVersionItem)mItem).getPredecessorVersionItem();
  }

  public Workspace getWorkspace()
    throws RepositoryException, VersionException
  {
    return ((RepositoryVersionItem)mItem).getWorkspace();
  }

  public Branch getBranch()
    throws RepositoryException, VersionException
  {
    return ((RepositoryVersionItem)mItem).getBranch();
  }

  public boolean isBranchHead()
    throws RepositoryException
  {
    return ((RepositoryVersionItem)mItem).isBranchHead();
  }

  public long getCheckInTime()
    throws RepositoryException
  {
    return ((RepositoryVersionItem)mItem).getCheckInTime();
  }

  public RepositoryVersionContainer getContainer() {
    return ((RepositoryVersionItem)mItem).getContainer();
  }

  public Object getOldPropertyValue(RepositoryPropertyDescriptor pDesc) {
    // The cast requires mItem to also implement RepositoryChangedItem. This is separate from the
    // version interfaces.
    return ((RepositoryChangedItem)mItem).getOldPropertyValue(pDesc);
  }

  /**
   * Moves the wrapped working version item to the given workspace.
   */
  public void move(Workspace pWorkspace) throws RepositoryException {
    ((RepositoryWorkingVersionItem)mItem).move(pWorkspace);
  }

  /**
   * Whether or not this working version has been added.
   */
  public boolean isAdded() {
    // The added, deleted and display-name flags all come from the wrapped working item, never from
    // this wrapper.
    return ((RepositoryWorkingVersionItem)mItem).isAdded();
  }

  /**
   * Whether or not the added flag of the wrapped item is populated
   */
  public boolean isAddedPopulated() {
    return ((RepositoryWorkingVersionItem)mItem).isAddedPopulated();
  }

  /**
   * Whether or not the deleted flag of the wrapped item is populated
   */
  public boolean isDeletedPopulated() {
    return ((RepositoryWorkingVersionItem)mItem).isDeletedPopulated();
  }

  /**
   * @return true if the display name for this item is cached
   */
  public boolean isDisplayNameCached() {
    return ((RepositoryWorkingVersionItem)mItem).isDisplayNameCached();
  }
}
