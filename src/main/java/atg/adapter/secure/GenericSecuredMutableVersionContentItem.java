package atg.adapter.secure;

import atg.adapter.version.RepositoryVersionContainer;
import atg.adapter.version.RepositoryVersionItem;
import atg.adapter.version.RepositoryWorkingVersionItem;
import atg.repository.RepositoryChangedItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.content.ContentRepositoryItem;
import atg.security.AccessRight;
import atg.versionmanager.Branch;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

/**
 * Secured wrapper for a working version of a content item. The access checks are gated by the same
 * versioned-security switch as the other versioned wrappers, and the RepositoryWorkingVersionItem
 * methods are forwarded to mItem, which must implement that interface.
 */
public class GenericSecuredMutableVersionContentItem extends GenericSecuredMutableContentItem
  implements RepositoryWorkingVersionItem
{
  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/secure/GenericSecuredMutableVersionContentItem.java#2 $$Change: 651448 $"; //$NON-NLS-1$

  // -------------------------------------
  /**
   * Create a secured version repository item
   */
  public GenericSecuredMutableVersionContentItem (GenericSecuredMutableVersionContentRepository pRepository,
                                                  ContentRepositoryItem pItem)
    throws RepositoryException
  {
    super (pRepository, pItem);
  }

  // -------------------------------------
  /**
   * override check access methods to check
   * if the configuration parameter to secure the
   * versioned repository is set
   */
  public void checkPropertyAccess (String pPropertyName, AccessRight pRight) {
    // With versioned security off the property check is skipped, so no right is refused.
    if (SecuredVersionRepositoryUtils.checkSecuredVersionRepositorySecurity())
      super.checkPropertyAccess(pPropertyName, pRight);
  }

  // -------------------------------------
  /**
   * override check access methods to check
   * if the configuration parameter to secure the
   * versioned repository is set
   */
  public boolean hasAccess (AccessRight pRight)
    throws atg.security.SecurityException
  {
    // The policy is asked directly, with null as its second argument, instead of using the
    // inherited hasAccess.
    if (SecuredVersionRepositoryUtils.checkSecuredVersionRepositorySecurity())
      return mPolicy.hasAccess(this, null, pRight);
    // Security disabled: every right on the item is granted.
    return true;
  }

  // -------------------------------------
  /**
   * override check access methods to check
   * if the configuration parameter to secure the
   * versioned repository is set
   */
  public boolean hasPropertyAccess (String pPropertyName, AccessRight pRight)
    throws atg.security.SecurityException
  {
    // Property rights follow the same switch as item rights.
    if (SecuredVersionRepositoryUtils.checkSecuredVersionRepositorySecurity())
      return super.hasPropertyAccess(pPropertyName, pRight);
    // Security disabled: every property right is granted.
    return true;
  }


  //-----------------------------------
  // write methods for the RepositoryWorkingVersionItem interface

  // -------------------------------------
  /**
   * Marks whether this item is deleted.
   *
   * @param pDeleted Whether the item is deleted.
   * @exception RepositoryException If an error occurs.
   */
  public void setDeleted (boolean pDeleted)
    throws RepositoryException
  {
    ((RepositoryWorkingVersionItem) mItem).setDeleted(pDeleted) ;
  }

  // -------------------------------------
  /**
   * Sets the version which this item records as its predecessor.
   *
   * @param pPredecessorVersion Proposed predecessor version to set
   * @exception RepositoryException If this is not a valid operation.
   */
  public void setPredecessorVersion (Integer pPredecessorVersion)
    throws RepositoryException
  {
    ((RepositoryWorkingVersionItem) mItem).setPredecessorVersion (pPredecessorVersion);
  }

  // -------------------------------------
  /**
   * Returns whether the item can be modified.
   *
   * @return  Whether the item can be modified
   * @exception RepositoryException If an error occurs.
   */
  public boolean isEditable ()
    throws RepositoryException
  {
    // This cast and the ones below rely on mItem implementing RepositoryVersionItem; otherwise
    // they throw ClassCastException.
    return((RepositoryVersionItem) mItem).isEditable () ;
  }

  // -------------------------------------
  /**
   * Returns whether the current item has be marked deleted by a prior remove operation.
   *
   * @return  Whether item has been deleted
   * @exception RepositoryException If an error occurs.
   */
  public boolean isDeleted () throws RepositoryException
  {
      return ((RepositoryVersionItem) mItem).isDeleted () ;
  }

  // -------------------------------------
  /**
   * Returns the version of the current item.
   *
   * @return  Current version
   * @exception RepositoryException If an error occurs.
   */
  public Integer getVersion () throws RepositoryException
  {
    return((RepositoryVersionItem) mItem).getVersion ()  ;
  }

  // -------------------------------------
  /**
   * Returns the version of the predecessor of this item.
   *
   * @return  Predecessor version
   * @exception RepositoryException If an error occurs.
   */
  public Integer getPredecessorVersion () throws RepositoryException
  {
    return((RepositoryVersionItem) mItem).getPredecessorVersion () ;
  }

  // -------------------------------------
  /**
   * Returns the predecessor RepositoryItem.
   *
   * @return  RepositoryItem for predecessor version
   * @exception RepositoryException If an error occurs.
   */
  public RepositoryVersionItem getPredecessorVersionItem ()
    throws RepositoryException
  {
    return((RepositoryVersionItem) mItem).getPredecessorVersionItem () ;
  }

  // -------------------------------------
  /**
   * Returns the workspace of the current item.
   *
   * @return  Workspace
   * @exception RepositoryException If an error occurs.
   */
  public Workspace getWorkspace ()
    throws RepositoryException, VersionException
  {
    return((RepositoryVersionItem) mItem).getWorkspace () ;
  }

  // -------------------------------------
  /**
   * Returns the branch for the current item.
   *
   * @return  Branch
   * @exception RepositoryException If an error occurs.
   */
  public Branch getBranch ()
    throws RepositoryException, VersionException
  {
    return((RepositoryVersionItem) mItem).getBranch () ;

  }

  // -------------------------------------
  /**
   * Returns whether the current item is the end of the branch.
   *
   * @return If true, item is at end of branch.
   * @exception RepositoryException If an error occurs.
   */
  public boolean isBranchHead () throws RepositoryException
  {
    return((RepositoryVersionItem) mItem).isBranchHead ()  ;
  }

  /**
   * Returns the check-in time of the wrapped version item as a long.
   */
  public long getCheckInTime ()
    throws RepositoryException
  {
    return ((RepositoryVersionItem) mItem).getCheckInTime() ;
  }

  //------------------------------------
  /**
   * Return the container for this item
   */
  public RepositoryVersionContainer getContainer ()
  {
    return ((RepositoryVersionItem) mItem).getContainer () ;
  }

  // -------------------------------------
  public Object getOldPropertyValue (RepositoryPropertyDescriptor pDesc)
  {
    // The old value comes from mItem as a RepositoryChangedItem, a separate interface from the
    // version casts, so mItem must implement it as well.
    return ((RepositoryChangedItem)mItem).getOldPropertyValue(pDesc);
  }

  /**
   * Moving to another workspace is forwarded as is; no access right is checked here.
   */
  public void move (Workspace pWorkspace)
    throws RepositoryException
  {
    ((RepositoryWorkingVersionItem)mItem).move(pWorkspace);
  }

  /**
   * These state flags are read straight from the working item, with no security switch in between.
   */
  public boolean isAdded ()
  { return ((RepositoryWorkingVersionItem)mItem).isAdded(); }
  public boolean isAddedPopulated ()
  { return ((RepositoryWorkingVersionItem)mItem).isAddedPopulated(); }
  public boolean isDeletedPopulated ()
  { return ((RepositoryWorkingVersionItem)mItem).isDeletedPopulated(); }
  public boolean isDisplayNameCached ()
  { return ((RepositoryWorkingVersionItem)mItem).isDisplayNameCached(); }

}
