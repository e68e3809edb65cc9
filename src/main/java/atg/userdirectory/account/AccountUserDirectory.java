package atg.userdirectory.account;

import atg.nucleus.GenericService;
import atg.security.Account;
import atg.security.AccountManager;
import atg.security.TooManyAccountsException;
import atg.userdirectory.Organization;
import atg.userdirectory.Role;
import atg.userdirectory.RoleFolder;
import atg.userdirectory.SearchableUserDirectory;
import atg.userdirectory.TooManyResponsesException;
import atg.userdirectory.User;
import atg.userdirectory.UserDirectory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.WeakHashMap;

/**
 * This class implements the UserDirectory interface using the AccountManager
 * to store users, organizations and roles.  It includes a variety of utility
 * methods to get and search entities which are not part of the formal interface.
 *
 * <p>Internally to this package, there are also utility methods which can be used 
 * to turn Account objects into UserDirectoryPrincipal objects
 *
 * <p>This implementation is extremely limited.  Note the following:
 * <ul>
 * <li>All role principals must be created with matching accounts already present
 * <li>All user principals must be create with matching accounts already present
 * <li>There is only one global organization, accessible from getRootOrganization().
 * <li>There is only one role folder, accessible from getRootRoleFolder().
 * </ul>
 *
 **/

public class AccountUserDirectory 
  extends GenericService
  implements UserDirectory, SearchableUserDirectory
{
  //=====================================
  // INFO
  //=====================================

  /** Class version string **/
    public static String CLASS_VERSION =
            "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/account/AccountUserDirectory.java#2 $$Change: 651448 $";



  //=====================================
  // MEMBERS
  //=====================================

  // Instance members
  private String mName;
  private AccountManager mManager;
  private List mAncestorList;
  /**
   * Cache keyed by Account. Weak keys let an entry go once its Account is no longer referenced
   * elsewhere.
   */
  private WeakHashMap mPrincipalsByAccount;
  private Organization mRootOrganization;
  private RoleFolder mRootRoleFolder;


  //=====================================
  // CONSTRUCTORS
  //=====================================

  /**
   * No-args constructor
   **/

  public AccountUserDirectory ()
    {
      super();
      // Holds only the root organization, because no other organization exists.
      mAncestorList = new ArrayList(1);
      mPrincipalsByAccount = new WeakHashMap(89);
      mRootOrganization = new RootOrganization(this);
      mRootRoleFolder = new RootRoleFolder(this);
      // The ancestor list is filled after the root organization is built, and is never changed
      // afterwards.
      mAncestorList.add(mRootOrganization);
    }


  //=====================================
  // INSTANCE PUBLIC PROPERTIES
  //=====================================

 /**
  * The account manager backing this directory.
  */

  public AccountManager getAccountManager () { return(mManager); }

  public void setAccountManager (AccountManager pManager)
    { mManager = pManager; }


  // UserDirectory properties

 /**
  * The user directory name.
  */

  public void setUserDirectoryName (String pName)
    { mName = pName; }


//=======================================
// UTIL method to convert accounts to Principals
//=======================================


 /**
  * Returns a list of ancestor organizations - in our simple case, this only includes
  * the root organization dir
  **/

  List getAncestorList ()
    { return(mAncestorList); }


 /**
  * Returns a UserDirectoryPrincipal associated with a given account name.
  * A cache is kept of pairs of Accounts and AccountDirectoryPrincipals.
  * If no account has that name, or the account is of an unsupported
  * type, null will be returned.
  *
  * If a principal is returned correctly, it will be a subclass of AccountDirectoryPrincipal
  **/

  AccountDirectoryPrincipal getPrincipal (Object pKey)
    {
      // Keys must be Strings naming an account; any other key type throws ClassCastException.
      Account account = mManager.getAccount((String) pKey);

      if (account == null)
        return(null);

      // first look in the cache
      synchronized(mPrincipalsByAccount) {
        WeakReference ref = (WeakReference) mPrincipalsByAccount.get(account);
        AccountDirectoryPrincipal principal =
          (ref == null) ? null : (AccountDirectoryPrincipal) ref.get();
        if (principal != null)
          return(principal);
        else // We'll need to create one
          switch (account.getAccountType()) {
          // Type 1 becomes a user, 2 a role and 4 a privilege role. Any other type yields null and
          // is not cached.
          case Account.LOGIN_ACCOUNT:
            principal = new AccountUser(this, account);
            break;
          case Account.GROUP_ACCOUNT:
            principal = new AccountRole(this, account);
            break;
          case Account.PRIVILEGE_ACCOUNT:
            principal = new PrivilegeRole(this, account);
            break;
          default:
            return(null);
          }
        mPrincipalsByAccount.put(account, new WeakReference(principal));
        return(principal);
       }
    }



//=======================================
// UserDirectory interface
//=======================================

 /**
  * The user directory name.
  */

  public String getUserDirectoryName ()
    { return(mName); }


  public User findUserByPrimaryKey (Object pPrimaryKey)
  {
    AccountDirectoryPrincipal princ = getPrincipal(pPrimaryKey);
    if (princ == null)
      return(null);
    // A name belonging to a role account gives null here, not a user.
    switch (princ.getAccount().getAccountType()) {
    case Account.LOGIN_ACCOUNT:
      return((User) princ);
    default:
      return(null);
    }

  }

 /**
  * The login name is used as the primary key.
  * @see atg.userdirectory.SearchableUserDirectory
  **/

  public User findUserByLogin (String loginName)
  {
    return(findUserByPrimaryKey(loginName));
  }


  public Organization findOrganizationByPrimaryKey (Object pPrimaryKey)
  {
    // Only the empty key maps to an organization, the root.
    if (pPrimaryKey.equals(""))
      return(mRootOrganization);
    else // only the root organization exists
      return(null);
  }


  public Role findRoleByPrimaryKey (Object pPrimaryKey)
  {
    AccountDirectoryPrincipal princ = getPrincipal(pPrimaryKey);

    if (princ == null)
      return(null);

    // Both role kinds, plain and privilege, are returned.
    switch (princ.getAccount().getAccountType()) {
    case Account.GROUP_ACCOUNT:
    case Account.PRIVILEGE_ACCOUNT:
      return((Role) princ);
    default:
      return(null);
    }
  }


 /**
  * Returns the Organization at the top of the organizational hierarchy,
  * which is the only organization in this directory.
  * @see atg.userdirectory.SearchableUserDirectory
  **/

  public Organization getRootOrganization ()
    { return(mRootOrganization); }

  public Organization getOrganizationByPath (String orgPath) 
  {
    // Only the exact path "/" is accepted; every other path gives null.
    if (orgPath.equals("/"))
      return(mRootOrganization);

    else // no other orgs
      return(null);
  }


  public Collection getRoles ()
    { return(mRootRoleFolder.getRoles()); }


  public Collection getRolesSortByName (int pStartIndex, int pEndIndex, int pSortOrder)
    {
      // Same copy, order, clamping and slicing rules as AccountRole's sort methods: 1 is
      // ascending, 2 is descending, any other order returns all roles unsorted.
      List roles = new ArrayList(getRoles());

  	  Comparator sortComparator = null;

	   switch (pSortOrder) 
    {
    		case SORT_ASCENDING:
        		sortComparator = NAME_ORDER_ASCENDING;
        		System.out.println("getRolesSortByName ASCENDING");
          break;

		// Case 2 falls into default, which only breaks, so the descending comparator stays set.
		case SORT_DESCENDING:
            		sortComparator = NAME_ORDER_DESCENDING;
            		System.out.println("getRolesSortByName DESCENDING");
          default:
            break;
          	}

      if (sortComparator == null)
  		return roles;

    Collections.sort(roles, sortComparator);

    int size = roles.size();
    // An end of -1 or past the size is clamped to the size; the start index is not clamped.
    if(pEndIndex == -1 || pEndIndex > size)
   		pEndIndex = size;

    return(roles.subList(pStartIndex, pEndIndex));

    }


  static final Comparator NAME_ORDER_DESCENDING = new Comparator() {
    public int compare(Object o1, Object o2){
    	Role r1=(Role)o1;
      	Role r2=(Role)o2;
      	
      	return (r2.getName()).compareTo(r1.getName());
        }
      };
    
  static final Comparator NAME_ORDER_ASCENDING = new Comparator() {
  	public int compare(Object o1, Object o2){
      	Role r1=(Role)o1;
      	Role r2=(Role)o2;
      	return (r1.getName()).compareTo(r2.getName());
  	  }
    };

  public RoleFolder getRootRoleFolder ()
    { return(mRootRoleFolder); }


//=======================================
// SearchableUserDirectory interface
//=======================================

 /**
  * Returns the user accounts whose attribute matches the value;
  * match type 0 is exact, 1 is prefix and 2 is substring.
  * @see atg.userdirectory.SearchableUserDirectory
  **/

  public Set findUsersByAttribute (String pAttributeName, String pAttributeValue,
              int matchType)
    throws TooManyResponsesException
  {
    Iterator itr = null;
    AccountUser user = null;
    Account account = null;
    Set set = new TreeSet();

    try {
    // Only type 1 accounts are kept below. The attribute is tested per account, and null attribute
    // values never match.
    itr = mManager.listMatchingAccounts(pAttributeValue, Account.LOGIN_ACCOUNT);

    while (itr.hasNext())
    {
        account = mManager.getAccount((String)itr.next());
        if (account.getAccountType() == Account.LOGIN_ACCOUNT)
        {
          // For example, with the value "ann", attributes "ann", "anna" and "joanne" give one
          // match under type 0, two under type 1 and three under type 2. Any other match type adds
          // nothing.
          switch (matchType){
            case SearchableUserDirectory.EXACT_MATCH:
              if(account.getAttribute(pAttributeName) != null && account.getAttribute(pAttributeName).equals(pAttributeValue))
              {
                    user = new AccountUser(this, account);
                    set.add(user);
              }
              break;
            case SearchableUserDirectory.STARTS_WITH:
               if(account.getAttribute(pAttributeName) != null &&  account.getAttribute(pAttributeName).startsWith(pAttributeValue))
               {
                    user = new AccountUser(this, account);
                    set.add(user);
               }
               break;
            case SearchableUserDirectory.CONTAINS:
                if(account.getAttribute(pAttributeName) != null && account.getAttribute(pAttributeName).indexOf(pAttributeValue) > -1)
                {
                    user = new AccountUser(this, account);
                    set.add(user);
                }
              break;
            default:
          }
          
        }
    }
}catch (TooManyAccountsException tme)
     {
      if (isLoggingError())
         logError(tme);
      // The failure is logged only when error logging is on, and it is always rethrown as the
      // directory's own exception.
      throw new TooManyResponsesException(this, tme.getMessage());
    }
    return(set);
  }


 /**
  * Not supported; always returns an empty set.
  **/

  public Set findOrganizationsByAttribute (String pAttributeName, String pAttributeValue,
              int matchType)
    throws TooManyResponsesException
  {
    Set set = new TreeSet();
    return(set);

  }


 /**
  * Not supported; always returns an empty set.
  **/

  public Set findRolesByAttribute (String pAttributeName, String pAttributeValue,
                             int matchType)
    throws TooManyResponsesException
  {
    Set set = new TreeSet();
    return(set);

  }




//=======================================
//  OTHER QUERY METHODS
//=======================================


 /**
  * Returns the global role with a given name, if such a role exists and is
  * a privilege role.
  * @param pRoleName the name of the role
  * @return    A Role object if the argument corresponded to a global role,
  *            otherwise null
  **/

  public Role getGlobalRole (String pRoleName)
  {
    AccountDirectoryPrincipal princ = getPrincipal(pRoleName);

    if (princ == null)
      return(null);

    // Only privilege roles (type 4) count as global. A plain role account with this name gives
    // null, although findRoleByPrimaryKey would return it.
    switch (princ.getAccount().getAccountType()) {
    case Account.PRIVILEGE_ACCOUNT:
      return((Role) princ);
    default:
      return(null);
    }
  }

 /**
  * Returns the global role with a given name.
  * @param pRolePath the relative path to the role; since there is no
  *            organizational hierarchy here, any paths with embedded '/'
  *            characters are by definition invalid; an initial '/' character
  *            is permitted
  * @return    A Role object if the argument corresponded to a global role,
  *            otherwise null
  **/

  public Role getRoleByPath (String pRolePath)
  {
    // If the rolePath starts with a slash, strip it off
    if (pRolePath.length() > 0 && pRolePath.charAt(0) == '/')
        pRolePath = pRolePath.substring(1);
    // If there are any other slashes, then this is an invalid path,
    // since no role folders exist
    if (pRolePath.indexOf('/') >= 0)
        return(null);

    // For example, "/admin" and "admin" both look up "admin", while "a/b" has already returned
    // null.
    return(getGlobalRole(pRolePath));
  }


 /**
  * Returns the root role folder for the path "/", otherwise null.
  **/

  public RoleFolder getRoleFolderByPath (String pRolePath)
  {
    // Only the exact path "/" names a folder.
    if (pRolePath.equals("/"))
        return(mRootRoleFolder);
    else
        return(null);
  }


}
