package atg.userdirectory.repository;

import atg.beans.DynamicBeans;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryImpl;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryUtils;
import atg.repository.RepositoryView;
import atg.repository.nucleus.RepositoryGroupContainerService;
import atg.security.PasswordHasher;
import atg.security.PasswordHasher2;
import atg.service.cache.Cache;
import atg.userdirectory.DirectoryModificationException;
import atg.userdirectory.Organization;
import atg.userdirectory.OrganizationalEntity;
import atg.userdirectory.Role;
import atg.userdirectory.RoleFolder;
import atg.userdirectory.SearchableUserDirectory;
import atg.userdirectory.TooManyResponsesException;
import atg.userdirectory.User;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.Principal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.transaction.TransactionManager;

/**
 * An implementation for the {@link atg.userdirectory.repository.RepositoryUserDirectory}, which stores user information in an
 * Dynamo repository.
 * <p>
 * 
 * <br>
 * Accepts property ConfigParams for:<br>
 * <ul>
 * <li>Repository: the repository containing users orgs and roles<br>
 * <li>UserViewName: the view for accessing user data<br>
 * <li>RelativeRoleViewName: the view for accessing relative rloe data<br>
 * <li>OrganizationViewName: the view for accessing organization data<br>
 * <li>RoleViewName: the view for accessing role data<br>
 * <li>FolderViewName<br>
 * <li>RepositoryUserDirectoryProperties<br>
 * <li>OrganizationCache<br>
 * <li>OrganizationPathCache<br>
 * <li>RepositoryItemGroupRoleCache<br>
 * <li>RoleCache<br>
 * <li>RolePathCache<br>
 * <li>FolderCache<br>
 * <li>FolderPathCache<br>
 * <li>UserCache<br>
 * </ul>
 * 
 * @category User Profiles
 * @category Repositories
 * @see RoleFolder
 * @see RepositoryUserDirectoryProperties
 */

public class RepositoryUserDirectoryImpl extends GenericService
  implements RepositoryUserDirectory, SearchableUserDirectory {

  // -------------------------------------
  /** Class version string */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/repository/RepositoryUserDirectoryImpl.java#2 $$Change: 651448 $";

  //-------------------------------------

  /**
   * @see #getRepositoryItemGroupRoleFolder()
   */
  private RoleFolder mRepositoryItemGroupRoleFolder = null;

  /**
   * String[] that holds the names of properties that are views. Used to verify that these
   * properties refer to a valid view in the configured Repository
   */
  private static String[] sRequiredViewNames =
  {
    "UserViewName",
    "RelativeRoleViewName",
    "OrganizationViewName",
    "RoleViewName",
    "FolderViewName",
  };

  /**
   * String[] that holds the names of properties that must be set. Used to verify that these properties have values
   */
  private static String[] sRequiredPropertyNames =
  {
    "RepositoryItemGroupRegistry",
    "RepositoryUserDirectoryProperties",
    "Repository",
    "TransactionManager",
    "OrganizationCache",
    "OrganizationPathCache",
    "RepositoryItemGroupRoleCache",
    "RoleCache",
    "RolePathCache",
    "FolderCache",
    "FolderPathCache",
    "UserCache",
    "RootOrganizationPrimaryKey",
    "RootRoleFolderPrimaryKey",
    "UserViewName",
    "RelativeRoleViewName",
    "OrganizationViewName",
    "RoleViewName",
    "FolderViewName",
  };

  /**
   * Query that retrieves all roles. Will be initialized the first time getRoles() is called
   * @beaninfo description: the query that retrieves the roles from the repository
   */
  Query mRolesQuery = null;

  /**
   * @beaninfo description: the group registry of anonymous repository user groups
   */
  RepositoryGroupContainerService mRepositoryItemGroupRegistry;

  /**
   * @beaninfo description: the service that defines the property names for the repository item
   */
  RepositoryUserDirectoryProperties mRepositoryUserDirectoryProperties;

  /**
   * @beaninfo description: the repository that holds user, organization and role items
   */
  Repository mRepository;

  /**
   * Not among the required properties checked at startup, so it may be unset. Only user creation
   * with hashing uses it.
   */
  private PasswordHasher mPasswordHasher;

  /**
   * @beaninfo description: the transaction manager
   */
  TransactionManager mTransactionManager;

  /**
   * @beaninfo description: the cache of repository item groups keyed by role
   * @beaninfo descriptor: atg.userdirectory.repository.RepositoryItemGroupRoleCache
   */
  Cache mRepositoryItemGroupRoleCache;

  /**
   * @beaninfo description: the cache of roles keyed by path
   * @beaninfo descriptor: atg.userdirectory.repository.RolePathCache
   */
  Cache mRolePathCache;

  /**
   * @beaninfo description: the cache of role folders keyed by path
   * @beaninfo descriptor: atg.userdirectory.repository.FolderPathCache
   */
  Cache mFolderPathCache;

  /**
   * @beaninfo description: the cache of organizations keyed by path
   * @beaninfo descriptor: atg.userdirectory.repository.OrganizationPathCache
   */
  Cache mOrganizationPathCache;

  /**
   * @beaninfo description: the cache of organization objects, keyed by id
   * @beaninfo descriptor: atg.userdirectory.repository.OrganizationCache
   */
  Cache mOrganizationCache;

  /**
   * @beaninfo description: the cache of role objects, keyed by id
   * @beaninfo descriptor: atg.userdirectory.repository.RoleCache
   */
  Cache mRoleCache;

  /**
   * @beaninfo description: the cache of user objects, keyed by id
   * @beaninfo descriptor: atg.userdirectory.repository.UserCache
   */
  Cache mUserCache;

  /**
   * @beaninfo description: the cache of folder objects, keyed by id
   * @beaninfo descriptor: atg.userdirectory.repository.FolderCache
   */
  Cache mFolderCache;

  /**
   * @beaninfo description: the descriptor for folder items in the repository
   */
  String mFolderViewName;

  /**
   * @beaninfo description: the descriptor for user items in the repository
   */
  String mUserViewName;

  /**
   * @beaninfo description: the descriptor for relative role items in the repository
   */
  String mRelativeRoleViewName;

  /**
   * @beaninfo description: ther descriptor for organization items in the repository
   */
  String mOrganizationViewName;

  /**
   * @beaninfo description: the descriptor for role items in the repository
   */
  String mRoleViewName;

  /**
   * The name of role folder under which all groups will be created.
   */
  String mRepositoryItemGroupFolderName;

  /**
   * The primary key of the root role folder.
   */
  String mRootRoleFolderPrimaryKey;

  /**
   * The primary key of the root @{link Organization}.
   */
  String mRootOrganizationPrimaryKey;

  /**
   * properties and ConfigParam accessors
   */

  /**
   * Set the group registry of profile groups
   */
  public void setRepositoryItemGroupRegistry(RepositoryGroupContainerService pRepositoryItemGroupRegistry) {
    mRepositoryItemGroupRegistry = pRepositoryItemGroupRegistry;
  }

  /**
   * Get the group registry of profile groups
   */
  public RepositoryGroupContainerService getRepositoryItemGroupRegistry() {
    return mRepositoryItemGroupRegistry;
  }

  /**
   * Set the definition of the property names for the profile item
   */
  public void setRepositoryUserDirectoryProperties(RepositoryUserDirectoryProperties pRepositoryUserDirectoryProperties) {
    mRepositoryUserDirectoryProperties = pRepositoryUserDirectoryProperties;
  }

  /**
   * Get the definition of the property names for the profile item
   */
  public RepositoryUserDirectoryProperties getRepositoryUserDirectoryProperties() {
    return mRepositoryUserDirectoryProperties;
  }

  /**
   * Set the repository which holds user, organization and role items.
   */
  public void setRepository(Repository pRepository) {
    mRepository = pRepository;
  }

  /**
   * Get the repository which holds user, organization and role items.
   */
  public Repository getRepository() {
    return mRepository;
  }

  /**
   * Set the PasswordHasher component which will be used to generate hashed passwords for users.
   * 
   * @param pPasswordHasher
   *          instance of a password hashing component
   */
  public final void setPasswordHasher(PasswordHasher pPasswordHasher) {
    mPasswordHasher = pPasswordHasher;
  }

  /**
   * Gets the PasswordHasher component used when generating hashed passwords for users.
   * 
   * @return instance of a password hashing component
   */
  private PasswordHasher getPasswordHasher() {
    return mPasswordHasher;
  }

  /**
   * Set the TransactionManager for demarcating services that modify user directories
   */
  public void setTransactionManager(TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }

  /**
   * Get the TransactionManager for demarcating services that modify user directories
   */
  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }

  /**
   * Set the cache of repository item groups by role
   */
  public void setRepositoryItemGroupRoleCache(Cache pRepositoryItemGroupRoleCache) {
    mRepositoryItemGroupRoleCache = pRepositoryItemGroupRoleCache;
  }

  /**
   * Get the cache of repository item groups by role
   */
  public Cache getRepositoryItemGroupRoleCache() {
    return mRepositoryItemGroupRoleCache;
  }

  /**
   * Set the cache of roles by path
   */
  public void setRolePathCache(Cache pRolePathCache) {
    mRolePathCache = pRolePathCache;
  }

  /**
   * Get the cache of roles by path
   */
  public Cache getRolePathCache() {
    return mRolePathCache;
  }

  /**
   * Set the cache of folders by path
   */
  public void setFolderPathCache(Cache pFolderPathCache) {
    mFolderPathCache = pFolderPathCache;
  }

  /**
   * Get the cache of folders by path
   */
  public Cache getFolderPathCache() {
    return mFolderPathCache;
  }

  /**
   * Set the cache of organizations by path
   */
  public void setOrganizationPathCache(Cache pOrganizationPathCache) {
    mOrganizationPathCache = pOrganizationPathCache;
  }

  /**
   * Get the cache of organizations by path
   */
  public Cache getOrganizationPathCache() {
    return mOrganizationPathCache;
  }

  /**
   * Set the cache of organizations by id
   */
  public void setOrganizationCache(Cache pOrganizationCache) {
    mOrganizationCache = pOrganizationCache;
  }

  /**
   * Get the cache of organizations by id
   */
  public Cache getOrganizationCache() {
    return mOrganizationCache;
  }

  /**
   * Set the cache of roles by id
   */
  public void setRoleCache(Cache pRoleCache) {
    mRoleCache = pRoleCache;
  }

  /**
   * Get the cache of roles by id
   */
  public Cache getRoleCache() {
    return mRoleCache;
  }

  /**
   * Set the cache of users by id
   */
  public void setUserCache(Cache pUserCache) {
    mUserCache = pUserCache;
  }

  /**
   * Get the cache of users by id
   */
  public Cache getUserCache() {
    return mUserCache;
  }

  /**
   * Set the cache of folders by id
   */
  public void setFolderCache(Cache pFolderCache) {
    mFolderCache = pFolderCache;
  }

  /**
   * Get the cache of folders by id
   */
  public Cache getFolderCache() {
    return mFolderCache;
  }

  /**
   * Set the descriptor for folders in the repository
   */
  public void setFolderViewName(String pFolderViewName) {
    mFolderViewName = pFolderViewName;
  }

  /**
   * Get the descriptor for folders in the repository
   */
  public String getFolderViewName() {
    return mFolderViewName;
  }

  /**
   * Set the descriptor for users in the repository
   */
  public void setUserViewName(String pUserViewName) {
    mUserViewName = pUserViewName;
  }

  /**
   * Get the descriptor for users in the repository
   */
  public String getUserViewName() {
    return mUserViewName;
  }

  /**
   * Set the descriptor for relative roles in the repository
   */
  public void setRelativeRoleViewName(String pRelativeRoleViewName) {
    mRelativeRoleViewName = pRelativeRoleViewName;
  }

  /**
   * Get the descriptor for relative roles in the repository
   */
  public String getRelativeRoleViewName() {
    return mRelativeRoleViewName;
  }

  /**
   * Set the descriptor for organizations in the repository
   */
  public void setOrganizationViewName(String pOrganizationViewName) {
    mOrganizationViewName = pOrganizationViewName;
  }

  /**
   * Get the descriptor for organizations in the repository
   */
  public String getOrganizationViewName() {
    return mOrganizationViewName;
  }

  /**
   * Set the descriptor for roles in the repository
   */
  public void setRoleViewName(String pRoleViewName) {
    mRoleViewName = pRoleViewName;
  }

  /**
   * Get the descriptor for roles in the repository
   */
  public String getRoleViewName() {
    return mRoleViewName;
  }

  /**
   * String getter for mRepositoryItemGroupFolderName
   */
  String getRepositoryItemGroupFolderName() {
    return mRepositoryItemGroupFolderName;
  }

  public void setRepositoryItemGroupFolderName(String pRepositoryItemGroupFolderName) {
    mRepositoryItemGroupFolderName = pRepositoryItemGroupFolderName;
  }

  /**
   * String setter for mRootRoleFolderPrimaryKey
   */
  public void setRootRoleFolderPrimaryKey(String pRootRoleFolderPrimaryKey) {
    // Also called by getRootRoleFolder when the created folder gets a different id.
    mRootRoleFolderPrimaryKey = pRootRoleFolderPrimaryKey;
  }

  /**
   * String getter for mRootRoleFolderPrimaryKey
   */
  public String getRootRoleFolderPrimaryKey() {
    return mRootRoleFolderPrimaryKey;
  }

  /**
   * String setter for mRootOrganizationPrimaryKey
   */
  public void setRootOrganizationPrimaryKey(String pRootOrganizationPrimaryKey) {
    // Also called by createRootOrganization when the repository assigns a different id.
    mRootOrganizationPrimaryKey = pRootOrganizationPrimaryKey;
  }

  /**
   * String getter for mRootOrganizationPrimaryKey
   */
  public String getRootOrganizationPrimaryKey() {
    return mRootOrganizationPrimaryKey;
  }

  /**
   * Gets a {@link RoleFolder} representing the repository groups folder.
   */
  protected RoleFolder getRepositoryItemGroupRoleFolder() {
    // Created lazily without locking; concurrent first calls may build separate instances and keep
    // the last one.
    if (mRepositoryItemGroupRoleFolder == null) {
      mRepositoryItemGroupRoleFolder = new RepositoryItemGroupRoleFolder(this);
    }
    return mRepositoryItemGroupRoleFolder;
  }

  /**
   * Return a name for this UserDirectory implementation.
   * 
   * @return the name of this UserDirectory implementation
   */
  public String getUserDirectoryName() {
    return "RepositoryUserDirectory";
  }

  /**
   * Attempts to lookup a user by it's unique primary key identifier
   * 
   * @param pPrimaryKey
   *          the unique identifier for the user
   * @return the {@link User} matching the primary key identifier, or {@code null} if a user cannot be found
   */
  public User findUserByPrimaryKey(Object pPrimaryKey) {
    if (this.isLoggingDebug()) {
      logDebug("finding user by primary key: " + pPrimaryKey);
    }
    if (pPrimaryKey == null) {
      return null;
    }
    User user = null;
    try {
      // When the repository is a RepositoryImpl with its repository groups cache disabled, user
      // cache reads are serialized by locking the user item descriptor. If that descriptor is not
      // found, the cache is not consulted and null is returned.
      if (getRepository() != null && getRepository() instanceof RepositoryImpl &&
          ((RepositoryImpl) getRepository()).isDisableRepositoryGroupsCache()) {
        RepositoryItemDescriptor descriptor = getRepository().getItemDescriptor(getUserViewName());
        if (descriptor != null) {
          synchronized (descriptor) {
            user = (User) getUserCache().get(pPrimaryKey);
          }
        }
      }
      else {
        user = (User) getUserCache().get(pPrimaryKey);
      }
    }
    catch (Exception e) {
      // Cache failures are logged and reported as null, which callers cannot tell apart from an
      // unknown key.
      if (isLoggingError())
        logError(e);
    }

    if (this.isLoggingDebug())
      logDebug("user : " + user);
    return user;
  }

  // ----------------------------------------
  /**
   * Attempts to lookup a user by his or her login name within this user directory
   * 
   * @param loginName
   *          the login for which we are searching
   * @return the {@link User} with the specified login in this user directory, or {@code null} if a user with the
   *         specified login cannot be found
   **/
  public User findUserByLogin(String loginName) {
    TransactionManager tm = getTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();
    try {
      // REQUIRED joins a transaction already active on the thread or begins one. The finally block
      // ends it on every path, including the early returns, and ignores errors from ending it.
      td.begin(tm, TransactionDemarcation.REQUIRED);
      String userViewName = getUserViewName();
      RepositoryItem profile = findByLogin(loginName, userViewName, getRepository());
      if (profile == null) {
        if (isLoggingDebug()) {
          logDebug("no user found with login: " + loginName);
        }
        return null;
      }
      // The login query only locates the item; the User returned is the one the user cache holds
      // for that repository id.
      return findUserByPrimaryKey(findPrimaryKey(profile, 0));
    }
    catch (Exception pExc) {
      if (isLoggingError()) {
        logError(pExc);
      }
      return null;
    }
    finally {
      try {
        td.end();
      }
      catch (TransactionDemarcationException e) {
      }
    }
  }

  /**
   * Attempts to lookup an {@link Organization} by it's unique primary key identifier
   * 
   * @param pPrimaryKey
   *          the unique identifier for the organization
   * @return the {@link Organization} matching the primary key identifier, or {@code null} if an organization cannot be
   *         found
   */
  public Organization findOrganizationByPrimaryKey(Object pPrimaryKey) {
    if (this.isLoggingDebug()) {
      logDebug("finding org by primary key: " + pPrimaryKey);
    }
    if (pPrimaryKey == null) {
      return null;
    }
    Organization org = null;
    try {
      org = (Organization) getOrganizationCache().get(pPrimaryKey);
    }
    catch (Exception e) {
      if (isLoggingError())
        logError(e);
    }
    return org;
  }

  // ----------------------------------------

  /**
   * Attempts to lookup a {@link Role} by it's unique primary key identifier
   * 
   * @param pPrimaryKey
   *          the unique identifier for the role
   * @return the {@link Role} matching the primary key identifier, or {@code null} if a role cannot be found
   */
  public Role findRoleByPrimaryKey(Object pPrimaryKey) {
    if (isLoggingDebug()) {
      logDebug("finding role by primary key: " + pPrimaryKey);
    }
    if (pPrimaryKey == null) {
      return null;
    }
    Role role = null;
    try {
      role = (Role) getRoleCache().get(pPrimaryKey);
    }
    catch (Exception e) {
      if (isLoggingError())
        logError(e);
    }
    if (isLoggingDebug()) {
      logDebug("role : " + role);
    }
    return role;
  }

  /**
   * Gets the root {@link Organization} in the directory. If the root organization is not found, this
   * method will create one and return it.
   * 
   * @return the root {@link Organization} in the directory
   */
  public Organization getRootOrganization() {
    Organization root = findOrganizationByPrimaryKey(getRootOrganizationPrimaryKey());
    if (root != null) {
      return root;
    }
    // Without a mutable repository, a missing root cannot be created, so null is returned.
    if (!(getRepository() instanceof MutableRepository)) {
      if (isLoggingError()) {
        logError(RepositoryUserDirectoryConstants.REPOSITORY_NOT_MUTABLE);
      }
      return null;
    }
    RepositoryItem addedRootItem = createRootOrganization();
    if (addedRootItem == null) {
      return null;
    }
    // createRootOrganization stores a new root key when the repository assigns its own id. Looking
    // up by the added item's id finds the new root in either case.
    return findOrganizationByPrimaryKey(findPrimaryKey(addedRootItem, 1));
  }

  /**
   * Gets an {@link Organization} by it's full path. A path is composed of names separated by forward slashes.
   * <p>
   * A path of size 1, such as "personal" will return a suborganization of the root with the name "personal", if one
   * such organization exists.
   * <p>
   * A path that starts with "/" is relative to the root organization. For example:
   * <ul>
   * <li>/home : returns an Organization named "home" that is a suborganization of the root organization, if there is
   * exactly one such organization</li>
   * <li>/home/williams : returns an Organization named "williams" that is a suborganization of another named "home" that
   * is a suborganization of the root organization. Organizations in the path do not need to be unique; only names at
   * the same level of suborganizations of the same parent must be unique.</li>
   * </ul>
   * <p>
   * 
   * @param orgPath
   *          the path of organization names for which we are searching
   * @return the organization found at the end of the path, or null if an organization cannot be found for that path
   */
  public Organization getOrganizationByPath(String orgPath) {
    if (orgPath == null)
      return null;
    // "/" goes through getRootOrganization, so the root is created when absent instead of being
    // looked up in the path cache.
    if (orgPath.equals("/"))
      return getRootOrganization();
    try {
      return (Organization) getOrganizationPathCache().get(orgPath);
    }
    catch (Exception e) {
      if (isLoggingError())
        logError(e);
    }
    return null;
  }

  /**
   * Gets all {@link Role}s that are available with this user directory. This method must return all roles in the user
   * directory.
   * 
   * @return all {@link Role}s that are available with this user directory
   */
  public Collection getRoles() {
    List ret = null;
    TransactionManager tm = getTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();
    try {
      td.begin(tm, TransactionDemarcation.REQUIRED);
      RepositoryView view = getRepository().getView(getRoleViewName());
      // The unconstrained query is built once and reused. This is not synchronized, so concurrent
      // first calls may each build one, and the last assignment is kept.
      if (mRolesQuery == null) {
        QueryBuilder builder = view.getQueryBuilder();
        mRolesQuery = builder.createUnconstrainedQuery();
      }
      RepositoryItem[] roleItems = view.executeQuery(mRolesQuery);
      if ((roleItems != null) && (roleItems.length > 0)) {
        ret = new ArrayList(roleItems.length);
        for (int i = 0; i < roleItems.length; i++) {
          if (isLoggingDebug()) {
            logDebug("found role: " + roleItems[i].getRepositoryId());
          }
          // findRoleByPrimaryKey returns null when the cache lookup fails, so the list can hold
          // null entries.
          ret.add(findRoleByPrimaryKey(findPrimaryKey(roleItems[i], 2)));
        }
      }
      else {
        if (isLoggingDebug()) {
          logDebug("no roles");
        }
      }
    }
    catch (Exception pExc) {
      if (isLoggingError()) {
        logError(pExc);
      }
      // On error, the roles of the repository item group folder are not added either. The returned
      // empty list is immutable.
      return Collections.EMPTY_LIST;
    }
    finally {
      try {
        td.end();
      }
      catch (TransactionDemarcationException e) {
      }
    }
    // Roles from the group folder are added after the transaction has ended, behind the repository
    // roles.
    RoleFolder profileGroupFolder = getRepositoryItemGroupRoleFolder();
    Collection roles = profileGroupFolder.getRoles();
    if (roles != null) {
      if (ret == null) {
        ret = new ArrayList();
      }
      ret.addAll(roles);
    }
    if (ret == null) {
      // Immutable; callers must not add to the result when no roles were found.
      return Collections.EMPTY_LIST;
    }
    return ret;
  }

  /**
   * Gets {@link Role}s that are available with this user directory sorted by name. If the sort order is neither
   * ascending nor descending, all roles are returned unsorted. Note: for now, all the roles retrieved from the
   * directory and then sorted in memory.
   * 
   * @param pStartIndex
   *          Specifies the first index within the collection to be returned.
   * @param pEndIndex
   *          Specifies the last index within the collection to be returned. If pEndIndex is -1, the remaining roles are
   *          returned.
   * @param pSortOrder
   *          1 sorts the roles in ascending order, 2 in descending order.
   * @return a subset of the array roles.
   */

  @SuppressWarnings("unchecked")
  public Collection getRolesSortByName(int pStartIndex, int pEndIndex, int pSortOrder) {
    // Copied so that sorting never touches the list from getRoles, which may be the immutable
    // empty list.
    List roles = new ArrayList(getRoles());

    Comparator sortComparator = null;

    switch (pSortOrder) {
    case SORT_ASCENDING:
      sortComparator = NAME_ORDER_ASCENDING;
      break;
    case SORT_DESCENDING:
      sortComparator = NAME_ORDER_DESCENDING;
      break;
    }

    // Any other sort order returns every role in getRoles order and ignores both indexes.
    if (sortComparator == null) {
      return roles;
    }

    Collections.sort(roles, sortComparator);

    int size = roles.size();
    if (pEndIndex == -1 || pEndIndex > size) {
      pEndIndex = size;
    }

    // subList treats pEndIndex as exclusive. With 5 roles, (0, 3) gives the first three and (1,
    // -1) gives the last four. pStartIndex is not clamped, so a value below 0 or above the end
    // throws IndexOutOfBoundsException. The result is a view of the sorted copy.
    return roles.subList(pStartIndex, pEndIndex);
  }

  /**
   * Stateless and shared. Both comparators throw NullPointerException on a null role or on a role
   * with a null name, and compare names with the case-sensitive String.compareTo.
   */
  static final Comparator NAME_ORDER_DESCENDING = new Comparator() {
    /**
     * Compares its two arguments for order. Returns a negative integer, zero, or a positive integer as the first
     * argument is less than, equal to, or greater than the second
     */
    public int compare(Object o1, Object o2) {
      Role r1 = (Role) o1;
      Role r2 = (Role) o2;
      return r2.getName().compareTo(r1.getName());
    }
  };

  static final Comparator NAME_ORDER_ASCENDING = new Comparator() {
    /**
     * Compares its two arguments for order. Returns a negative integer, zero, or a positive integer as the first
     * argument is less than, equal to, or greater than the second
     */
    public int compare(Object o1, Object o2) {
      Role r1 = (Role) o1;
      Role r2 = (Role) o2;
      return r1.getName().compareTo(r2.getName());
    }
  };

  /**
   * Gets the root {@link RoleFolder} of the user directory.
   * 
   * @return the root {@link RoleFolder} of the user directory
   */
  public RoleFolder getRootRoleFolder() {
    TransactionManager tm = getTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();
    try {
      // The cache is checked before any transaction begins; only the creation below runs inside
      // one.
      RoleFolder root = (RoleFolder) getFolderCache().get(getRootRoleFolderPrimaryKey());
      if (root != null) {
        return root;
      }
      if (!(getRepository() instanceof MutableRepository)) {
        if (isLoggingError()) {
          logError(RepositoryUserDirectoryConstants.REPOSITORY_NOT_MUTABLE);
        }
        return null;
      }
      MutableRepository rep = (MutableRepository) getRepository();
      MutableRepositoryItem newFolder = null;
      td.begin(tm, TransactionDemarcation.REQUIRED);
      // The item is created with the configured key, but the repository may still assign another
      // id, which is handled below.
      newFolder = rep.createItem(getRootRoleFolderPrimaryKey(), getFolderViewName());
      DynamicBeans.setSubPropertyValue(newFolder, getRepositoryUserDirectoryProperties().getFolderNamePropertyName(),
          "rootFolder");
      DynamicBeans.setSubPropertyValue(newFolder,
          getRepositoryUserDirectoryProperties().getFolderDescriptionPropertyName(), "folder : rootFolder");
      DynamicBeans.setSubPropertyValue(newFolder, getRepositoryUserDirectoryProperties().getFolderTypePropertyName(),
          getFolderViewName());
      DynamicBeans.setSubPropertyValue(newFolder, getRepositoryUserDirectoryProperties().getFolderParentPropertyName(),
          null);
      DynamicBeans.setSubPropertyValue(newFolder,
          getRepositoryUserDirectoryProperties().getFolderChildItemsPropertyName(), null);
      DynamicBeans.setSubPropertyValue(newFolder,
          getRepositoryUserDirectoryProperties().getFolderChildFoldersPropertyName(), null);
      RepositoryItem addedItem = rep.addItem(newFolder);
      // If the stored id differs from the configured key, the property is updated in memory, so
      // later calls find the folder under its real id.
      if (!(findPrimaryKey(addedItem, 3).equals(getRootRoleFolderPrimaryKey()))) {
        setRootRoleFolderPrimaryKey(findPrimaryKey(addedItem, 3));
      }
      return (RoleFolder) getFolderCache().get(findPrimaryKey(addedItem, 3));
    }
    catch (Exception e) {
      if (isLoggingError())
        logError(e);
    }
    finally {
      try {
        td.end();
      }
      catch (TransactionDemarcationException tce) {
      }
    }
    return null;
  }

  /**
   * Get a role given it's full path.
   * <p>
   * A path is composed of names separated by forward slashes.
   * <p>
   * A path of size 1, such as "principals" will return a subfolder of the root with the name "principals" if one such
   * folder exists.
   * <p>
   * A path that starts with "/" is relative to the root folder. For example:
   * <ul>
   * <li>/org : returns a RoleFolder named "org" that is a subfolder of the root folder, if there is exactly one such
   * folder</li>
   * <li>/org/home : returns a RoleFolder named "home" that is a subfolder of another named "org" that is a subfolder of
   * the root folder. Folders in the path do not need to be unique; only names at the same level of organizations of the
   * same parent must be unique.</li>
   * </ul>
   * <p>
   * 
   * @param pRolePath
   *          the path of role names for which we are searching
   * @return the role found at the end of the path, or null if a role cannot be found for that path
   */
  public Role getRoleByPath(String pRolePath) {
    // Unlike the folder and organization lookups, "/" gets no special case here and is passed to
    // the role path cache.
    if (pRolePath == null)
      return null;
    try {
      return (Role) getRolePathCache().get(pRolePath);
    }
    catch (Exception e) {
      if (isLoggingError())
        logError(e);
    }
    return null;
  }

  /**
   * Get a role folder given it's full path. A path is composed of names separated by forward slashes.
   * <p>
   * A path of size 1, such as "org" will return a subfolder of the root with the name "org" if one such folder exists.
   * <p>
   * A path that starts with "/" is relative to the root folder. For example:
   * <ul>
   * <li>/org : returns a RoleFolder named "org" that is a subfolder of the root folder, if there is exactly one such
   * folder</li>
   * <li>/org/home : returns a RoleFolder named "home" that is a subfolder of another named "org" that is a subfolder of
   * the root folder. Folders in the path do not need to be unique; only names at the same level of organizations of the
   * same parent must be unique.</li>
   * </ul>
   * <p>
   * 
   * @param pRolePath
   *          the path of role folder names for which we are searching
   * @return the role folder found at the end of the path, or null if a role folder cannot be found for that path
   */
  public RoleFolder getRoleFolderByPath(String pRolePath) {
    if (pRolePath == null)
      return null;
    // "/" goes through getRootRoleFolder, so the root is created when absent. Every other path is
    // served only from the folder path cache.
    if (pRolePath.equals("/"))
      return getRootRoleFolder();
    TransactionManager tm = getTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();
    try {
      td.begin(tm, TransactionDemarcation.REQUIRED);
      // Folder path lookups run inside a transaction, unlike the role and organization path
      // lookups.
      RoleFolder folder = (RoleFolder) getFolderPathCache().get(pRolePath);
      return folder;
    }
    catch (Exception e) {
      if (isLoggingError())
        logError(e);
    }
    finally {
      try {
        td.end();
      }
      catch (TransactionDemarcationException e) {
      }
    }
    return null;
  }

  /**
   * @param pAttributeName
   *          The attribute name to search.
   * @param pAttributeValue
   *          The attribute value.
   * @param matchType
   *          0 for an exact match, 1 for a starts-with match, 2 for a contains match.
   * @return a Set containing the users found by the specified match type, attribute name and value.
   */
  public Set findUsersByAttribute(String pAttributeName, String pAttributeValue, int matchType)
      throws TooManyResponsesException {
    User user = null;
    // A TreeSet orders by natural ordering, so User objects must be Comparable. Otherwise add
    // throws ClassCastException, which the catch below turns into an empty set. Two users that
    // compare as equal are kept once.
    Set set = new TreeSet();
    // Stays -1 when matchType is not 0, 1 or 2, and is then passed to createComparisonQuery
    // unchanged.
    int queryExprMatchType = -1;
    TransactionManager tm = getTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();
    // map the directory match type onto the repository comparison type
    switch (matchType) {
    case SearchableUserDirectory.EXACT_MATCH:
      queryExprMatchType = QueryBuilder.EQUALS;
      break;
    case SearchableUserDirectory.STARTS_WITH:
      queryExprMatchType = QueryBuilder.STARTS_WITH;
      break;
    case SearchableUserDirectory.CONTAINS:
      queryExprMatchType = QueryBuilder.CONTAINS;
      break;
    }
    try {
      td.begin(tm, TransactionDemarcation.REQUIRED);
      String userViewName = getUserViewName();
      RepositoryItem[] profile = findByAttribute(pAttributeName, pAttributeValue, userViewName, getRepository(),
          queryExprMatchType);
      // A null from findByAttribute, which is how it reports a repository error, is treated as no
      // match.
      if (profile == null || profile.length == 0) {
        if (isLoggingDebug()) {
          logDebug("no user found with " + pAttributeName + ": " + pAttributeValue);
        }
        return set;
      }
      for (int i = 0; i < profile.length; i++) {
        // Users the cache cannot resolve are left out of the set.
        user = findUserByPrimaryKey(findPrimaryKey(profile[i], 0));
        if (user != null)
          set.add(user);
      }
    }
    catch (Exception pExc) {
      if (isLoggingError()) {
        logError(pExc);
      }
      return new TreeSet();
    }
    finally {
      try {
        td.end();
      }
      catch (TransactionDemarcationException e) {
      }
    }
    return set;
  }

  /**
   * Organization search by attribute is not supported; always returns an empty Set.
   * 
   * @param pAttributeName
   *          The attribute name to search.
   * @param pAttributeValue
   *          The attribute value.
   * @param matchType
   *          the match type
   */
  public Set findOrganizationsByAttribute(String pAttributeName, String pAttributeValue, int matchType)
      throws TooManyResponsesException {
    return new TreeSet();
  }

  /**
   * Role search by attribute is not supported; always returns an empty Set.
   * 
   * @param pAttributeName
   *          The attribute name to search.
   * @param pAttributeValue
   *          The attribute value.
   * @param matchType
   *          the match type
   */
  public Set findRolesByAttribute(String pAttributeName, String pAttributeValue, int matchType)
      throws TooManyResponsesException {
    return new TreeSet();
  }

  // ----------------------------------------

  /**
   * 
   * @param pAttributeName
   *          The attribute name to search.
   * @param pAttributeValue
   *          The attribute value.
   * @param pProfileType
   *          the type of profile into which the search is expected to store the returned user items. If the profileType
   *          argument is <CODE>null</CODE>, the default view of the repository is searched for all sublasses of
   *          profile
   * @param pRepository
   *          the repository where this search is run.
   * @param pMatchType
   *          the comparison type of the query
   */
  public RepositoryItem[] findByAttribute(String pAttributeName, String pAttributeValue, String pProfileType,
      Repository pRepository, int pMatchType) {
    try {
      // Build a query to find the profile with the specified attribute value
      RepositoryView view = (pProfileType == null) ? 
          pRepository.getView(pRepository.getDefaultViewName()) :
          pRepository.getItemDescriptor(pProfileType).getRepositoryView();

      QueryBuilder qb = view.getQueryBuilder();

      // Get the property of the Profile item that holds a value
      // to be checked against what the user entered
      QueryExpression qe1 = qb.createPropertyQueryExpression(pAttributeName);

      // create a ConstantQueryExpression for
      // the value that the user entered.
      QueryExpression qe2 = qb.createConstantQueryExpression(pAttributeValue);

      // build a ComparisonQuery that will match the user's entered attribute
      // with the property that holds the
      // corresponding value for the Profile items.
      Query query = qb.createComparisonQuery(qe1, qe2, pMatchType);

      // execute the query against the repository.
      RepositoryItem[] items = view.executeQuery(query);
      if (this.isLoggingDebug()) {
        if (items != null)
          logDebug("findByAttribute{" + pAttributeName + "} resultSet=" + Arrays.asList(items) + "; length=" + items.length + "; type=" + pProfileType);
        else
          logDebug("findByAttribute{" + pAttributeName + "} resultSet=null; type=" + pProfileType);
      }
      return items;
    }
    catch (RepositoryException exc) {
      if (isLoggingError())
        logError(exc);
      return null;
    }
  }

  // methods for creating and deleting users from the directory

  /**
   * Create a new directy user
   * 
   * @param pLogin
   *          the login name for the user
   * @param pClearTextPassword
   *          the password for the user in clear text, it will be encrypted before storing it
   * @param pProperties
   *          the properties of the user as a Map
   * @return the {@link User} representing the new user in the directory
   * @exception RepositoryException
   *              if there is a problem accessing the directory
   * @exception DirectoryModificationException
   *              if the directory does not support modifying users
   */
  public User createUser(String pLogin, String pClearTextPassword, Map pProperties) throws RepositoryException,
      DirectoryModificationException {
    // As in the four-argument overload below, the null goes straight to the private Organization
    // overload. The password is always hashed on this path.
    return createUser(pLogin, pClearTextPassword, true, pProperties, null);
  }

  /**
   * Create a new directy user
   * 
   * @param pLogin
   *          the login name for the user
   * @param pPassword
   *          the password
   * @param pHashPassword
   *          Whether to hash the password or not
   * @param pProperties
   *          the properties of the user as a Map
   * @return the {@link User} representing the new user in the directory
   * @exception RepositoryException
   *              if there is a problem accessing the directory
   * @exception DirectoryModificationException
   *              if the directory does not support modifying users
   */
  public User createUser(String pLogin, String pPassword, boolean pHashPassword, Map pProperties)
      throws RepositoryException, DirectoryModificationException {
    // A literal null in the last argument binds to the private Organization overload, because it
    // is the most specific one that applies. So no organization cache lookup happens, and the user
    // joins no organization.
    return createUser(pLogin, pPassword, pHashPassword, pProperties, null);
  }

  /**
   * create and return a new Profile item in the repository
   * 
   * @param pLogin
   *          the login name for the user
   * @param pClearTextPassword
   *          the password for the user in clear text, it will be encrypted before storing it
   * @param pProperties
   *          the properties of the user as a Map
   * @param pParentOrgPrimaryKey
   *          the primary key of the parent organization. If it is null, the user is not added to any organization.
   * @return the {@link User} representing the new user in the directory
   * @exception RepositoryException
   *              if there is a problem accessing the directory
   * @exception DirectoryModificationException
   *              if the directory does not support modifying users
   */
  public User createUser(String pLogin, String pClearTextPassword, Map pProperties, Object pParentOrgPrimaryKey)
      throws RepositoryException, DirectoryModificationException {
    return createUser(pLogin, pClearTextPassword, true, pProperties, pParentOrgPrimaryKey);
  }

  /**
   * create and return a new Profile item in the repository
   * 
   * @param pLogin
   *          the login name for the user
   * @param pPassword
   *          the password
   * @param pHashPassword
   *          Whether to hash the password or not
   * @param pProperties
   *          the properties of the user as a Map
   * @param pParentOrgPrimaryKey
   *          the primary key of the parent organization. If it is null, the user is not added to any organization.
   * @return the {@link User} representing the new user in the directory
   * @exception RepositoryException
   *              if there is a problem accessing the directory
   * @exception DirectoryModificationException
   *              if the directory does not support modifying users
   */
  public User createUser(String pLogin, String pPassword, boolean pHashPassword, Map pProperties,
      Object pParentOrgPrimaryKey) throws RepositoryException, DirectoryModificationException {
    Organization parentOrg = null;
    try {
      // A null key skips the lookup. Any cache failure is reported as
      // DirectoryModificationException.
      if (pParentOrgPrimaryKey != null) {
        Cache orgCache = getOrganizationCache();
        parentOrg = (Organization) orgCache.get(pParentOrgPrimaryKey);
      }
    }
    catch (Exception exc) {
      throw new DirectoryModificationException(exc);
    }
    return createUser(pLogin, pPassword, pHashPassword, pProperties, parentOrg);
  }

  /**
   * create and return a new Profile item in the repository
   * 
   * @param pLogin
   *          the login name for the user
   * @param pPassword
   *          the password
   * @param pHashPassword
   *          Whether to hash the password or not
   * @param pProperties
   *          the properties of the user as a Map
   * @param pParentOrg
   *          the parent organization. If it is null, the user is not added to any organization.
   * @return the {@link User} representing the new user in the directory
   * @exception RepositoryException
   *              if there is a problem accessing the directory
   * @exception DirectoryModificationException
   *              if the directory does not support modifying users
   */
  private User createUser(String pLogin, String pPassword, boolean pHashPassword, Map pProperties,
      Organization pParentOrg) throws RepositoryException, DirectoryModificationException {
    if (!(getRepository() instanceof MutableRepository)) {
      String msg = RepositoryUserDirectoryConstants.REPOSITORY_NOT_MUTABLE;
      if (isLoggingError()) {
        logError(msg);
      }
      throw new DirectoryModificationException(msg);
    }
    // The duplicate check compares the login only against the parent's child users. With no
    // parent, no check is made, and a second item with the same login can be created.
    if (pParentOrg != null) {
      Collection userCollection = pParentOrg.getChildUsers();
      if (userCollection != null && userCollection.size() > 0) {
        Iterator users = userCollection.iterator();
        while (users.hasNext()) {
          // Each child is taken to be a User. Names are compared with equals, so the match is case
          // sensitive.
          User user = (User) users.next();
          if (user.getName().equals(pLogin)) {
            if (this.isLoggingDebug()) {
              logDebug("returning already existing user with name: " + pLogin);
            }
            return user;
          }
        }
      }
    }
    MutableRepository rep = (MutableRepository) getRepository();
    TransactionManager tm = getTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();
    try {
      td.begin(tm, TransactionDemarcation.REQUIRED);
      MutableRepositoryItem newItem = rep.createItem(getUserViewName());
      DynamicBeans.setSubPropertyValue(newItem, getRepositoryUserDirectoryProperties().getUserLoginPropertyName(),
          pLogin);
      if (pPassword != null) {
        if (pHashPassword) {
          pPassword = encryptPassword(pLogin, pPassword);
        }
        DynamicBeans.setSubPropertyValue(newItem, getRepositoryUserDirectoryProperties().getUserPasswordPropertyName(),
            pPassword);
      }
      if (pProperties != null) {
        Iterator properties = pProperties.entrySet().iterator();
        while (properties.hasNext()) {
          Map.Entry property = (Map.Entry) properties.next();
          // Map entries are applied after the login and password. An entry whose key names either
          // property replaces that value, and a password replaced this way is stored as given, not
          // hashed. Keys must be Strings; any other key type ends in the catch below, and null is
          // returned.
          DynamicBeans.setSubPropertyValue(newItem, (String) property.getKey(), property.getValue());
        }
      }
      RepositoryItem addedItem = rep.addItem(newItem);
      // The user is read back from the user cache by the new repository id, and only then linked
      // to the parent organization.
      User user = findUserByPrimaryKey(addedItem.getRepositoryId());
      if (pParentOrg != null) {
        pParentOrg.addChild(user);
      }
      return user;
    }
    catch (Exception exc) {
      if (isLoggingError()) {
        logError(exc);
      }
    }
    finally {
      try {
        td.end();
      }
      catch (TransactionDemarcationException exc) {
      }
    }
    return null;
  }

  /**
   * Use the configured PasswordHasher. If it is an instance of the PasswordHasher2 it can use the login value as the
   * salt.
   */
  private String encryptPassword(String pLogin, String pClearTextPassword) {
    PasswordHasher passwordHasher = getPasswordHasher();

    if (passwordHasher instanceof PasswordHasher2) {
      PasswordHasher2 hasher = (PasswordHasher2) mPasswordHasher;
      return hasher.encryptPassword(pLogin, pClearTextPassword);
    }

    // Without PasswordHasher2, the login is not used. The hasher is not among the required
    // properties. If it is unset, this call throws NullPointerException, which createUser catches
    // and logs, returning null.
    return passwordHasher.encryptPassword(pClearTextPassword);
  }

  /**
   * Create a new Organization in the directory
   * 
   * @param orgName
   *          the name for the new organization
   * @param orgDescription
   *          the description of the organization, not used for security
   * @param parentOrgPrimaryKey
   *          the primary key of the new organization's parent. If it is null, the root organization is the parent.
   * @return the new Organization
   * @throws DirectoryModificationException
   *           if the parent organization could not be looked up
   */
  public Organization createOrganization(String orgName, String orgDescription, Object parentOrgPrimaryKey)
      throws RepositoryException, DirectoryModificationException {
    Cache orgCache = getOrganizationCache();
    Organization parentOrg;
    try {
      if (parentOrgPrimaryKey != null) {
        parentOrg = (Organization) orgCache.get(parentOrgPrimaryKey);
      }
      else {
        parentOrg = getRootOrganization();
      }
    }
    catch (Exception e) {
      throw new DirectoryModificationException(e);
    }
    // If the cache yields null for the key, the overload below also falls back to the root
    // organization as parent.
    return createOrganization(orgName, orgDescription, parentOrg);
  }

  /**
   * create and return a new Organization item in the repository under the given parent organization
   * 
   * @param orgName
   *          the name for the new organization
   * @param orgDescription
   *          the description of the organization, not used for security
   * @param parentOrg
   *          the new organization's parent org. If it is null, the root organization is the parent.
   * @return the new Organization
   */
  public Organization createOrganization(String orgName, String orgDescription, Organization parentOrg)
      throws RepositoryException, DirectoryModificationException {
    // Unlike createUser, a read-only repository gives null here rather than an exception.
    if (!(getRepository() instanceof MutableRepository)) {
      if (isLoggingError()) {
        logError(RepositoryUserDirectoryConstants.REPOSITORY_NOT_MUTABLE);
      }
      return null;
    }
    if (null == parentOrg) {
      parentOrg = getRootOrganization();
    }
    // An existing child with the same name is returned instead of creating a duplicate. Names are
    // compared exactly.
    Collection parChildren = parentOrg.getChildOrganizations();
    if (parChildren != null && parChildren.size() > 0) {
      Iterator it = parChildren.iterator();
      while (it.hasNext()) {
        Organization childOrg = (Organization) it.next();
        if (childOrg.getName().equals(orgName)) {
          if (isLoggingDebug()) {
            logDebug("returning already existing org with name: " + orgName);
          }
          return childOrg;
        }
      }
    }
    MutableRepository rep = (MutableRepository) getRepository();
    TransactionManager tm = getTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();
    try {
      td.begin(tm, TransactionDemarcation.REQUIRED);
      MutableRepositoryItem newItem = rep.createItem(getOrganizationViewName());
      DynamicBeans.setSubPropertyValue(newItem,
          getRepositoryUserDirectoryProperties().getOrganizationNamePropertyName(), orgName);
      DynamicBeans.setSubPropertyValue(newItem,
          getRepositoryUserDirectoryProperties().getOrganizationDescriptionPropertyName(), orgDescription);
      DynamicBeans.setSubPropertyValue(newItem,
          getRepositoryUserDirectoryProperties().getOrganizationChildOrganizationsPropertyName(), null);
      DynamicBeans.setSubPropertyValue(newItem,
          getRepositoryUserDirectoryProperties().getOrganizationRolesPropertyName(), null);
      DynamicBeans.setSubPropertyValue(newItem,
          getRepositoryUserDirectoryProperties().getOrganizationRelativeRolesPropertyName(), null);
      DynamicBeans.setSubPropertyValue(newItem,
          getRepositoryUserDirectoryProperties().getOrganizationMembersPropertyName(), null);
      // The parent link is left null on the item. It is made by parentOrg.addChild below, inside
      // the same transaction.
      DynamicBeans.setSubPropertyValue(newItem,
          getRepositoryUserDirectoryProperties().getOrganizationParentOrganizationPropertyName(), null);
      RepositoryItem addedItem = rep.addItem(newItem);
      Organization ret = findOrganizationByPrimaryKey(addedItem.getRepositoryId());
      parentOrg.addChild(ret);
      return ret;
    }
    catch (Exception e) {
      if (isLoggingError()) {
        logError(e);
      }
    }
    finally {
      try {
        td.end();
      }
      catch (TransactionDemarcationException tce) {
      }
    }
    return null;
  }

  // ---------------------------------------

  /**
   * getView
   * 
   * utility method for getting a view given the class
   */
  public RepositoryView getView(Class pType) throws RepositoryException {
    if (pType == null) {
      return null;
    }
    // Classes are compared exactly, so subclasses of the Impl types get no view.
    if (pType.equals(OrganizationImpl.class)) {
      return getRepository().getView(getOrganizationViewName());
    }
    else if (pType.equals(UserImpl.class)) {
      return getRepository().getView(getUserViewName());
    }
    else if (pType.equals(RoleImpl.class)) {
      return getRepository().getView(getRoleViewName());
    }
    if (this.isLoggingDebug())
      logDebug("no view for class: " + pType.getName());
    return null;
  }

  /**
   * getItem
   * 
   * utility method for getting the repository item given the principal
   */
  public RepositoryItem getItem(Principal pPrincipal) {
    if (pPrincipal instanceof UserImpl)
      return ((UserImpl) pPrincipal).getRepositoryItem();
    else if (pPrincipal instanceof OrganizationImpl)
      return ((OrganizationImpl) pPrincipal).getRepositoryItem();
    else if (pPrincipal instanceof RoleImpl)
      return ((RoleImpl) pPrincipal).getRepositoryItem();
    if (isLoggingDebug())
      logDebug("no item backing principal " + pPrincipal);
    return null;
  }

  // ---------------------------------------

  /**
   * getItem
   * 
   * utility method for getting the repository item given the role folder
   */
  public RepositoryItem getItem(RoleFolder pFolder) {
    // Only RoleFolderImpl is handled; any other RoleFolder type throws ClassCastException.
    return ((RoleFolderImpl) pFolder).getRepositoryItem();
  }

  // --------------------------------------

  /**
   * getItemForUpdate
   * 
   * utility method for getting the mutable repository item given the principal
   */
  public MutableRepositoryItem getItemForUpdate(Principal pPrincipal) {
    if (!(getRepository() instanceof MutableRepository)) {
      if (isLoggingError()) {
        logError(RepositoryUserDirectoryConstants.REPOSITORY_NOT_MUTABLE);
      }
      return null;
    }
    MutableRepository rep = (MutableRepository) getRepository();
    RepositoryItem item = getItem(pPrincipal);
    try {
      // A mutable copy is fetched by id and descriptor name instead of casting the item held by
      // the principal.
      return rep.getItemForUpdate(item.getRepositoryId(), item.getItemDescriptor().getItemDescriptorName());
    }
    catch (RepositoryException e) {
      if (isLoggingError()) {
        logError(e);
      }
    }
    return null;
  }

  /**
   * Get the Principal associated with the given RepositoryItem. If there is no principal backing the item, return null.
   * This method must currently be changed each time we add a new kind of item backed principal.
   */
  public Principal getPrincipalForItem(RepositoryItem pItem) {
    String descName = null;
    try {
      // A null item fails here, and the failure is logged and answered with null.
      descName = pItem.getItemDescriptor().getItemDescriptorName();
    }
    catch (Exception e) {
      if (isLoggingError()) {
        logError(e);
      }
      return null;
    }
    // Checked in the order organization, role, user. If two view names are configured alike, the
    // first match wins.
    if (descName.equals(getOrganizationViewName())) {
      return findOrganizationByPrimaryKey(pItem.getRepositoryId());
    }
    else if (descName.equals(getRoleViewName())) {
      return findRoleByPrimaryKey(pItem.getRepositoryId());
    }
    else if (descName.equals(getUserViewName())) {
      return findUserByPrimaryKey(pItem.getRepositoryId());
    }
    if (this.isLoggingDebug()) {
      logDebug("no org, role, org user for item : " + pItem.getRepositoryId());
    }
    return null;
  }

  /**
   * Removes the @{link User} and the repository item backing it.
   * 
   * @param pUser
   *          the User to be removed.
   */
  public void deleteUser(User pUser) throws RepositoryException, DirectoryModificationException {
    if (pUser == null) {
      throw new DirectoryModificationException(RepositoryUserDirectoryConstants.NO_USER);
    }
    if (!(pUser instanceof UserImpl)) {
      throw new DirectoryModificationException(RepositoryUserDirectoryConstants.USER_NOT_USER_IMPL);
    }
    deleteOrganizationalEntity(pUser);
  }

  /**
   * Removes the @{link Organization} from the UserDirectory and the repository item backing it, detaching its
   * children, relative roles and members.
   * 
   * @param pOrganization
   *          the Organization to be removed.
   */
  public void deleteOrganization(Organization pOrganization) throws RepositoryException, DirectoryModificationException {
    if (pOrganization == null) {
      throw new DirectoryModificationException(RepositoryUserDirectoryConstants.NO_ORGANIZATION);
    }
    if (!(pOrganization instanceof OrganizationImpl)) {
      throw new DirectoryModificationException(RepositoryUserDirectoryConstants.ORGANIZATION_NOT_ORGANIZATION_IMPL);
    }
    deleteOrganizationalEntity(pOrganization);
  }

  private void deleteOrganizationalEntity(OrganizationalEntity pEntity) throws RepositoryException,
      DirectoryModificationException {
    TransactionManager tm = getTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();
    try {
      td.begin(tm, TransactionDemarcation.REQUIRED);
      // An entity still attached to a parent is refused, so callers must detach it first.
      if (pEntity.getParentOrganization() != null) {
        throw new DirectoryModificationException(RepositoryUserDirectoryConstants.ENTITY_NOT_DETACHED_FROM_PARENT);
      }
      if (isLoggingDebug()) {
        logDebug("Deleting :" + pEntity);
      }
      // Organizations lose their child organizations, relative roles and members before their own
      // item is removed.
      if (pEntity instanceof Organization) {
        removeReferences((Organization) pEntity);
      }
      RepositoryItem item = getItemForUpdate(pEntity);
      // Clears references held by other items, so no other item still points at this one when it
      // is removed. All steps run in one REQUIRED transaction.
      RepositoryUtils.removeReferencesToItem(item);
      ((MutableRepository) item.getRepository()).removeItem(item.getRepositoryId(), item.getItemDescriptor()
          .getItemDescriptorName());
    }
    catch (DirectoryModificationException exc) {
      // Directory and repository exceptions pass through unchanged. Anything else, including
      // runtime failures, is wrapped in DirectoryModificationException.
      throw exc;
    }
    catch (RepositoryException exc) {
      throw exc;
    }
    catch (Exception exc) {
      throw new DirectoryModificationException(exc);
    }
    finally {
      try {
        td.end();
      }
      catch (TransactionDemarcationException exc) {
      }
    }
  }

  @SuppressWarnings("unchecked")
  protected void removeReferences(Organization pOrganization) throws DirectoryModificationException, RepositoryException {
    // The cast throws ClassCastException for a read-only repository, and
    // deleteOrganizationalEntity wraps that in DirectoryModificationException.
    MutableRepository rep = (MutableRepository) getRepository();
    Collection children = pOrganization.getChildOrganizations();
    if (children != null && (!children.isEmpty())) {
      Iterator kidIterator = children.iterator();
      while (kidIterator.hasNext()) {
        Organization childOrg = (Organization) kidIterator.next();
        // The child is removed through the iterator, so the collection from getChildOrganizations
        // must support removal. After each removal, the parent item is re-fetched for update and
        // written back.
        kidIterator.remove();
        RepositoryItem orgItem = ((OrganizationImpl) pOrganization).getRepositoryItem();
        String itemDescriptorName = orgItem.getItemDescriptor().getItemDescriptorName();
        MutableRepositoryItem mutRepItem = rep.getItemForUpdate(orgItem.getRepositoryId(), itemDescriptorName);
        rep.updateItem(mutRepItem);
        // Recursion goes depth first. The child's own children, relative roles and users are
        // cleared too, but the child's item stays in the repository.
        removeReferences(childOrg);
      }
    }
    Collection relativeRoles = pOrganization.getRelativeRoles();
    if (relativeRoles != null) {
      Iterator roleIterator = relativeRoles.iterator();
      while (roleIterator.hasNext()) {
        Role role = (Role) roleIterator.next();
        roleIterator.remove();
        if (isLoggingDebug()) {
          logDebug("Role " + role.getName() + " about to be removed from organization:" + pOrganization.getName());
        }
        // Each relative role is both taken out of the collection and removed through
        // role.remove().
        role.remove();
        if (isLoggingDebug()) {
          logDebug("Role " + role.getName() + " was removed from organization: " + pOrganization.getName());
        }
      }
    }
    Collection users = pOrganization.getChildUsers();
    if (users != null) {
      Iterator userIterator = users.iterator();
      while (userIterator.hasNext()) {
        User user = (User) userIterator.next();
        userIterator.remove();
        if (isLoggingDebug()) {
          logDebug("User " + user.getName() + " about to be removed from organization: " + pOrganization.getName());
        }
        // The result is used only for the debug log below.
        boolean status = pOrganization.removeChild(user);
        RepositoryItem userItem = ((UserImpl) user).getRepositoryItem();
        String itemDescriptorName = userItem.getItemDescriptor().getItemDescriptorName();
        // The user's item is re-fetched for update and written back after the membership change.
        MutableRepositoryItem mutRepItem = rep.getItemForUpdate(userItem.getRepositoryId(), itemDescriptorName);
        rep.updateItem(mutRepItem);
        if (isLoggingDebug()) {
          if (status) {
            logDebug("User " + user + " was removed successfully from organization: " + pOrganization.getName());
          }
          else {
            logDebug("User " + user + " could not be removed from organization: " + pOrganization.getName());
          }
        }
      }
    }
  }

  // ------------------------------------
  // ------------------------------------

  /**
   * Checks that the needed properties are set and that the configured view names exist in the repository
   */
  @Override
  public void doStartService() throws ServiceException {
    for (int i = 0; i < sRequiredPropertyNames.length; ++i) {
      // Each entry is turned into a getter name, so "Repository" becomes getRepository.
      // getDeclaredMethod sees only methods declared in this class, so every listed getter must
      // stay declared here. Renaming one makes startup fail with a ServiceException wrapping
      // NoSuchMethodException. An override in a subclass is still the method invoked.
      String methodName = "get" + sRequiredPropertyNames[i];
      Method propertyAccessor = null;
      Object propertyValue = null;
      try {
        propertyAccessor = RepositoryUserDirectoryImpl.class.getDeclaredMethod(methodName);
        propertyValue = propertyAccessor.invoke(this);
      }
      catch (NoSuchMethodException e) {
        throw new ServiceException(e);
      }
      catch (IllegalAccessException e) {
        throw new ServiceException(e);
      }
      catch (InvocationTargetException e) {
        throw new ServiceException(e);
      }
      if (isLoggingDebug()) {
        logDebug("property " + sRequiredPropertyNames[i] + " is set to: " + propertyValue);
      }
      // A required property that is null stops startup with PROPERTY_NOT_SET, naming that
      // property.
      if (null == propertyValue) {
        throw new ServiceException(MessageFormat.format(
            RepositoryUserDirectoryConstants.PROPERTY_NOT_SET, sRequiredPropertyNames[i]));
      }
    }
    // Runs after the null checks above, which also cover every view name and the repository. So
    // getRepository() and the cast view name are non-null here.
    for (int i = 0; i < sRequiredViewNames.length; ++i) {
      String methodName = "get" + sRequiredViewNames[i];
      Method propertyAccessor = null;
      Object propertyValue = null;
      RepositoryView view = null;
      try {
        propertyAccessor = RepositoryUserDirectoryImpl.class.getDeclaredMethod(methodName);
        propertyValue = propertyAccessor.invoke(this);
      }
      catch (NoSuchMethodException e) {
        throw new ServiceException(e);
      }
      catch (IllegalAccessException e) {
        throw new ServiceException(e);
      }
      catch (InvocationTargetException e) {
        throw new ServiceException(e);
      }
      try {
        view = getRepository().getView((String) propertyValue);
      }
      catch (RepositoryException e) {
        throw new ServiceException(e);
      }
      // A view name the repository does not know stops startup with NO_SUCH_VIEW, naming the
      // repository and the view.
      if (view == null) {
        throw new ServiceException(MessageFormat.format(
            RepositoryUserDirectoryConstants.NO_SUCH_VIEW, getRepository().getRepositoryName(),
            propertyValue));
      }
    }
  }

  // ------------------------------

  /**
   * Create the "root" {@link Organization} item with default values.
   * 
   * @return the root organization item
   */
  RepositoryItem createRootOrganization() {
    if (isLoggingDebug()) {
      logDebug("creating root organization item");
    }
    MutableRepository rep = (MutableRepository) getRepository();
    RepositoryItem ret = null;
    TransactionManager tm = getTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();
    try {
      td.begin(tm, TransactionDemarcation.REQUIRED);
      // The root is created under the configured key. A null item from createItem makes this
      // method return null.
      MutableRepositoryItem rootItem = rep.createItem(getRootOrganizationPrimaryKey(), getOrganizationViewName());
      if (rootItem == null) {
        return null;
      }
      String name = "root";
      DynamicBeans.setSubPropertyValue(rootItem,
          getRepositoryUserDirectoryProperties().getOrganizationNamePropertyName(), name);
      String desc = "organization : root";
      DynamicBeans.setSubPropertyValue(rootItem,
          getRepositoryUserDirectoryProperties().getOrganizationDescriptionPropertyName(), desc);
      DynamicBeans.setSubPropertyValue(rootItem,
          getRepositoryUserDirectoryProperties().getOrganizationParentOrganizationPropertyName(), null);
      DynamicBeans.setSubPropertyValue(rootItem,
          getRepositoryUserDirectoryProperties().getOrganizationChildOrganizationsPropertyName(), null);
      DynamicBeans.setSubPropertyValue(rootItem,
          getRepositoryUserDirectoryProperties().getOrganizationAncestorOrganizationsPropertyName(), null);
      DynamicBeans.setSubPropertyValue(rootItem,
          getRepositoryUserDirectoryProperties().getOrganizationRolesPropertyName(), null);
      DynamicBeans.setSubPropertyValue(rootItem,
          getRepositoryUserDirectoryProperties().getOrganizationRelativeRolesPropertyName(), null);
      DynamicBeans.setSubPropertyValue(rootItem,
          getRepositoryUserDirectoryProperties().getOrganizationMembersPropertyName(), null);
      ret = rep.addItem(rootItem);
      if (ret != null) {
        // If the repository assigned a different id, the key property is updated in memory only,
        // and the change is logged at info level.
        if (!ret.getRepositoryId().equals(getRootOrganizationPrimaryKey())) {
          if (this.isLoggingInfo()) {
            logInfo(MessageFormat.format(RepositoryUserDirectoryConstants.ROOT_ORG_KEY_CHANGE,
                ret.getRepositoryId()));
          }
          setRootOrganizationPrimaryKey(ret.getRepositoryId());
        }
      }
    }
    catch (Exception e) {
      // Errors are logged and not thrown. ret stays null if addItem was never reached or returned
      // null.
      if (isLoggingError())
        logError(e);
    }
    finally {
      try {
        td.end();
      }
      catch (TransactionDemarcationException tce) {
      }
    }
    return ret;
  }

  /**
   * utility method to get the primary key for an item. The repository id is used as the primary key.
   */
  public String findPrimaryKey(RepositoryItem pItem, int pType) {
    // pType is ignored. Callers pass 0 for users, 1 for the root organization, 2 for roles and 3
    // for folders, and all get the repository id.
    return pItem.getRepositoryId();
  }

  /**
   * findByLogin
   */
  public RepositoryItem findByLogin(String pLogin, String pProfileType, Repository pRepository) {
    // A null pProfileType searches the repository's default view. Repository errors are logged and
    // reported as null, the same as no match.
    try {
      // Get a query builder from the user view
      RepositoryView view = (pProfileType == null) ? 
          pRepository.getView(pRepository.getDefaultViewName()) :
          pRepository.getItemDescriptor(pProfileType).getRepositoryView();

      // The query runs with the range 0 to 1, so at most one item is fetched. When several users
      // share a login, which one comes back depends on the repository's result order.
      QueryBuilder qb = view.getQueryBuilder();

      // Generate a query to find users with the specified login name
      Query query = generateLoginQuery(pLogin, qb);

      // execute the query against the repository.
      RepositoryItem[] items = view.executeQuery(query, 0, 1);

      if (this.isLoggingDebug()) {
        if (items != null)
          logDebug("findByLogin resultSet=" + Arrays.asList(items) + "; length=" + items.length + "; type=" + pProfileType);
        else
          logDebug("findByLogin resultSet=null; type=" + pProfileType);
      }

      if (items == null || items.length <= 0)
        return null;

      if (this.isLoggingDebug()) {
        logDebug("findByLogin found profile from login (" + pLogin + "): " + items[0] + "; type=" + pProfileType);
      }

      // return the result
      return items[0];
    }
    catch (RepositoryException exc) {
      if (isLoggingError())
        logError(exc);
      return null;
    }
  }

  /**
   * Generate a login query.
   */
  protected Query generateLoginQuery(String pLogin, QueryBuilder pQueryBuilder) throws RepositoryException {
    // Comparison type 4 is the same value findUsersByAttribute passes for matchType 0.
    String loginProperty = getRepositoryUserDirectoryProperties().getUserLoginPropertyName();

    // Get the login property of the Profile item.
    QueryExpression qe1 = pQueryBuilder.createPropertyQueryExpression(loginProperty);

    // create a ConstantQueryExpression for
    // the login name the user entered.
    QueryExpression qe2 = pQueryBuilder.createConstantQueryExpression(pLogin);

    // build a ComparisonQuery that will match the user's entered login name
    // with the property that holds the
    // corresponding value for the Profile items.
    Query loginQuery = pQueryBuilder.createComparisonQuery(qe1, qe2, QueryBuilder.EQUALS);

    return loginQuery;
  }
}
