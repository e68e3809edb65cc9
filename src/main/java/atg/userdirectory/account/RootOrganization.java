package atg.userdirectory.account;

import atg.security.Account;
import atg.security.TooManyAccountsException;
import atg.service.dynamo.LangLicense;
import atg.userdirectory.DirectoryModificationException;
import atg.userdirectory.Organization;
import atg.userdirectory.OrganizationalEntity;
import atg.userdirectory.RelativeRole;
import atg.userdirectory.Role;
import atg.userdirectory.User;
import atg.userdirectory.UserDirectory;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/**
 * <p>This class defines the behavior for the special organization that contains the entire directory.
 * <p>The root organization is represented by the Organization object returned by UserDirectory.getRootOrganization().
 * It has the following characteristics:</p>
 * <ul>
 *   <li>A fixed name defined by ROOT_ORGANIZATION_NAME</li>
 *   <li>A description that is always the empty string</li>
 *   <li>A primary key that is always the empty string</li>
 *   <li>An empty list of relative roles, that is, getRelativeRoles() always returns an empty collection,
 *       and getRelativeRole() always returns null</li>
 *   <li>No parent
 *   <li>An empty list of ancestor organizations, that is, getAncestorOrganizations() always returns an empty collection.
 *   <li>Users generated on the fly from the accounts of the account manager</li>
 *   <li>No assigned roles, that is, hasAssignedRole(Role) is always false, assignRole(Role) and
 *       removeRole(Role) always throw DirectoryModificationException, and getAssignedRoles() always
 *       returns an empty collection</li>
 * </ul>
 */

class RootOrganization implements Organization {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/account/RootOrganization.java#2 $$Change: 651448 $";

  /**
   * The same list instance is returned by every getter here that reports an empty result. Anything
   * added to it would appear in all of them and in every root organization.
   */
  static final ArrayList EMPTY_LIST = new ArrayList(1);
  private static final ResourceBundle sResources =
      ResourceBundle.getBundle("atg.userdirectory.account.Resources",
                               LangLicense.getLicensedDefault());
  /**
   * This is read once, when the class initializes, from the bundle for the licensed default
   * locale. A missing key makes getString throw inside the static initializer, so the class cannot
   * be loaded.
   */
  private static String ROOT_ORGANIZATION_NAME = sResources.getString("rootOrganizationName");
  private AccountUserDirectory mDirectory;

  //---------------------------------------------------------------------
  /**
   * Returns the user directory that this organization is a part of.
   */
  public UserDirectory getUserDirectory() {
    return mDirectory;
  }
  //---------------------------------------------------------------------
  /**
   * Creates an instance of a root organization.
   * 
   * @param pDirectory This user directory that the organization is a part of.
   */
  RootOrganization(AccountUserDirectory pDirectory) {
    mDirectory = pDirectory;
  }
  //---------------------------------------------------------------------
  private void getMembers(ArrayList memberList, int pType) {
    // get all accounts of the specified type (i.e. users or roles)
    try {
      // The caller's list is filled in place, so any accounts added before a
      // TooManyAccountsException stay in it. Callers here pass 1; RootRoleFolder passes 2 for role
      // accounts.
      Iterator accountIter = mDirectory.getAccountManager().listAccounts(pType);
      // A null iterator is treated as no accounts, which leaves the list unchanged.
      if (accountIter != null) {
        while (accountIter.hasNext()) {
          String memberName = (String)accountIter.next();
          // Retrieve the principal associated with this account name.
          // Accounts for which getPrincipal returns null are skipped.
          AccountDirectoryPrincipal principal =
            mDirectory.getPrincipal(memberName);
          if (principal != null) {
            memberList.add(principal);
          }
        }
      }
    }
    catch (TooManyAccountsException tmae) {
      // The exception goes no further than this log call. The caller gets whatever was collected,
      // possibly nothing, with no other sign of the failure.
      if (mDirectory.isLoggingError())
        mDirectory.logError(tmae);
    }
  }

  public Collection getChildUsersSortOnLogin(int pStartIndex,
                                             int pEndIndex,
                                             int pSortOrder) {
    
    // The sort works on a private copy. The returned subList is a view of that copy, not of any
    // list kept elsewhere.
    List users = new ArrayList(getChildUsers());
    
    Comparator sortComparator = null;
    switch (pSortOrder) {
      case UserDirectory.SORT_ASCENDING:
        sortComparator = LOGIN_ORDER_ASCENDING;
        break;
      case UserDirectory.SORT_DESCENDING:
        sortComparator = LOGIN_ORDER_DESCENDING;
        break;
    }

    // Any sort order other than 1 or 2 returns the whole list unsorted, and both indexes are
    // ignored.
    if (sortComparator == null)
      return users;

    Collections.sort(users, sortComparator);

    int size = users.size();
    // -1 or an end past the last element means "to the end". With 5 users, (2, -1) and (2, 10)
    // both return users 2 to 4 in sorted order.
    if (pEndIndex == -1 || pEndIndex > size)
      pEndIndex = size;

    // pStartIndex must lie between 0 and the adjusted end, and an end below -1 is not adjusted.
    // Either case makes subList throw IndexOutOfBoundsException.
    return users.subList(pStartIndex, pEndIndex);
  }

    public Collection getChildUsersSortOnFirstName(int pStartIndex,
                                                   int pEndIndex,
                                                   int pSortOrder){

      // The paging and sort order rules are the same as in getChildUsersSortOnLogin.
      List users = new ArrayList(getChildUsers());
      
      Comparator sortComparator = null;
      switch (pSortOrder) {
        case UserDirectory.SORT_ASCENDING:
          sortComparator = FIRST_NAME_ORDER_ASCENDING;
          break;
        case UserDirectory.SORT_DESCENDING:
          sortComparator = FIRST_NAME_ORDER_DESCENDING;
          break;
      }

      if (sortComparator == null)
        return users;

      Collections.sort(users, sortComparator);

      int size = users.size();
      if (pEndIndex == -1 || pEndIndex > size)
        pEndIndex = size;

      return users.subList(pStartIndex, pEndIndex);
    }

  public Collection getChildUsersSortOnLastName(int pStartIndex,
                                                int pEndIndex,
                                                int pSortOrder){

      // The paging and sort order rules are the same as in getChildUsersSortOnLogin.
      List users = new ArrayList(getChildUsers());

      Comparator sortComparator = null;
      switch (pSortOrder) {
        case UserDirectory.SORT_ASCENDING:
          sortComparator = LAST_NAME_ORDER_ASCENDING;
          break;
        case UserDirectory.SORT_DESCENDING:
          sortComparator = LAST_NAME_ORDER_DESCENDING;
          break;
      }

      if (sortComparator == null)
        return users;

      Collections.sort(users, sortComparator);

      int size = users.size();
      if (pEndIndex == -1 || pEndIndex > size)
        pEndIndex = size;

      return users.subList(pStartIndex, pEndIndex);
    }

  public Collection getChildUsersSortOnEmailAddress(int pStartIndex,
                                                    int pEndIndex,
                                                    int pSortOrder){

      // The paging and sort order rules are the same as in getChildUsersSortOnLogin.
      List users = new ArrayList(getChildUsers());

      Comparator sortComparator = null;
      switch (pSortOrder) {
        case UserDirectory.SORT_ASCENDING:
          sortComparator = EMAIL_ADDRESS_ORDER_ASCENDING;
          break;
        case UserDirectory.SORT_DESCENDING:
          sortComparator = EMAIL_ADDRESS_ORDER_DESCENDING;
          break;
      }

      if (sortComparator == null)
        return users;

      Collections.sort(users, sortComparator);

      int size = users.size();
      if (pEndIndex == -1 || pEndIndex > size)
        pEndIndex = size;

      return users.subList(pStartIndex, pEndIndex);
    }

  public Collection getChildOrganizationsSortOnName(int pStartIndex,
                                                    int pEndIndex,
                                                    int pSortOrder){

    // getChildOrganizations always returns an empty list, so this copy is always empty. With order
    // 1 or 2, only a pStartIndex of 0 avoids IndexOutOfBoundsException.
    List organizations = new ArrayList(getChildOrganizations());

    Comparator sortComparator = null;
    switch (pSortOrder) {
      case UserDirectory.SORT_ASCENDING:
        sortComparator = LOGIN_ORDER_ASCENDING;
        break;
      case UserDirectory.SORT_DESCENDING:
        sortComparator = LOGIN_ORDER_DESCENDING;
        break;
    }

    if (sortComparator == null)
      return organizations;

    Collections.sort(organizations, sortComparator);

    int size = organizations.size();
    if (pEndIndex == -1 || pEndIndex > size)
      pEndIndex = size;

    return organizations.subList(pStartIndex, pEndIndex);
  }

  /**
   * Descending order swaps the operands instead of negating the result. A null login on either
   * side throws NullPointerException during the sort.
   */
  static final Comparator LOGIN_ORDER_DESCENDING = new Comparator() {
    public int compare(Object o1, Object o2) {
      User r1 = (User)o1;
      User r2 = (User)o2;
      
      return r2.getLogin().compareTo(r1.getLogin());
    }
  };

  static final Comparator LOGIN_ORDER_ASCENDING = new Comparator() {
    public int compare(Object o1, Object o2) {
      User r1 = (User)o1;
      User r2 = (User)o2;
      
      return r1.getLogin().compareTo(r2.getLogin());
    }
  };

  static final Comparator FIRST_NAME_ORDER_DESCENDING = new Comparator() {
    public int compare(Object o1, Object o2) {
      User r1 = (User)o1;
      User r2 = (User)o2;
      
      return r2.getFirstName().compareTo(r1.getFirstName());
    }
  };

  static final Comparator FIRST_NAME_ORDER_ASCENDING = new Comparator() {
    public int compare(Object o1, Object o2) {
      User r1 = (User)o1;
      User r2 = (User)o2;
      
      return r1.getFirstName().compareTo(r2.getFirstName());
    }
  };

  static final Comparator LAST_NAME_ORDER_DESCENDING = new Comparator() {
    public int compare(Object o1, Object o2) {
      User r1 = (User)o1;
      User r2 = (User)o2;
      
      return r2.getLastName().compareTo(r1.getLastName());
    }
  };

  static final Comparator LAST_NAME_ORDER_ASCENDING = new Comparator() {
    public int compare(Object o1, Object o2) {
      User r1 = (User)o1;
      User r2 = (User)o2;
      
      return r1.getLastName().compareTo(r2.getLastName());
    }
  };

  static final Comparator EMAIL_ADDRESS_ORDER_DESCENDING = new Comparator() {
    public int compare(Object o1, Object o2) {
      User r1 = (User)o1;
      User r2 = (User)o2;
      
      return r2.getEmailAddress().compareTo(r1.getEmailAddress());
    }
  };

  static final Comparator EMAIL_ADDRESS_ORDER_ASCENDING = new Comparator() {
    public int compare(Object o1, Object o2) {
      User r1 = (User)o1;
      User r2 = (User)o2;
      
      return r1.getEmailAddress().compareTo(r2.getEmailAddress());
    }
  };

  /**
   * These cast to Organization and are used for the organization members returned by
   * getOrganizationMembersSortOnName.
   */
  static final Comparator NAME_ORDER_DESCENDING = new Comparator() {
    public int compare(Object o1, Object o2) {
      Organization r1 = (Organization)o1;
      Organization r2 = (Organization)o2;
      
      return r2.getName().compareTo(r1.getName());
    }
  };

  static final Comparator NAME_ORDER_ASCENDING = new Comparator() {
    public int compare(Object o1, Object o2) {
      Organization r1 = (Organization)o1;
      Organization r2 = (Organization)o2;
      
      return r1.getName().compareTo(r2.getName());
    }
  };

  /*--------------------------------------------------------
   | Returns the user members of this organization sorted
   | on login. The paging rules are the same as in
   | getChildUsersSortOnLogin.
   *-------------------------------------------------------*/
  public Collection getUserMembersSortOnLogin(int pStartIndex, int pEndIndex, int pSortOrder) {
    
    List users = filterUsers(getMembers());

    Comparator sortComparator = null;
    switch (pSortOrder) {
      case UserDirectory.SORT_ASCENDING:
        sortComparator = LOGIN_ORDER_ASCENDING;
        break;
      case UserDirectory.SORT_DESCENDING:
        sortComparator = LOGIN_ORDER_DESCENDING;
        break;
      default:
        break;
    }

    if (sortComparator == null)
      return users;

    // filterUsers always builds a new list, so sorting it in place leaves no other collection
    // changed.
    Collections.sort(users, sortComparator);

    int size = users.size();
    if (pEndIndex == -1 || pEndIndex > size)
      pEndIndex = size;

    return users.subList(pStartIndex, pEndIndex);
  }

  public Collection getUserMembersSortOnFirstName(int pStartIndex,
                                                  int pEndIndex,
                                                  int pSortOrder){

      // The paging and sort order rules are the same as in getChildUsersSortOnLogin.
      List users = filterUsers(getMembers());

      Comparator sortComparator = null;
      switch (pSortOrder) {
        case UserDirectory.SORT_ASCENDING:
          sortComparator = FIRST_NAME_ORDER_ASCENDING;
          break;
        case UserDirectory.SORT_DESCENDING:
          sortComparator = FIRST_NAME_ORDER_DESCENDING;
          break;
        default:
          break;
      }

      if (sortComparator == null)
        return users;

      Collections.sort(users, sortComparator);

      int size = users.size();
      if (pEndIndex == -1 || pEndIndex > size)
        pEndIndex = size;

      return users.subList(pStartIndex, pEndIndex);
    }

  public Collection getUserMembersSortOnLastName(int pStartIndex,
                                                 int pEndIndex,
                                                 int pSortOrder){

      // The paging and sort order rules are the same as in getChildUsersSortOnLogin.
      List users = filterUsers(getMembers());

      Comparator sortComparator = null;
      switch (pSortOrder) {
        case UserDirectory.SORT_ASCENDING:
          sortComparator = LAST_NAME_ORDER_ASCENDING;
          break;
        case UserDirectory.SORT_DESCENDING:
          sortComparator = LAST_NAME_ORDER_DESCENDING;
          break;
        default:
          break;
      }

      if (sortComparator == null)
        return users;

      Collections.sort(users, sortComparator);

      int size = users.size();
      if (pEndIndex == -1 || pEndIndex > size)
        pEndIndex = size;

      return users.subList(pStartIndex, pEndIndex);
    }

  public Collection getUserMembersSortOnEmailAddress(int pStartIndex,
                                                     int pEndIndex,
                                                     int pSortOrder){
      // The paging and sort order rules are the same as in getChildUsersSortOnLogin.
      List users = filterUsers(getMembers());

      Comparator sortComparator = null;
      switch (pSortOrder) {
        case UserDirectory.SORT_ASCENDING:
          sortComparator = EMAIL_ADDRESS_ORDER_ASCENDING;
          break;
        case UserDirectory.SORT_DESCENDING:
          sortComparator = EMAIL_ADDRESS_ORDER_DESCENDING;
          break;
        default:
          break;
      }

      if (sortComparator == null)
        return users;

      Collections.sort(users, sortComparator);

      int size = users.size();
      if (pEndIndex == -1 || pEndIndex > size)
        pEndIndex = size;

      return users.subList(pStartIndex, pEndIndex);
    }

  public Collection getOrganizationMembersSortOnName(int pStartIndex,
                                                   int pEndIndex,
                                                   int pSortOrder){

    // Only members that are Organization instances are kept. The paging rules are otherwise the
    // same as for the user member lists.
    List organizations = filterOrganizations(getMembers());

    Comparator sortComparator = null;
    switch (pSortOrder) {
      case UserDirectory.SORT_ASCENDING:
        sortComparator = NAME_ORDER_ASCENDING;
        break;
      case UserDirectory.SORT_DESCENDING:
        sortComparator = NAME_ORDER_DESCENDING;
        break;
      default:
        break;
    }

    if (sortComparator == null)
      return organizations;

    Collections.sort(organizations, sortComparator);

    int size = organizations.size();
    if (pEndIndex == -1 || pEndIndex > size)
      pEndIndex = size;

    return organizations.subList(pStartIndex, pEndIndex);
  }


  protected List filterUsers(Collection members) {
    List users = new ArrayList();

    // A null input gives an empty list. The result is always a new list, so callers may sort or
    // trim it.
    if (members == null) return users;

    Iterator i = members.iterator();
    while (i.hasNext()) {
      Object o = i.next();
      // instanceof is false for null, so null elements are dropped.
      if (o instanceof User)
        users.add(o);
    }

    return users;
  }

  protected List filterOrganizations(Collection members) {
    List organizations = new ArrayList();

    if (members == null) return organizations;

    Iterator i = members.iterator();
    while (i.hasNext()) {
      Object o = i.next();
      // instanceof is false for null, so null elements are dropped.
      if (o instanceof Organization)
        organizations.add(o);
    }

    return organizations;
  }

  public String getName() {
    return ROOT_ORGANIZATION_NAME;
  }
  //---------------------------------------------------------------------
  /**
   * Returns an empty description.
   */
  public String getDescription() {
    return "";
  }
  //---------------------------------------------------------------------
  /**
   * Returns the primary identifier of the organization.
   */
  public Object getPrimaryKey() {
    return "";
  }
  //---------------------------------------------------------------------
  /**
   * Returns an empty collection.
   * Since every user in the user directory belongs to this root organization,
   * there are no additional effective principals.
   * 
   * @return an empty collection.
   */
  public Collection getEffectivePrincipals() {
    // This is the shared empty list and must not be modified.
    return EMPTY_LIST;
  }
  //---------------------------------------------------------------------
  /**
   * This operation returns the list of all users that belong to this organization.
   * The list of members is derived from the user accounts of the account manager.
   * If the account manager reports too many accounts, the error is logged and
   * the members collected so far are returned.
   *
   * @return the members of this organization.
   */
  public Collection getMembers() {
    // A new list is built on every call, in the order the account manager lists the accounts.
    ArrayList memberList = new ArrayList(10);
    // get all users
    getMembers(memberList, Account.LOGIN_ACCOUNT);
    return memberList;
  }
  //---------------------------------------------------------------------
  /**
   * This operation tests whether pMember is a member of the target organization.
   *
   * @param pMember the member to test.
   *
   * @return true if pMember is a member of the target organization.
   */
  public boolean hasMember(Principal pMember) {
    // Membership is decided by looking the name up in the directory, not by scanning getMembers.
    // Any principal with that name that is an OrganizationalEntity counts. A null pMember throws
    // NullPointerException.
    Principal principal = mDirectory.getPrincipal(pMember.getName());
    return principal!=null && principal instanceof OrganizationalEntity;
  }
  //---------------------------------------------------------------------
  /**
   * Returns an empty list. There are never any relative roles
   * for the root organization.
   * 
   * @return an empty list.
   */
  public List getRelativeRoles() {
    return EMPTY_LIST;
  }
  //---------------------------------------------------------------------
  /**
   * All lookups of relative roles (via getRelativeRole) return null,
   * so there can be no instances of RelativeRole associated with this object.
   * 
   * @return null
   */
  public RelativeRole getRelativeRole(String pFunctionName) {
    return null;
  }
  //---------------------------------------------------------------------
  /**
   * Any attempt to create a relative role (via createRelativeRole)
   * will result in an exception being thrown. 
   * 
   * @return never returns, always throws DirectoryModificationException
   */
  public RelativeRole createRelativeRole(String pFunctionName)
    throws DirectoryModificationException {
    throw new DirectoryModificationException();
  }
  //---------------------------------------------------------------------
  /**
   * Since there is no parent organization,
   * getParentOrganization() always returns null.
   * 
   * @return null.
   */
  public Organization getParentOrganization() {
    return null;
  }
  //---------------------------------------------------------------------
  /**
   * Returns an empty list . There are no ancestor organizations
   * for the root organization.
   * 
   * @return an empty list.
   */
  public List getAncestorOrganizations() {
    return EMPTY_LIST;
  }
  //---------------------------------------------------------------------
  /**
   * It's not possible to assign roles to the root organization.
   * @returns an empty collection
   */
  public Collection getAssignedRoles() {
    return EMPTY_LIST;
  }
  //---------------------------------------------------------------------
  /**
   * Always returns false, since no roles can be assigned to the root organization.
   *
   * @param pRole is ignored
   */
  public boolean hasAssignedRole(Role pRole) {
    return false;
  }
  //---------------------------------------------------------------------
  /**
   * Throws an exception since it's not possible to assign roles to the root organization.
   * @exception DirectoryModificationException always
   */
  public boolean assignRole(Role pRole) throws DirectoryModificationException {
    throw new DirectoryModificationException();
  }
  //---------------------------------------------------------------------
  /**
   * Throws an exception since it's not  possible to assign or remove roles from the root organization.
   * @exception DirectoryModificationException always
   */
  public boolean removeRole(Role pRole) throws DirectoryModificationException {
    throw new DirectoryModificationException();
  }
  //---------------------------------------------------------------------
  /**
   * Returns the children of the root organization, which is equivalent
   * to calling getMembers.
   */
  public synchronized Collection getChildren() {
    // This locks this instance, but getMembers itself does not, so unsynchronized callers can
    // still run it at the same time.
    return getMembers();
  }
  //---------------------------------------------------------------------
  /**
   * Returns an empty list, since the root organization has no child organizations
   */
  public synchronized Collection getChildOrganizations() {
    return EMPTY_LIST;
  }
  //---------------------------------------------------------------------
  /**
   * Generates the list of child users on the fly. All of the direct users belong
   * to the root organization.
   *
   * @return the User child objects of this organization
   */
  public synchronized Collection getChildUsers() {
    // get all users
    ArrayList userList = new ArrayList(10);
    // This uses the same account type as getMembers, so both return the same principals.
    getMembers(userList, Account.LOGIN_ACCOUNT);
    return userList;
  }
  //---------------------------------------------------------------------
  /**
   * Core method used to test whether this instance "contains" the specified
   * child OrganizationalEntity instance.
   * @param pChild Child OrganizationalEntity to test for containment
   * @return true if this instance contains the specified child
   */
  public synchronized boolean hasChild(OrganizationalEntity pChild) {
    // This uses the same name-based test as hasMember.
    return hasMember(pChild);
  }
  //---------------------------------------------------------------------
  /**
   * This method does not apply to the RootOrganization.
   * @param pChild a child entity to add
   * @exception DirectoryModificationException always
   */
  public synchronized boolean addChild(OrganizationalEntity pChild)
    throws DirectoryModificationException
  {
    throw new DirectoryModificationException();
  }
  //---------------------------------------------------------------------
  /**
   * This method does not apply to the RootOrganization.
   * @param pChild a child entity to remove
   * @exception DirectoryModificationException always
   */
  public synchronized boolean removeChild(OrganizationalEntity pChild)
    throws DirectoryModificationException
  {
    throw new DirectoryModificationException();
  }
  //---------------------------------------------------------------------
  /**
   * This method is not supported.
   */
  public Collection getAccessRights() {
    // This returns null rather than an empty collection, so callers must check for null.
    return null;
  }
}
