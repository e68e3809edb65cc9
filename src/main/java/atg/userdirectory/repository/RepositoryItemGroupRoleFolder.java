package atg.userdirectory.repository;

import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemGroup;
import atg.repository.nucleus.RepositoryGroupContainerService;
import atg.userdirectory.DirectoryModificationException;
import atg.userdirectory.Role;
import atg.userdirectory.RoleFolder;
import atg.userdirectory.UserDirectory;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.transaction.TransactionManager;

//-------------------------------------------------------------------------

/**
 *
 *
 * This implementation of [@link atg.userdirectory.RoleFolder RoleFolder] serves as an adapter
 * for the RepositoryItemGroup interface, so the DAS API can interact with a
 * RepositoryItemGroup as if it were a RoleFolder containing RepositoryItemGroupRoles.
 *
 * This RoleFolder gets its members from the RepositoryItemGroupRegistry service configured
 * in the Repository on which a RepositoryUserDirectoryImpl is based. For all the repository
 * items that are groups of users or organizations, it wraps the RepositoryItemGroup in
 * a RepositoryItemGroupRole.
 *
 * This RoleFolder only contains RepositoryItemGroupRole objects, so the [@link RoleFolder RoleFolder] methods
 * that modify the contents of the role folder will throw appropriate [@link DirectoryModificationException DirectoryModificationException]s
 *
 *
 * @see atg.userdirectory.RoleFolder
 * @see RepositoryItemGroupRole
 *
 */
class RepositoryItemGroupRoleFolder
  implements RoleFolder
{
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/repository/RepositoryItemGroupRoleFolder.java#2 $$Change: 651448 $";

  protected RepositoryUserDirectoryImpl mDirectory = null;

  public RepositoryItemGroupRoleFolder(RepositoryUserDirectoryImpl pDirectory) {
    mDirectory = pDirectory;
  }

  /**
   *
   * gets all the roles from the groupContainer associated
   * with this service.
   *
   */
  public Collection getRoles() {
    // Lists the repository's groups and keeps those over user or organization items as cached role
    // wrappers.
    RepositoryGroupContainerService groupContainer = mDirectory.getRepositoryItemGroupRegistry();
    HashSet roles = null;
    TransactionManager tm = mDirectory.getTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();
    try {
      // Listing and cache lookups share one demarcated transaction. It is ended in finally,
      // including on the early return for a null enumeration.
      td.begin(tm, TransactionDemarcation.REQUIRED);
      
      String repositoryName = mDirectory.getRepository().getRepositoryName();
      
      if(isLoggingDebug())
        logDebug("listing groups for repository: " + repositoryName);
      
      Enumeration groups = groupContainer.getGroups(repositoryName);
      if(groups == null) {
        if(isLoggingDebug())
          logDebug("no groups in repository " + repositoryName);
        return Collections.EMPTY_SET;
      }
      
      while(groups.hasMoreElements()) {
        RepositoryItemGroup group = (RepositoryItemGroup) groups.nextElement();
        String groupViewName = group.getRepositoryViewName();
        String userViewName = mDirectory.getUserViewName();
        String orgViewName = mDirectory.getOrganizationViewName();
        // Exact view-name matches take the fast path. Any other view, including a null one, is
        // kept only if the user or organization descriptor's areInstances accepts the group's
        // descriptor.
        if(null == groupViewName || !(groupViewName.equals(userViewName) || groupViewName.equals(orgViewName))) {
          Repository rep = mDirectory.getRepository();
          try {
            RepositoryItemDescriptor groupItemDesc = rep.getItemDescriptor(groupViewName);
            RepositoryItemDescriptor userItemDesc = rep.getItemDescriptor(userViewName);
            RepositoryItemDescriptor orgItemDesc = rep.getItemDescriptor(orgViewName);
            if(!(userItemDesc.areInstances(groupItemDesc) ||
                 orgItemDesc.areInstances(groupItemDesc))) {
              if(isLoggingDebug())
                logDebug("group : " + group.getGroupName() + " isn't a group of users or orgs. skipping it");
              continue;
            }
          } catch (RepositoryException e) { 
            // A descriptor lookup failure skips only this group, after logging.
            if(isLoggingError()) logError(e);
            continue;
          }
        }
        // we have found an item of an appropriate repositoryItemType, get the associated role from cache
        RepositoryItemGroupRole role = null;
        try {
          // Wrappers come from the directory's cache, keyed by the group. A failing lookup drops
          // just this group, and a null result is not added.
          role = (RepositoryItemGroupRole) mDirectory.getRepositoryItemGroupRoleCache().get(group);
        } catch (Exception e) {
          if(isLoggingError()) logError(e);
        }

        if(role != null) {
          // Created only once a role is found; otherwise the immutable empty set is returned.
          if(roles == null) roles = new HashSet();
          if(isLoggingDebug())
            logDebug("found role in folder " + getPathName() + " : " + role);
          roles.add(role);
        }
      }
    } catch (TransactionDemarcationException tde) {
      if(mDirectory.isLoggingError())
        mDirectory.logError(tde);
      return Collections.EMPTY_SET;
    } finally {
      try {
        td.end();
      } catch (TransactionDemarcationException e) {}
    }
    if(roles == null) return Collections.EMPTY_SET;    
    return roles;
  }

  /**
   * pSortOrder 1 sorts ascending and 2 descending. Any other value returns every role unsorted and
   * ignores the range.
   */
  public Collection getRolesSortOnName(int pStartIndex, int pEndIndex, int pSortOrder) {
    List roles = new ArrayList(getRoles());
    Comparator sortComparator = null;

    // Set sort Comparator from parameter passed in: 1 ascending, 2 descending
    switch (pSortOrder)
    {
    case UserDirectory.SORT_ASCENDING:
      sortComparator = NAME_ORDER_ASCENDING; break;
    case UserDirectory.SORT_DESCENDING:
      sortComparator = NAME_ORDER_DESCENDING; break;
    default:
      break;
    }

    if (sortComparator == null) return roles;
    Collections.sort(roles, sortComparator);

    int size = roles.size();
    // Adjust end index if needed
    if ((pEndIndex == -1) || (pEndIndex > size)) {
      // An end of -1 or past the size means "to the end". pStartIndex is not adjusted and must lie
      // in 0..end, or subList throws. With 5 roles, (2, -1, 1) gives the sorted roles at 2, 3 and
      // 4.
      pEndIndex = size;
    }

    return roles.subList(pStartIndex, pEndIndex);
  }

  // Sort comparator for order descending on Role Name
  static final Comparator NAME_ORDER_DESCENDING = new Comparator() {
      public int compare(Object o1, Object o2) {
        Role r1 = (Role) o1;
        Role r2 = (Role) o2;
        return r2.getName().compareTo(r1.getName());
      }
    };

  // Sort comparator for order ascending on Role Name
  static final Comparator NAME_ORDER_ASCENDING = new Comparator() {
      public int compare(Object o1, Object o2) {
        Role r1 = (Role) o1;
        Role r2 = (Role) o2;
        return r1.getName().compareTo(r2.getName());
      }
    };

  public String getName()
  {
    return mDirectory.getRepositoryItemGroupFolderName();
  }

  public void setName(String folderName) throws DirectoryModificationException
  {
    throw new DirectoryModificationException
      (MessageFormat.format(RepositoryUserDirectoryConstants.GROUP_FOLDER_NOT_MUTABLE, new Object[]{"setName"}));
  }

  /**
   * Returns the path name of the RoleFolder.  The path name is non-empty and
   * always starts with a "/".  The path name will only end with a "/" if this is
   * the RoleFolder is the root RoleFolder.
   */
  public String getPathName()
  {
    // The path is "/" plus the folder name, e.g. "groups" gives "/groups". hashCode and equals use
    // only this path.
    return "/" + mDirectory.getRepositoryItemGroupFolderName();
  }

  public void setParentFolder(RoleFolder folder)
    throws DirectoryModificationException
  {
    throw new DirectoryModificationException
      (MessageFormat.format(RepositoryUserDirectoryConstants.GROUP_FOLDER_NOT_MUTABLE, new Object[]{"setParentFolder"}));
  }

  //-------------------------------------
  // Implementation of atg.userdirectory.RoleFolder
  //-------------------------------------

  public Collection getRoleFolders()
  {
    // there are no sub-folders
    return Collections.EMPTY_SET;
  }

  public Role getRole(String pRolePath)
  {
    String roleName = pRolePath;
    // One leading "/" is stripped, so "/vip" and "vip" both find role "vip". The match is exact
    // and case-sensitive, and a null path throws.
    if(roleName.startsWith("/")) {
      roleName = roleName.substring("/".length());
    }
    if(isLoggingDebug())
      logDebug("role name: " + roleName);

    // Rebuilds the full role set on every lookup, then scans it linearly.
    Collection roles = getRoles();
    
    for(Iterator roleIterator = roles.iterator(); roleIterator.hasNext();) {
      Role role = (Role) roleIterator.next();
      if(role.getName().equals(roleName)) {
        if(isLoggingDebug())
          logDebug("found role with name : " + roleName);
        return role;
      }
    }

    return null;
  }

  public Role createGlobalRole(String pRolePath)
    throws DirectoryModificationException
  {
    throw new DirectoryModificationException
      (MessageFormat.format(RepositoryUserDirectoryConstants.GROUP_FOLDER_NOT_MUTABLE, new Object[]{"createGlobalRole"}));
  }

  public RoleFolder getRoleFolder(String pFolderPath)
  {
    // There are no sub-folders, so every path gives null.
    return null;
  }

  public RoleFolder createRoleFolder(String pFolderPath)
    throws DirectoryModificationException
  {
    throw new DirectoryModificationException
      (MessageFormat.format(RepositoryUserDirectoryConstants.GROUP_FOLDER_NOT_MUTABLE, new Object[]{"createRoleFolder"}));
  }

  //-------------------------------------

  public RoleFolder getParentFolder() {
    // This folder always sits directly under the directory's root folder.
    return mDirectory.getRootRoleFolder();
  }

  public void remove()
    throws DirectoryModificationException
  {
    throw new DirectoryModificationException
      (MessageFormat.format(RepositoryUserDirectoryConstants.GROUP_FOLDER_NOT_MUTABLE, new Object[]{"remove"}));
  }

  //-------------------------------------

  public int hashCode() {
    return getPathName().hashCode();
  }

  public boolean equals(Object pOtherObject) {
    if(!(pOtherObject instanceof RepositoryItemGroupRoleFolder)) {
      return false;
    }
    return ((RepositoryItemGroupRoleFolder)pOtherObject).getPathName().equals(getPathName());
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("\n--  RoleFolderImpl:\n");
    buf.append("--> name: " + getName() + "\n");
    buf.append("--> path: " + getPathName() + "\n");
    return buf.toString();
  }

  //-------------------------------------
  
  private boolean isLoggingDebug() {
    return mDirectory.isLoggingDebug();
  }
  
  private void logDebug(String mDebugString) {
    mDirectory.logDebug(mDebugString);
  }
  
  private boolean isLoggingError() {
    return mDirectory.isLoggingError();
  }

  private void logError(String mDebugString) {
    mDirectory.logError(mDebugString);
  }

  private void logError(Exception e) {
    mDirectory.logError(e);
  }

} // end class RepositoryItemGroupRoleFolder
