/*
 * Versioned folder item with the same switch-gated checks as the versioned content item.
 * SecuredVersionRepositoryUtils.checkSecuredVersionRepositorySecurity() decides whether property
 * and item checks run at all; when it is off, they all succeed. Version, branch, workspace and
 * check-in details are read unchecked from the wrapped item, cast to RepositoryVersionItem.
 */
package atg.adapter.secure;

import atg.adapter.version.RepositoryVersionContainer;
import atg.adapter.version.RepositoryVersionItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.security.AccessRight;
import atg.versionmanager.Branch;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

public class GenericSecuredVersionFolderItem
  extends GenericSecuredFolderItem
  implements RepositoryVersionItem
{

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/secure/GenericSecuredVersionFolderItem.java#2 $" +
    "$Change: 651448 $";

  public GenericSecuredVersionFolderItem(GenericSecuredMutableVersionContentRepository pRepository,
                                          RepositoryItem pItem)
    throws RepositoryException
  {
    super(pRepository, pItem);
  }


  /**
   * When the switch is off, property checks are skipped and nothing is thrown, whatever the right.
   */
  @Override
  public void checkPropertyAccess(String pPropertyName,
                                  AccessRight pRight)
  {
    if (SecuredVersionRepositoryUtils.checkSecuredVersionRepositorySecurity()) {
      super.checkPropertyAccess(pPropertyName, pRight);
    }
  }


  /**
   * When on, this consults mPolicy directly with this wrapper instead of the superclass; when off,
   * access is always granted.
   */
  @Override
  public boolean hasAccess(AccessRight pRight)
    throws atg.security.SecurityException
  {
    if (SecuredVersionRepositoryUtils.checkSecuredVersionRepositorySecurity()) {
      return mPolicy.hasAccess(this, null, pRight);
    }
    else {
      return true;
    }
  }


  /**
   * Returns true without a policy lookup when the switch is off; otherwise the superclass decides.
   */
  @Override
  public boolean hasPropertyAccess(String pPropertyName, AccessRight pRight)
    throws atg.security.SecurityException
  {
    if (SecuredVersionRepositoryUtils.checkSecuredVersionRepositorySecurity()) {
      return super.hasPropertyAccess(pPropertyName, pRight);
    }
    return true;
  }


  /**
   * The constructor takes any RepositoryItem, so each cast in the methods below fails with
   * ClassCastException if the wrapped item is not a RepositoryVersionItem.
   */
  public boolean isEditable()
    throws RepositoryException
  {
    return ((RepositoryVersionItem) mItem).isEditable();
  }


  public boolean isDeleted()
    throws RepositoryException
  {
    return ((RepositoryVersionItem) mItem).isDeleted();
  }


  public Integer getVersion()
    throws RepositoryException
  {
    return ((RepositoryVersionItem) mItem).getVersion();
  }


  public Integer getPredecessorVersion()
     throws RepositoryException
  {
    return ((RepositoryVersionItem) mItem).getPredecessorVersion();
  }


  /**
   * The predecessor item is handed back exactly as the wrapped item returns it, with no secured
   * wrapper.
   */
  public RepositoryVersionItem getPredecessorVersionItem()
    throws RepositoryException
  {
    return ((RepositoryVersionItem) mItem).getPredecessorVersionItem();
  }


  public Workspace getWorkspace()
    throws RepositoryException, VersionException
  {
    return ((RepositoryVersionItem) mItem).getWorkspace();
  }


  public Branch getBranch()
    throws RepositoryException, VersionException
  {
    return ((RepositoryVersionItem) mItem).getBranch();
  }
  

  public boolean isBranchHead()
    throws RepositoryException
  {
    return ((RepositoryVersionItem) mItem).isBranchHead();
  }
  

  public long getCheckInTime()
    throws RepositoryException
  {
    return ((RepositoryVersionItem) mItem).getCheckInTime();
  }

  /**
   * The container is returned straight from the wrapped item.
   */
  public RepositoryVersionContainer getContainer()
  {
    return ((RepositoryVersionItem) mItem).getContainer();
  }
 
}
