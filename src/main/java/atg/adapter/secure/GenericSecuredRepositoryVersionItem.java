package atg.adapter.secure;

import atg.adapter.version.RepositoryVersionContainer;
import atg.adapter.version.RepositoryVersionItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.security.AccessRight;
import atg.versionmanager.Branch;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

/**
 * A GenericSecuredRepositoryVersionItem is a wrapper for a RepositoryItem
 * which allows access to the contained properties only allowed by the
 * access check of the SecurityPolicy from the GenericSecuredRepository.
 */
public class GenericSecuredRepositoryVersionItem extends GenericSecuredRepositoryItem
  implements RepositoryVersionItem {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/secure/GenericSecuredRepositoryVersionItem.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * @param pRepository the repository with which this item is associated
   */
  public GenericSecuredRepositoryVersionItem(GenericSecuredRepository pRepository, 
                                             RepositoryItem pItem)
    throws RepositoryException
  {
    // Every RepositoryVersionItem method below casts the wrapped item, so it must be a
    // RepositoryVersionItem or those calls throw ClassCastException.
    super(pRepository, pItem);
  }
  
  //-------------------------------------
  public void checkPropertyAccess(String pPropertyName, AccessRight pRight) {
    // When the utility check is off, no property access check is made at all.
    if (SecuredVersionRepositoryUtils.checkSecuredVersionRepositorySecurity()) {
      super.checkPropertyAccess(pPropertyName, pRight);
    }
  }

  //-------------------------------------
  /**
   * Always returns true if checkSecuredVersionRepositorySecurity()
   * is false.  This allows turning off the security.
   * Uses the mPolicy.hasAccess to verify the access of a right for the item without
   * regard to any user specific rights.  
   */
  public boolean hasAccess(AccessRight pRight)
    throws atg.security.SecurityException
  {
    // Passes this wrapper as the item, and null for the user, so only rights that hold for the
    // item itself count.
    if (SecuredVersionRepositoryUtils.checkSecuredVersionRepositorySecurity()) {
      // we exploit the property of the policy for checking access for an item
      // without regard to user rights.
      return mPolicy.hasAccess(this, null, pRight);
    }

    // Security checking is off, so every right is granted.
    return true;
  }
  
  //-------------------------------------
  public boolean hasPropertyAccess(String pPropertyName, AccessRight pRight)
    throws atg.security.SecurityException
  {
    // Same switch as checkPropertyAccess: when it is off, every property right is granted.
    if (SecuredVersionRepositoryUtils.checkSecuredVersionRepositorySecurity()) {
      return super.hasPropertyAccess(pPropertyName, pRight);
    }

    return true;
  }

  //----------------------------
  // Methods for the RepositoryVersionItem interface
  //----------------------------

  /**
   * Returns whether this item is editable
   **/
  public boolean isEditable() throws RepositoryException {
    // Version state is read straight from the wrapped item, without any access check.
    return ((RepositoryVersionItem)mItem).isEditable();
  }

  /**
   * Returns whether this item is marked for deletion in the current workspace
   */
  public boolean isDeleted() throws RepositoryException {
    return ((RepositoryVersionItem)mItem).isDeleted();
  }

  /**
   * Returns the version for this repository item
   */
  public Integer getVersion() throws RepositoryException {
    return ((RepositoryVersionItem)mItem).getVersion();
  }

  /**
   * Returns the predecessor version for this repository item
   */
  public Integer getPredecessorVersion() throws RepositoryException {
    return ((RepositoryVersionItem)mItem).getPredecessorVersion();
  }

  /**
   * Returns the predecessor version item of this version item
   */
  public RepositoryVersionItem getPredecessorVersionItem() throws RepositoryException {
    return ((RepositoryVersionItem)mItem).getPredecessorVersionItem();
  }

  /**
   * Returns the version Workspace for this repository item
   */
  public Workspace getWorkspace() throws RepositoryException, VersionException {
    return ((RepositoryVersionItem) mItem).getWorkspace();
  }

  /**
   * Returns the version Branch for this repository item
   */
  public Branch getBranch() throws RepositoryException, VersionException {
    return ((RepositoryVersionItem) mItem).getBranch();
  }

  /**
   * Returns if this version item is the head of the branch
   */
  public boolean isBranchHead() throws RepositoryException {
    return ((RepositoryVersionItem) mItem).isBranchHead();
  }

  /**
   * Return the check-in time for this repository item
   */
  public long getCheckInTime() throws RepositoryException {
    return ((RepositoryVersionItem) mItem).getCheckInTime();
  }

  /**
   * Returns the RepositoryVersionContainer that owns this version item
   */
  public RepositoryVersionContainer getContainer() {
    return ((RepositoryVersionItem)mItem).getContainer();
  }

}
