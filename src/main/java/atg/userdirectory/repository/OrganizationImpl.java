/*
 * Reads and changes an organization that is held as a repository item of the directory. Reads take
 * the item's set properties, turn each referenced item into a directory object through
 * findPrimaryKey and the directory's find methods, and drop items that are not found as well as
 * duplicates. Changes run between the inherited begin and end helpers. They write the child's
 * parent and ancestor list and this organization's child sets, then keep the updated items in
 * place of the old ones. Whenever an organization gains or loses a parent, the ancestor lists of
 * everything below it are written again, level by level.
 */
package atg.userdirectory.repository;

import atg.dtm.TransactionDemarcation;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.userdirectory.DirectoryModificationException;
import atg.userdirectory.Organization;
import atg.userdirectory.OrganizationalEntity;
import atg.userdirectory.RelativeRole;
import atg.userdirectory.Role;
import atg.userdirectory.User;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation of the {@link Organization} interface, backed by an item
 * of a {@link RepositoryUserDirectoryImpl}'s organization view. The item
 * holds the organization's name and description, its child organizations
 * and user members (sets of items), its parent and ancestor organizations,
 * its assigned roles and its relative roles.
 */
public class
OrganizationImpl
    extends OrganizationalEntityImpl
    implements Organization
{
  //-------------------------------------
  // class version string
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/repository/OrganizationImpl.java#2 $$Change: 651448 $";

  //-------------------------------------
  public OrganizationImpl(RepositoryItem pOrganizationItem,
                          RepositoryUserDirectoryImpl pUserDirectory)
  {
    // Both fields are inherited; every read below goes through this item, so the methods that
    // change it put the updated item here.
    mRepositoryItem = pOrganizationItem;
    mDirectory = pUserDirectory;
  }

  /**
   * Property names come from the directory's configuration on each call.
   */
  private RepositoryUserDirectoryProperties props()
  {
    return mDirectory.getRepositoryUserDirectoryProperties();
  }

  //-------------------------------------
  // implementation of OrganizationalEntityImpl

  String getEntityViewName()
  { return mDirectory.getOrganizationViewName(); }

  /**
   * These names let the inherited code reach this organization's own roles, ancestors and parent
   * properties.
   */
  String getAssignedRolesPropertyName()
  { return props().getOrganizationRolesPropertyName(); }

  String getAncestorOrganizationsPropertyName()
  { return props().getOrganizationAncestorOrganizationsPropertyName(); }

  String getParentOrganizationPropertyName()
  { return props().getOrganizationParentOrganizationPropertyName(); }

  /**
   * Once this organization has a new parent, the ancestors of everything
   * below it are set again.
   */
  protected void addAsChild(OrganizationImpl pParentOrg)
    throws DirectoryModificationException
  {
    // Called by addChild after its transaction has ended; by then this organization's item already
    // holds its new ancestors, which updateDescendants passes down.
    updateDescendants();
  }

  protected void removeAsChild(OrganizationImpl pParentOrg)
  {
    // The method declares no checked exception, so a failure to rewrite the descendants is only
    // logged, and the detach already written stays.
    try {
      updateDescendants();
    }
    catch (DirectoryModificationException e) {
      if (mDirectory.isLoggingError())
        mDirectory.logError(e);
    }
  }

  //-------------------------------------
  // Principal / DirectoryPrincipal

  public String getName()
  { return (String) mRepositoryItem.getPropertyValue(props().getOrganizationNamePropertyName()); }

  public String getDescription()
  { return (String) mRepositoryItem.getPropertyValue(props().getOrganizationDescriptionPropertyName()); }

  /**
   * The second argument is the same one used for items of the child organizations set.
   */
  public Object getPrimaryKey()
  { return mDirectory.findPrimaryKey(mRepositoryItem, 1); }

  /** The members of an organization are its child organizations and users */
  public Collection getMembers()
  { return getChildren(); }

  public Collection getOrganizationMembersSortOnName(int pStartIndex, int pEndIndex, int pSortType)
  { return getChildOrganizationsSortOnName(pStartIndex, pEndIndex, pSortType); }

  public Collection getUserMembersSortOnLogin(int pStartIndex, int pEndIndex, int pSortType)
  { return getChildUsersSortOnLogin(pStartIndex, pEndIndex, pSortType); }

  public Collection getUserMembersSortOnFirstName(int pStartIndex, int pEndIndex, int pSortType)
  { return getChildUsersSortOnFirstName(pStartIndex, pEndIndex, pSortType); }

  public Collection getUserMembersSortOnLastName(int pStartIndex, int pEndIndex, int pSortType)
  { return getChildUsersSortOnLastName(pStartIndex, pEndIndex, pSortType); }

  public Collection getUserMembersSortOnEmailAddress(int pStartIndex, int pEndIndex, int pSortType)
  { return getChildUsersSortOnEmailAddress(pStartIndex, pEndIndex, pSortType); }

  /**
   * True if the principal is an organization or user anywhere below this one.
   */
  public boolean hasMember(Principal pMember)
  {
    // An entity is never its own member, and a principal that is not an organizational entity,
    // such as a role, never is one.
    if (!(pMember instanceof OrganizationalEntity) || pMember.equals(this))
      return false;
    OrganizationalEntity entity = (OrganizationalEntity) pMember;
    // The stored ancestor list is checked first; the parent chain is walked only when that list
    // does not name this organization.
    if (entity.getAncestorOrganizations().contains(this))
      return true;
    for (Organization org = entity.getParentOrganization(); org != null; org = org.getParentOrganization()) {
      if (org.equals(this))
        return true;
      // Stops the walk if the chain comes back round to the entity itself.
      if (org.equals(entity))
        break;
    }
    return false;
  }

  /** An organization holds no access rights of its own */
  public Collection getAccessRights()
  { return Collections.EMPTY_SET; }

  //-------------------------------------
  // relative roles

  /**
   * Returns the roles relative to this organization.
   */
  public List getRelativeRoles()
  {
    // Role items for which no role is found are skipped, as are repeats, and the order of the
    // stored collection is kept.
    List ret = new ArrayList();
    Collection items = (Collection) mRepositoryItem.getPropertyValue(props().getOrganizationRelativeRolesPropertyName());
    if (items != null) {
      for (Iterator it = items.iterator(); it.hasNext();) {
        Role role = mDirectory.findRoleByPrimaryKey(mDirectory.findPrimaryKey((RepositoryItem) it.next(), 2));
        if (role != null && !ret.contains(role))
          ret.add(role);
      }
    }
    return ret;
  }

  /**
   * Returns the relative role of this organization with the function name, or null.
   */
  public RelativeRole getRelativeRole(String pFunctionName)
  {
    for (Iterator it = getRelativeRoles().iterator(); it.hasNext();) {
      Object role = it.next();
      // A null function name never matches, so it gives null.
      if (role instanceof RelativeRole &&
          pFunctionName != null && pFunctionName.equals(((RelativeRole) role).getFunctionName()))
        return (RelativeRole) role;
    }
    return null;
  }

  /**
   * Returns the relative role with the function name, making it if this
   * organization has none yet.
   */
  public RelativeRole createRelativeRole(String pFunctionName)
    throws DirectoryModificationException
  {
    // Returning the existing role keeps one relative role per function name among roles made
    // through this method.
    RelativeRole existing = getRelativeRole(pFunctionName);
    if (existing != null)
      return existing;
    MutableRepository rep = getMutableRepository(mDirectory);
    TransactionDemarcation td = begin(mDirectory);
    try {
      // The new role item names the function, links back to this organization's item, and gets a
      // description built from both, such as "role : manager of Sales" for the function manager of
      // the organization Sales.
      MutableRepositoryItem roleItem = rep.createItem(mDirectory.getRelativeRoleViewName());
      roleItem.setPropertyValue(props().getRoleNamePropertyName(), pFunctionName);
      roleItem.setPropertyValue(props().getRoleDescriptionPropertyName(),
                                "role : " + pFunctionName + " of " + getName());
      roleItem.setPropertyValue(props().getOrganizationalRoleFunctionPropertyName(), pFunctionName);
      roleItem.setPropertyValue(props().getOrganizationalRoleRelativeToPropertyName(), mRepositoryItem);
      // addItem gives the stored item; that item, not the one built above, goes into the set and
      // is looked up for the result.
      RepositoryItem added = rep.addItem(roleItem);
      MutableRepositoryItem orgItem = getItemForUpdate(mDirectory, mRepositoryItem);
      changeSet(orgItem, props().getOrganizationRelativeRolesPropertyName(), added, true);
      rep.updateItem(orgItem);
      return (RelativeRole) mDirectory.findRoleByPrimaryKey(mDirectory.findPrimaryKey(added, 2));
    }
    catch (RepositoryException e) {
      throw new DirectoryModificationException(e);
    }
    finally {
      // end always runs, on return and on exception, so the transaction begun above is closed.
      end(mDirectory, td);
    }
  }

  /**
   * Takes the role out of this organization's relative roles.
   */
  public void removeRelativeRole(Role pRole)
    throws DirectoryModificationException
  {
    // Only a RoleImpl has an item to take out of the set; any other role is ignored without an
    // error.
    if (!(pRole instanceof RoleImpl))
      return;
    TransactionDemarcation td = begin(mDirectory);
    try {
      MutableRepositoryItem orgItem = getItemForUpdate(mDirectory, mRepositoryItem);
      // The organization item is written only when changeSet reports that the set changed.
      if (changeSet(orgItem, props().getOrganizationRelativeRolesPropertyName(),
                    ((RoleImpl) pRole).getRepositoryItem(), false))
        update(mDirectory, orgItem);
    }
    catch (RepositoryException e) {
      throw new DirectoryModificationException(e);
    }
    finally {
      end(mDirectory, td);
    }
  }

  //-------------------------------------
  // children

  /** Returns the child organizations and then the child users */
  public Collection getChildren()
  {
    // Child organizations come first, then child users, each list already without repeats.
    List ret = new ArrayList(getChildOrganizations());
    ret.addAll(getChildUsers());
    return ret;
  }

  /** Returns the organizations immediately below this one */
  public Collection getChildOrganizations()
  {
    List ret = new ArrayList();
    Collection items = (Collection) mRepositoryItem.getPropertyValue(props().getOrganizationChildOrganizationsPropertyName());
    if (items != null) {
      for (Iterator it = items.iterator(); it.hasNext();) {
        Organization org = mDirectory.findOrganizationByPrimaryKey(
                             mDirectory.findPrimaryKey((RepositoryItem) it.next(), 1));
        if (org != null && !ret.contains(org))
          ret.add(org);
      }
    }
    return ret;
  }

  /**
   * Sorting and paging are done by the inherited sortAndPage on a freshly built list of children.
   */
  public Collection getChildOrganizationsSortOnName(int pStartIndex, int pEndIndex, int pSortType)
  { return sortAndPage(getChildOrganizations(), NAME_ORDER, pStartIndex, pEndIndex, pSortType); }

  /** Returns the users immediately below this organization */
  public Collection getChildUsers()
  {
    List ret = new ArrayList();
    Collection items = (Collection) mRepositoryItem.getPropertyValue(props().getOrganizationMembersPropertyName());
    if (items != null) {
      for (Iterator it = items.iterator(); it.hasNext();) {
        User user = mDirectory.findUserByPrimaryKey(mDirectory.findPrimaryKey((RepositoryItem) it.next(), 0));
        if (user != null && !ret.contains(user))
          ret.add(user);
      }
    }
    return ret;
  }

  public Collection getChildUsersSortOnLogin(int pStartIndex, int pEndIndex, int pSortType)
  { return sortAndPage(getChildUsers(), LOGIN_ORDER, pStartIndex, pEndIndex, pSortType); }

  public Collection getChildUsersSortOnFirstName(int pStartIndex, int pEndIndex, int pSortType)
  { return sortAndPage(getChildUsers(), FIRST_NAME_ORDER, pStartIndex, pEndIndex, pSortType); }

  public Collection getChildUsersSortOnLastName(int pStartIndex, int pEndIndex, int pSortType)
  { return sortAndPage(getChildUsers(), LAST_NAME_ORDER, pStartIndex, pEndIndex, pSortType); }

  public Collection getChildUsersSortOnEmailAddress(int pStartIndex, int pEndIndex, int pSortType)
  { return sortAndPage(getChildUsers(), EMAIL_ORDER, pStartIndex, pEndIndex, pSortType); }

  /**
   * Builds the whole child list on each call; null is never a child.
   */
  public boolean hasChild(OrganizationalEntity pEntity)
  { return pEntity != null && getChildren().contains(pEntity); }

  //-------------------------------------
  /**
   * Makes the user or organization a child of this organization, taking it
   * from its old parent first.
   * @return false if it is a child already
   */
  public boolean addChild(OrganizationalEntity pChild)
    throws DirectoryModificationException
  {
    // Only the inherited implementation has a repository item to write, so other entities are
    // refused with an exception rather than with false.
    if (!(pChild instanceof OrganizationalEntityImpl))
      throw new DirectoryModificationException(RepositoryUserDirectoryConstants.ORGANIZATION_NOT_ORGANIZATION_IMPL);
    // Refuses to make a cycle: with A above B above C, C.addChild(A) walks C, B, A in hasAncestor,
    // finds A, and throws.
    if (pChild.equals(this) || (pChild instanceof Organization && hasAncestor((Organization) pChild)))
      throw new DirectoryModificationException(RepositoryUserDirectoryConstants.ENTITY_NOT_DETACHED_FROM_PARENT);
    // Adding a child twice changes nothing and gives false.
    if (hasChild(pChild))
      return false;
    // The old parent lets go first, in its own transaction, so its child set no longer lists the
    // entity when this organization adds it.
    Organization oldParent = pChild.getParentOrganization();
    if (oldParent != null)
      oldParent.removeChild(pChild);

    OrganizationalEntityImpl child = (OrganizationalEntityImpl) pChild;
    TransactionDemarcation td = begin(mDirectory);
    try {
      MutableRepositoryItem childItem = getItemForUpdate(mDirectory, child.getRepositoryItem());
      childItem.setPropertyValue(child.getParentOrganizationPropertyName(), mRepositoryItem);
      // The child's ancestors become this organization's ancestors followed by this one: with
      // ancestors [R], the child gets [R, this].
      childItem.setPropertyValue(child.getAncestorOrganizationsPropertyName(), ancestorItemsBelow());
      update(mDirectory, childItem);

      MutableRepositoryItem orgItem = getItemForUpdate(mDirectory, mRepositoryItem);
      // childrenProperty picks the child organizations set or the members set by the kind of
      // child.
      changeSet(orgItem, childrenProperty(pChild), child.getRepositoryItem(), true);
      update(mDirectory, orgItem);
      // Both cached items are replaced, so later reads on these objects see the new parent,
      // ancestors and child set.
      child.mRepositoryItem = childItem;
      mRepositoryItem = orgItem;
    }
    catch (RepositoryException e) {
      throw new DirectoryModificationException(e);
    }
    finally {
      end(mDirectory, td);
    }
    // Runs after the transaction ends; for an organization child this rewrites the ancestors of
    // everything below it.
    child.addAsChild(this);
    return true;
  }

  //-------------------------------------
  /**
   * Detaches the user or organization from this organization.
   * @return false if it is not a child of this organization
   */
  public boolean removeChild(OrganizationalEntity pChild)
    throws DirectoryModificationException
  {
    // Unlike addChild, an entity of another class, or one that is not a child, gives false with no
    // exception.
    if (!(pChild instanceof OrganizationalEntityImpl) || !hasChild(pChild))
      return false;
    OrganizationalEntityImpl child = (OrganizationalEntityImpl) pChild;
    TransactionDemarcation td = begin(mDirectory);
    try {
      MutableRepositoryItem childItem = getItemForUpdate(mDirectory, child.getRepositoryItem());
      childItem.setPropertyValue(child.getParentOrganizationPropertyName(), null);
      // A detached entity has no parent and an empty ancestor list.
      childItem.setPropertyValue(child.getAncestorOrganizationsPropertyName(), new ArrayList());
      update(mDirectory, childItem);

      MutableRepositoryItem orgItem = getItemForUpdate(mDirectory, mRepositoryItem);
      changeSet(orgItem, childrenProperty(pChild), child.getRepositoryItem(), false);
      update(mDirectory, orgItem);
      child.mRepositoryItem = childItem;
      mRepositoryItem = orgItem;
    }
    catch (RepositoryException e) {
      throw new DirectoryModificationException(e);
    }
    finally {
      end(mDirectory, td);
    }
    // Like addAsChild, called once the transaction has ended.
    child.removeAsChild(this);
    return true;
  }

  //-------------------------------------
  private String childrenProperty(OrganizationalEntity pChild)
  {
    return (pChild instanceof Organization) ? props().getOrganizationChildOrganizationsPropertyName()
      : props().getOrganizationMembersPropertyName();
  }

  private boolean hasAncestor(Organization pOrg)
  {
    // Starts at this organization, so it counts as its own ancestor; the walk follows
    // getParentOrganization until null, which the cycle check in addChild keeps reachable.
    for (Organization org = this; org != null; org = org.getParentOrganization()) {
      if (org.equals(pOrg))
        return true;
    }
    return false;
  }

  /** The ancestor list of a child of this organization: this one's ancestors, then this one */
  private List ancestorItemsBelow()
  {
    List ancestors = new ArrayList();
    Collection mine = (Collection) mRepositoryItem.getPropertyValue(getAncestorOrganizationsPropertyName());
    if (mine != null)
      ancestors.addAll(mine);
    // This organization goes last, so lists built this way run from the topmost organization down
    // to the parent.
    ancestors.add(mRepositoryItem);
    return ancestors;
  }

  /** Sets the ancestors of every organization and user below this one again */
  private void updateDescendants()
    throws DirectoryModificationException
  {
    // The list is built once for all direct children, and each child gets its own copy.
    List ancestors = ancestorItemsBelow();
    Collection children = getChildren();
    TransactionDemarcation td = begin(mDirectory);
    try {
      for (Iterator it = children.iterator(); it.hasNext();) {
        OrganizationalEntityImpl child = (OrganizationalEntityImpl) it.next();
        MutableRepositoryItem childItem = getItemForUpdate(mDirectory, child.getRepositoryItem());
        childItem.setPropertyValue(child.getAncestorOrganizationsPropertyName(), new ArrayList(ancestors));
        update(mDirectory, childItem);
        // Keeping the updated item lets the recursive call for a child organization read the
        // ancestors just written.
        child.mRepositoryItem = childItem;
      }
    }
    catch (RepositoryException e) {
      throw new DirectoryModificationException(e);
    }
    finally {
      end(mDirectory, td);
    }
    // Recursion happens after this level's transaction ends, so each level is written in a
    // transaction of its own.
    for (Iterator it = children.iterator(); it.hasNext();) {
      Object child = it.next();
      if (child instanceof OrganizationImpl)
        ((OrganizationImpl) child).updateDescendants();
    }
  }

  //-------------------------------------

  public int
  hashCode()
  { return (getPrimaryKey().hashCode() * 37 + getUserDirectory().hashCode()); }

  /**
   * Organizations are equal when both primary key and directory match.
   */
  public boolean
  equals(Object pOtherObject)
  {
    // Equal only for OrganizationImpl objects with the same primary key and the same directory,
    // the two values that hashCode also combines.
    if (!(pOtherObject instanceof OrganizationImpl))
      return false;
    OrganizationImpl other = (OrganizationImpl) pOtherObject;
    return (getPrimaryKey().equals(other.getPrimaryKey()) &&
            getUserDirectory().equals(other.getUserDirectory()));
  }

  public String
  toString()
  { return "organization : " + getName(); }
}
