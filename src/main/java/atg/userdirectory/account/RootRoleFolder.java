package atg.userdirectory.account;

import atg.security.Account;
import atg.security.TooManyAccountsException;
import atg.service.dynamo.LangLicense;
import atg.userdirectory.DirectoryModificationException;
import atg.userdirectory.Role;
import atg.userdirectory.RoleFolder;
import atg.userdirectory.UserDirectory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/**
 * <p>This class defines the behavior for the special role folder that contains the entire directory.
 * <p>The root role folder is represented by the RoleFolder object returned by UserDirectory.getRootRoleFolder().
 * It has the following characteristics:</p>
 * <ul>
 *   <li>A fixed name defined by ROOT_ROLE_FOLDER_NAME</li>
 *   <li>No parent</li>
 *   <li>Roles generated on the fly from the role accounts of the account manager</li>
 * </ul>
 */

class RootRoleFolder implements RoleFolder {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/account/RootRoleFolder.java#2 $$Change: 651448 $";

  /**
   * The same list instance is returned by every call to getRoleFolders and must not be modified.
   */
  private static final ArrayList EMPTY_LIST = new ArrayList(1);
  private static final ResourceBundle sResources =
      ResourceBundle.getBundle("atg.userdirectory.account.Resources",
                               LangLicense.getLicensedDefault());
  /**
   * This is read once, when the class initializes, from the licensed default locale's bundle. A
   * missing key prevents the class from loading.
   */
  private static String ROOT_ROLE_FOLDER_NAME = sResources.getString(
    "rootRoleFolderName");
  private AccountUserDirectory mDirectory;
  //---------------------------------------------------------------------
  /**
   * Creates an instance of a root role folder.
   * 
   * @param pDirectory This user directory that the role folder is a part of.
   */
  RootRoleFolder(AccountUserDirectory pDirectory) {
    mDirectory = pDirectory;
  }
  //---------------------------------------------------------------------
  /**
   * This operation returns the list of all roles that belong to this folder. 
   * The list of roles is derived from the role accounts of the account manager.
   * If the account manager reports too many accounts, the error is logged and
   * the roles collected so far are returned.
   * 
   * @return a collection of role objects
   */
  public synchronized Collection getRoles() {
    // The list is filled in place, so roles added before a TooManyAccountsException are still
    // returned.
    ArrayList roleList = new ArrayList(10);

    // get all accounts of roles
    try {
      // Type 2 lists role accounts; RootOrganization passes 1 for users.
      Iterator accountIter = mDirectory.getAccountManager().
        listAccounts(Account.GROUP_ACCOUNT);

      // A null iterator is treated as no roles.
      if (accountIter != null) {
        while (accountIter.hasNext()) {
          String roleName = (String)accountIter.next();
          // Retrieve the principal associated with this account name.
          // Accounts for which getPrincipal returns null are skipped.
          AccountDirectoryPrincipal principal =
            mDirectory.getPrincipal(roleName);
          if (principal != null) {
            roleList.add(principal);
          }
        }
      }
    }
    catch (TooManyAccountsException tmae) {
      // The exception is only logged. The caller cannot tell a partial list from a complete one.
      if (mDirectory.isLoggingError())
        mDirectory.logError(tmae);
    }

    return roleList;
  }

    /**
   * Returns the roles of this folder sorted on name. If pEndIndex is -1 or
   * beyond the end, the roles up to the end are returned.
   *
   */

    public Collection getRolesSortOnName(int pStartIndex, int   pEndIndex, int pSortOrder) {

    // The sort works on a copy, and the returned subList is a view of that copy.
    List roles = new ArrayList(getRoles());

    Comparator sortComparator = null;
    switch (pSortOrder) {
      case UserDirectory.SORT_ASCENDING:
        sortComparator = NAME_ORDER_ASCENDING;
        break;
      case UserDirectory.SORT_DESCENDING:
        sortComparator = NAME_ORDER_DESCENDING;
        break;
    }

    // Any sort order other than 1 or 2 returns all roles unsorted, and both indexes are ignored.
    if (sortComparator == null)
      return roles;

    Collections.sort(roles, sortComparator);

    int size = roles.size();
    if (pEndIndex == -1 || pEndIndex > size)
      pEndIndex = size;

    // pStartIndex must lie between 0 and the adjusted end, or subList throws
    // IndexOutOfBoundsException. With 4 roles, (1, -1) returns roles 1 to 3.
    return roles.subList(pStartIndex, pEndIndex);
  }

  /**
   * Descending order swaps the operands instead of negating the result. A null name on either side
   * throws NullPointerException.
   */
  static final Comparator NAME_ORDER_DESCENDING = new Comparator() {
    public int compare(Object o1, Object o2) {
      Role r1 = (Role)o1;
      Role r2 = (Role)o2;
      
      return r2.getName().compareTo(r1.getName());
    }
  };

  static final Comparator NAME_ORDER_ASCENDING = new Comparator() {
    public int compare(Object o1, Object o2) {
      Role r1 = (Role)o1;
      Role r2 = (Role)o2;
      
      return r1.getName().compareTo(r2.getName());
    }
  };

  //---------------------------------------------------------------------
  /**
   * Returns the simple name of the folder.
   */
  public String getName() {
    return ROOT_ROLE_FOLDER_NAME;
  }
  //---------------------------------------------------------------------
  /**
   * This method does not apply to the root role folder, so calling it results
   * in a DirectoryModificationException being thrown.
   * 
   * @param pName ignored
   * @exception DirectoryModificationException
   */
  public void setName(String pName)
    throws DirectoryModificationException {
    throw new DirectoryModificationException();
  }
  //---------------------------------------------------------------------
  /**
   * Returns the fully qualified pathname of the folder, which for the
   * root role folder is always "/".
   * 
   * @return the fully qualified pathname of the folder.
   */
  public String getPathName() {
    // This is a constant, independent of getName.
    return "/";
  }
  //---------------------------------------------------------------------
  /**
   * This method does not apply to the RootRoleFolder object.
   * Calling it will result in a DirectoryModificationException being thrown.
   * 
   * @param pParentFolder ignored
   * @exception DirectoryModificationException
   */
  public void setParentFolder(RoleFolder pParentFolder)
    throws DirectoryModificationException {
    throw new DirectoryModificationException();
  }
  //---------------------------------------------------------------------
  /**
   * Returns an empty list. There are no child folders
   * below the root role folder.
   * 
   * @return an empty list of role folders.
   */
  public synchronized Collection getRoleFolders() {
    return EMPTY_LIST;
  }
  //---------------------------------------------------------------------
  /**
   * <p>
   * This method method returns a role with the specified role name.
   * </p>
   * @param pRolePath the primary key of the role
   * 
   * @returns Role if found or null 
   */
  public synchronized Role getRole(String pRolePath) {
    // The lookup goes through the whole directory by primary key, so the role is not checked
    // against this folder's contents. The result is null when no role matches.
    return mDirectory.findRoleByPrimaryKey(pRolePath);
  }
  //---------------------------------------------------------------------
  /**
   * Creating roles is not supported by the root role folder.
   * 
   * @param pRoleFunctionalName ignored
   * 
   * @exception DirectoryModificationException always
   */
  public Role createGlobalRole(String pRoleFunctionalName)
    throws DirectoryModificationException {
    throw new DirectoryModificationException();
  }
  //---------------------------------------------------------------------
  /**
   * Any lookup of this form will result in a null return since there are no 
   * folders in the directory other than the root role folder.
   * 
   * @param pFolderPath ignored
   * @return null role folder
   */
  public RoleFolder getRoleFolder(String pFolderPath) {
    // This is null for every path, including "/", even though getPathName returns "/".
    return null;
  }
  //---------------------------------------------------------------------
  /**
   * There can be no role folders below the root role folder,
   * so calling this method will result in an exception.
   * 
   * @param pFolderPath ignored
   * @exception DirectoryModificationException
   */  
  public RoleFolder createRoleFolder(String pFolderPath)
    throws DirectoryModificationException {
    throw new DirectoryModificationException();
  }
  //---------------------------------------------------------------------
  /**
   * Returns null, since the root role folder has no parent.
   * 
   * @return null
   */
  public RoleFolder getParentFolder() {
    return null;
  }
  //---------------------------------------------------------------------
  /**
   * Removing the root role folder is unsupported.
   * 
   * @exception DirectoryModificationException
   */
  public void remove()
    throws DirectoryModificationException {
    throw new DirectoryModificationException();
  }
}
