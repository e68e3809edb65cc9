package atg.userdirectory.repository;

import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemGroup;
import atg.userdirectory.DirectoryModificationException;
import atg.userdirectory.Organization;
import atg.userdirectory.OrganizationalEntity;
import atg.userdirectory.RelativeRole;
import atg.userdirectory.Role;
import atg.userdirectory.RoleFolder;
import atg.userdirectory.User;
import atg.userdirectory.UserDirectory;

import java.security.Principal;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.transaction.TransactionManager;

//-------------------------------------------------------------------------

/**
 *
 * This implementation of [@link atg.userdirectory.Role Role] serves as an adapter
 * for the RepositoryItemGroup interface, so the DAS API can interact with a
 * RepositoryItemGroup as if it were a Role.
 *
 * Although this class represents repository group items as roles,
 * these roles are immutable, so [@link Role Role] methods that would modify the
 * contents of the role item will throw appropriate [@link DirectoryModificationException DirectoryModificationException]s
 *
 *
 * @see atg.userdirectory.Role
 * @see RepositoryItemGroupRoleFolder
 *
 */
public class RepositoryItemGroupRole
  implements Role
{
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/repository/RepositoryItemGroupRole.java#2 $$Change: 651448 $";

  /**
   * The directory and group are stored as given. getName, getPrimaryKey, getMembers and logging
   * all dereference them, so neither may be null once the role is used.
   */
  public RepositoryItemGroupRole(RepositoryUserDirectoryImpl pDirectory, RepositoryItemGroup pGroup) {
    mDirectory = pDirectory;
    mGroup = pGroup;
  }

  protected RepositoryUserDirectoryImpl mDirectory = null;
  protected RepositoryItemGroup mGroup = null;

  public UserDirectory getUserDirectory() {
    return mDirectory;
  }

  public String getName() {
    return mGroup.getGroupName();
  }

  public RepositoryItemGroup getRepositoryItemGroup() {
    return mGroup;
  }

  public boolean isAssignable() {
    // group roles can never be assigned. 
    return false;
  }

  public RoleFolder getParentFolder() {
    // role folder does not know about the role folder that contains it...
    return null;
  }

  public Collection getAssignees() {
    // group roles can never be assigned. 
    return Collections.EMPTY_SET;
  }

  public Collection getAssigneeOrganizations() {
    // group roles can never be assigned. 
    return Collections.EMPTY_SET;
  }

  public Collection getAssigneeUsersSortOnLogin(int pStartIndex, int pEndIndex, int pSortOrder) {
    // group roles can never be assigned. 
    return Collections.EMPTY_SET;
  }

  public Collection getAssigneeUsersSortOnFirstName(int pStartIndex, int pEndIndex, int pSortOrder) {
    // group roles can never be assigned. 
    return Collections.EMPTY_SET;
  }

  public Collection getAssigneeUsersSortOnLastName(int pStartIndex, int pEndIndex, int pSortOrder) {
    // group roles can never be assigned. 
    return Collections.EMPTY_SET;
  }

  public Collection getAssigneeUsersSortOnEmailAddress(int pStartIndex, int pEndIndex, int pSortOrder) {
    // group roles can never be assigned. 
    return Collections.EMPTY_SET;
  }

  public Collection getAssigneeOrganizationsSortOnName(int pStartIndex, int pEndIndex, int pSortOrder) {
    // group roles can never be assigned. 
    return Collections.EMPTY_SET;
  }

  public Collection getAssigneeUsers() {
    // group roles can never be assigned. 
    return Collections.EMPTY_SET;
  }

  public boolean isAssignedTo(OrganizationalEntity pChild) {
    // group roles can never be assigned.
    return false;
  }

  public void remove()
    throws DirectoryModificationException
  {
    // Group roles are read-only, so remove always throws. The message names the rejected
    // operation.
    throw new DirectoryModificationException
      (MessageFormat.format(RepositoryUserDirectoryConstants.GROUP_ROLE_NOT_MUTABLE, new Object[]{"remove"}));
  }

  public String getDescription() {
    return "profile group role : " + getName();
  }

  /**
   * The key is the group name plus a fixed suffix, e.g. group "vip" gives "vip__grouprole". equals
   * and hashCode use only this key, so two wrappers for same-named groups compare equal even in
   * different directories.
   */
  public Object getPrimaryKey() {
    return getName() + "__grouprole";
  }

  /**
   *
   * we ignore inheritance of roles in this implementation
   */
  public Collection getEffectivePrincipals() {
    return Collections.EMPTY_LIST;
  }

  /**
   *
   * @return a set of Users and/or Organizations that are members of this group
   */
  public Collection getMembers() {
    if(isLoggingDebug())
      logDebug("getting members of role: " + getName());

    // Null until the group returns at least one member item. If the group has no members, an empty
    // set is returned instead.
    HashSet ret = null;
    TransactionManager tm = mDirectory.getTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();
    try {
      // Member resolution runs inside one demarcated transaction. The finally block ends it on
      // every path, including the early return.
      td.begin(tm, TransactionDemarcation.REQUIRED);
      RepositoryItem[] members = mGroup.getGroupMembers();

      if(members != null && members.length > 0) {
        ret = new HashSet(members.length);
        for(int i = 0; i < members.length; i++) {
          // Only an exact match of the group's view name against the user or organization view
          // name resolves members. Groups of any other view add nothing.
          if(mGroup.getRepositoryViewName().equals(mDirectory.getUserViewName())) {
            User user = mDirectory.findUserByPrimaryKey(members[i].getRepositoryId());
            // Member ids that no longer resolve to a user are skipped.
            if(user != null) {
              if(isLoggingDebug())
                logDebug("found member: " + user.getName());
              ret.add(user); 
            }
          } else if(mGroup.getRepositoryViewName().equals(mDirectory.getOrganizationViewName())) {
            Organization org = mDirectory.findOrganizationByPrimaryKey(members[i].getRepositoryId());
            if(org != null) {
              if(isLoggingDebug())
                logDebug("found member: " + org.getName());
              ret.add(org); 
            }
          } else {
            if(isLoggingDebug())
              logDebug("repository item group : " + mGroup.getGroupName() + 
                       " is not a group for user items or organization items.  " +
                       "It has no members");
          }
        }
      } else {
        if(isLoggingDebug())
          logDebug("no members");
      }
    } catch (TransactionDemarcationException tde) {
      // A failure to begin the transaction is logged on the directory and reported as no members.
      if(mDirectory.isLoggingError())
        mDirectory.logError(tde);
      return Collections.EMPTY_SET;
    } finally {
      try {
        // Errors from ending the transaction are swallowed, so they never replace the result or an
        // exception raised above.
        td.end();
      } catch (TransactionDemarcationException e) {}
    }

    // Callers get the shared immutable empty set here, but a new mutable set otherwise.
    if(ret == null) return Collections.EMPTY_SET;
    return ret;
  }

  /**
   *
   * we only store UserItems and Organization items. this routine can
   * be overridden if it's necessary to handle other entity types. 
   *
   * @param pStartIndex the 0-based index of the start of the range 
   * @param pEndIndex the 0-based index of the end of the range
   * @param pSortOrder 1 for ascending, 2 for descending
   * @return a collection of organizations that are members of a role
   */
  public Collection getOrganizationMembersSortOnName(int pStartIndex, int pEndIndex, int pSortOrder) {
    // Always empty, whatever the range or sort order. getMembers is the only member lookup in this
    // class.
    if(mDirectory.isLoggingDebug())
      mDirectory.logDebug("getting organization members in RepositoryItemGroupRole is not implemented");
    
    return Collections.EMPTY_SET;
  }

  /**
   *
   * we only store UserItems and Organization items. this routine can
   * be overridden if it's necessary to handle other entity types. 
   *
   * @param pStartIndex the 0-based index of the start of the range 
   * @param pEndIndex the 0-based index of the end of the range
   * @param pSortOrder 1 for ascending, 2 for descending

   * @return a collection of users that are members of a role
   */
  public Collection getUserMembersSortOnLogin(int pStartIndex, int pEndIndex, int pSortOrder) {
    // Same as the other sorted member queries: always empty.
    if(mDirectory.isLoggingDebug())
      mDirectory.logDebug("getting user members in RepositoryItemGroupRole is not implemented");
    
    return Collections.EMPTY_SET;
  }

  /**
   *
   * we only store UserItems and Organization items. this routine can
   * be overridden if it's necessary to handle other entity types. 
   *
   * @param pStartIndex the 0-based index of the start of the range 
   * @param pEndIndex the 0-based index of the end of the range
   * @param pSortOrder 1 for ascending, 2 for descending

   * @return a collection of users that are members of a role
   */
  public Collection getUserMembersSortOnFirstName(int pStartIndex, int pEndIndex, int pSortOrder) {
    if(mDirectory.isLoggingDebug())
      mDirectory.logDebug("getting user members in RepositoryItemGroupRole is not implemented");
    
    return Collections.EMPTY_SET;
  }

  /**
   *
   * we only store UserItems and Organization items. this routine can
   * be overridden if it's necessary to handle other entity types. 
   *
   * @param pStartIndex the 0-based index of the start of the range 
   * @param pEndIndex the 0-based index of the end of the range
   * @param pSortOrder 1 for ascending, 2 for descending

   * @return a collection of users that are members of a role
   */
  public Collection getUserMembersSortOnLastName(int pStartIndex, int pEndIndex, int pSortOrder) {
    if(mDirectory.isLoggingDebug())
      mDirectory.logDebug("getting user members in RepositoryItemGroupRole is not implemented");
    
    return Collections.EMPTY_SET;
  }

  /**
   *
   * we only store UserItems and Organization items. this routine can
   * be overridden if it's necessary to handle other entity types. 
   *
   * @param pStartIndex the 0-based index of the start of the range 
   * @param pEndIndex the 0-based index of the end of the range
   * @param pSortOrder 1 for ascending, 2 for descending

   * @return a collection of users that are members of a role
   */
  public Collection getUserMembersSortOnEmailAddress(int pStartIndex, int pEndIndex, int pSortOrder) {
    if(mDirectory.isLoggingDebug())
      mDirectory.logDebug("getting user members in RepositoryItemGroupRole is not implemented");
    
    return Collections.EMPTY_SET;
  }

  /**
   * Rebuilds the whole member set on every call, so the cost grows with group size. The test
   * relies on equals of the resolved User or Organization objects.
   */
  public boolean hasMember(Principal pMember) {
    return getMembers().contains(pMember);
  }

  public List getRelativeRoles() {
    return Collections.EMPTY_LIST;
  }

  /**
   * null rather than an empty collection, so callers must check before iterating. getTemplateRoles
   * behaves the same way.
   */
  public Collection getAccessRights() {
    return null;
  }

  public Collection getTemplateRoles() {
    return null;
  }

  public RelativeRole getRelativeRole(String pFunctionName) {
    return null;
  }

  public RelativeRole createRelativeRole(String pFunctionName)
    throws DirectoryModificationException
  {
    // Relative roles never exist here: getRelativeRoles is always empty and getRelativeRole always
    // null.
    throw new DirectoryModificationException(RepositoryUserDirectoryConstants.NO_ROLE_RELATIVE_ROLES);
  }

  public int hashCode() {
    return getPrimaryKey().hashCode();
  }

  public boolean equals(Object pOtherObject) {
    if(!(pOtherObject instanceof RepositoryItemGroupRole)) {
      return false;
    }
    return getPrimaryKey().equals(((RepositoryItemGroupRole)pOtherObject).getPrimaryKey());
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("\n--  RepositoryItemGroupRole:\n");
    buf.append("--> name: " + getName() + "\n");
    buf.append("--> primary key: " + getPrimaryKey() + "\n");
    return buf.toString();
  }

  /**
   * Logging goes through the owning directory, so this object follows the directory's log levels.
   */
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

} // end class
