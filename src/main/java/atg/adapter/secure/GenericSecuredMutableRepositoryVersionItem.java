package atg.adapter.secure;

import atg.adapter.version.RepositoryVersionContainer;
import atg.adapter.version.RepositoryVersionItem;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.security.AccessRight;
import atg.versionmanager.Branch;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

/**
 * Secured wrapper for a versioned mutable item. Access checks apply only while
 * checkSecuredVersionRepositorySecurity() returns true; otherwise every right is granted. Version
 * queries are forwarded to mItem, which must implement RepositoryVersionItem or each cast throws
 * ClassCastException.
 */
public class GenericSecuredMutableRepositoryVersionItem extends GenericSecuredMutableRepositoryItem
  implements RepositoryVersionItem
{

  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/secure/GenericSecuredMutableRepositoryVersionItem.java#2 $$Change: 651448 $"; //$NON-NLS-1$

  // -------------------------------------
  /**
   * Create a secured version repository item
   */
  public GenericSecuredMutableRepositoryVersionItem (GenericSecuredMutableRepository pRepository, MutableRepositoryItem pItem)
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
    // With versioned security off the property check is skipped entirely, so no right is ever
    // refused here.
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
    // The policy is asked directly, with null as its second argument, instead of going through the
    // inherited hasAccess.
    if (SecuredVersionRepositoryUtils.checkSecuredVersionRepositorySecurity())
      return mPolicy.hasAccess(this, null, pRight);
    // Security disabled: every right on the item counts as granted.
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
    // Security disabled: every property right counts as granted.
    return true;
  }

  // -------------------------------------
  /**
   * Returns whether the item can be modified.
   *
   * @return  Whether the item can be modified
   * @exception RepositoryException If an error occurs.
   */
  public boolean isEditable ()
    throws RepositoryException {

      // No access check is made on these read-only version queries; they only forward to the
      // wrapped item.
      return ((RepositoryVersionItem) mItem).isEditable() ;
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
      return ((RepositoryVersionItem) mItem).getVersion ();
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
      return ((RepositoryVersionItem) mItem).getPredecessorVersion ();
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
    return((RepositoryVersionItem) mItem).getPredecessorVersionItem ()  ;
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
    return ((RepositoryVersionItem) mItem).getWorkspace () ;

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
    return((RepositoryVersionItem) mItem).isBranchHead () ;
  } // method isBranchHead

  /**
	 * Returns the date on which the current item was checked in.
	 * @return a long representing the check-in date
	 */
  public long getCheckInTime ()
    throws RepositoryException
  {
    // The check-in time is passed through unchanged as a long.
    return((RepositoryVersionItem) mItem).getCheckInTime();
  }


  //------------------------------------
  /**
   * Return the container for this item
   */
  public RepositoryVersionContainer getContainer ()
  {
    return ((RepositoryVersionItem) mItem).getContainer () ;
  }

}
