package atg.userdirectory.repository;

import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.userdirectory.DirectoryModificationException;
import atg.userdirectory.DirectoryPrincipal;
import atg.userdirectory.Organization;
import atg.userdirectory.OrganizationalEntity;
import atg.userdirectory.Role;
import atg.userdirectory.User;
import atg.userdirectory.UserDirectory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.transaction.TransactionManager;

/**
 * The common part of the repository-backed users and organizations: each is
 * an item of the directory's repository, holding its parent organization,
 * its ancestor organizations (a list, root first) and its assigned roles (a
 * set of role items) in the properties its subclass names.
 */
public abstract class
OrganizationalEntityImpl
    implements OrganizationalEntity
{
  //-------------------------------------
  // class version string
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/repository/OrganizationalEntityImpl.java#2 $$Change: 651448 $";

  /** The item backing this entity */
  protected RepositoryItem mRepositoryItem;

  /** The directory this entity belongs to */
  protected RepositoryUserDirectoryImpl mDirectory;

  //-------------------------------------
  // hooks of the subclasses

  /** Returns the name of the view holding items of this kind */
  abstract String getEntityViewName();

  /** Returns the name of the property holding the assigned roles */
  abstract String getAssignedRolesPropertyName();

  /** Returns the name of the property holding the ancestor organizations */
  abstract String getAncestorOrganizationsPropertyName();

  /** Returns the name of the property holding the parent organization */
  abstract String getParentOrganizationPropertyName();

  /**
   * Called after this entity was made a child of the organization: updates
   * whatever hangs below this entity.
   */
  protected abstract void addAsChild(OrganizationImpl pParentOrg)
    throws DirectoryModificationException;

  /**
   * Called after this entity was detached from the organization.
   */
  protected abstract void removeAsChild(OrganizationImpl pParentOrg);

  //-------------------------------------
  // DirectoryPrincipal / OrganizationalEntity

  /** Returns the item backing this entity */
  public RepositoryItem getRepositoryItem()
  {
    return mRepositoryItem;
  }

  public UserDirectory getUserDirectory()
  {
    return mDirectory;
  }

  //-------------------------------------
  /**
   * Returns the organization this entity is an immediate member of, or null.
   */
  public Organization getParentOrganization()
  {
    Object parent = mRepositoryItem.getPropertyValue(getParentOrganizationPropertyName());
    if (!(parent instanceof RepositoryItem))
      return null;
    return mDirectory.findOrganizationByPrimaryKey(mDirectory.findPrimaryKey((RepositoryItem) parent, 1));
  }

  //-------------------------------------
  /**
   * Returns the organizations above this entity, root first.
   */
  public List getAncestorOrganizations()
  {
    List ret = new ArrayList();
    Collection items = (Collection) mRepositoryItem.getPropertyValue(getAncestorOrganizationsPropertyName());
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

  //-------------------------------------
  /**
   * Returns the roles assigned to this entity itself.
   */
  public Collection getAssignedRoles()
  {
    List ret = new ArrayList();
    Collection items = (Collection) mRepositoryItem.getPropertyValue(getAssignedRolesPropertyName());
    if (items != null) {
      for (Iterator it = items.iterator(); it.hasNext();) {
        Role role = mDirectory.findRoleByPrimaryKey(mDirectory.findPrimaryKey((RepositoryItem) it.next(), 2));
        if (role != null && !ret.contains(role))
          ret.add(role);
      }
    }
    return ret;
  }

  public boolean hasAssignedRole(Role pRole)
  {
    return pRole != null && getAssignedRoles().contains(pRole);
  }

  //-------------------------------------
  /**
   * Assigns the role to this entity.
   * @return false if it was assigned already
   */
  public boolean assignRole(Role pRole)
    throws DirectoryModificationException
  {
    return changeRole(pRole, true);
  }

  /**
   * Takes the role from this entity.
   * @return false if it was not assigned
   */
  public boolean removeRole(Role pRole)
    throws DirectoryModificationException
  {
    return changeRole(pRole, false);
  }

  private boolean changeRole(Role pRole, boolean pAdd)
    throws DirectoryModificationException
  {
    if (!(pRole instanceof RoleImpl))
      throw new DirectoryModificationException(
        java.text.MessageFormat.format(RepositoryUserDirectoryConstants.GROUP_ROLE_NOT_MUTABLE,
                                       new Object[] { pAdd ? "assignRole" : "removeRole" }));
    RepositoryItem roleItem = ((RoleImpl) pRole).getRepositoryItem();
    TransactionDemarcation td = begin(mDirectory);
    try {
      MutableRepositoryItem item = getItemForUpdate(mDirectory, mRepositoryItem);
      boolean changed = changeSet(item, getAssignedRolesPropertyName(), roleItem, pAdd);
      if (changed)
        update(mDirectory, item);
      return changed;
    }
    catch (RepositoryException e) {
      throw new DirectoryModificationException(e);
    }
    finally {
      end(mDirectory, td);
    }
  }

  //-------------------------------------
  /**
   * Returns the principals this entity belongs to: its assigned roles, and
   * each of its ancestor organizations with that organization's assigned
   * roles.
   */
  public Collection getEffectivePrincipals()
  {
    List ret = new ArrayList();
    addNew(ret, getAssignedRoles());
    List ancestors = getAncestorOrganizations();
    if (ancestors.isEmpty()) {
      for (Organization org = getParentOrganization(); org != null && !ancestors.contains(org);
           org = org.getParentOrganization())
        ancestors.add(0, org);
    }
    for (Iterator it = ancestors.iterator(); it.hasNext();) {
      Organization org = (Organization) it.next();
      if (!ret.contains(org))
        ret.add(org);
      addNew(ret, org.getAssignedRoles());
    }
    return ret;
  }

  private static void addNew(List pList, Collection pAdd)
  {
    if (pAdd == null)
      return;
    for (Iterator it = pAdd.iterator(); it.hasNext();) {
      Object o = it.next();
      if (!pList.contains(o))
        pList.add(o);
    }
  }

  //=====================================
  // helpers shared by the repository-backed principals and folders

  /** Begins a transaction (if the directory has a transaction manager) */
  static TransactionDemarcation begin(RepositoryUserDirectoryImpl pDirectory)
  {
    TransactionDemarcation td = new TransactionDemarcation();
    TransactionManager tm = pDirectory.getTransactionManager();
    if (tm != null) {
      try {
        td.begin(tm, TransactionDemarcation.REQUIRED);
      }
      catch (TransactionDemarcationException e) {
        if (pDirectory.isLoggingError())
          pDirectory.logError(e);
      }
    }
    return td;
  }

  /** Ends a transaction begun by begin */
  static void end(RepositoryUserDirectoryImpl pDirectory, TransactionDemarcation pTd)
  {
    if (pDirectory.getTransactionManager() == null)
      return;
    try {
      pTd.end();
    }
    catch (TransactionDemarcationException e) {
      if (pDirectory.isLoggingError())
        pDirectory.logError(e);
    }
  }

  /** Returns the directory's repository as a mutable one */
  static MutableRepository getMutableRepository(RepositoryUserDirectoryImpl pDirectory)
    throws DirectoryModificationException
  {
    if (!(pDirectory.getRepository() instanceof MutableRepository))
      throw new DirectoryModificationException(RepositoryUserDirectoryConstants.REPOSITORY_NOT_MUTABLE);
    return (MutableRepository) pDirectory.getRepository();
  }

  /** Returns the item for update */
  static MutableRepositoryItem getItemForUpdate(RepositoryUserDirectoryImpl pDirectory, RepositoryItem pItem)
    throws DirectoryModificationException, RepositoryException
  {
    return getMutableRepository(pDirectory).getItemForUpdate(pItem.getRepositoryId(),
             pItem.getItemDescriptor().getItemDescriptorName());
  }

  /** Writes the item back */
  static void update(RepositoryUserDirectoryImpl pDirectory, MutableRepositoryItem pItem)
    throws DirectoryModificationException, RepositoryException
  {
    getMutableRepository(pDirectory).updateItem(pItem);
  }

  /**
   * Adds the value to (or removes it from) the Set held in the property.
   * @return true if the set changed
   */
  static boolean changeSet(MutableRepositoryItem pItem, String pProperty, Object pValue, boolean pAdd)
  {
    Collection old = (Collection) pItem.getPropertyValue(pProperty);
    Set values = (old == null) ? new HashSet() : new HashSet(old);
    boolean changed = pAdd ? values.add(pValue) : values.remove(pValue);
    if (changed)
      pItem.setPropertyValue(pProperty, values);
    return changed;
  }

  /**
   * Sorts the principals by the comparator (1: ascending, 2: descending,
   * else unsorted) and returns those from pStartIndex up to pEndIndex
   * (-1: to the end).
   */
  static List sortAndPage(Collection pPrincipals, final Comparator pOrder,
                          int pStartIndex, int pEndIndex, int pSortType)
  {
    List ret = new ArrayList(pPrincipals);
    if (pSortType == UserDirectory.SORT_ASCENDING)
      Collections.sort(ret, pOrder);
    else if (pSortType == UserDirectory.SORT_DESCENDING)
      Collections.sort(ret, Collections.reverseOrder(pOrder));
    int end = (pEndIndex < 0 || pEndIndex > ret.size()) ? ret.size() : pEndIndex;
    int start = Math.max(0, Math.min(pStartIndex, end));
    return new ArrayList(ret.subList(start, end));
  }

  /** Orders by a String read from each object, nulls first */
  static abstract class TextOrder implements Comparator {
    abstract String text(Object pObject);
    public int compare(Object pFirst, Object pSecond) {
      String a = text(pFirst);
      String b = text(pSecond);
      if (a == null)
        return (b == null) ? 0 : -1;
      return (b == null) ? 1 : a.compareTo(b);
    }
  }

  static final Comparator NAME_ORDER = new TextOrder() {
      String text(Object pObject) { return ((java.security.Principal) pObject).getName(); }
    };
  static final Comparator LOGIN_ORDER = new TextOrder() {
      String text(Object pObject) { return ((User) pObject).getLogin(); }
    };
  static final Comparator FIRST_NAME_ORDER = new TextOrder() {
      String text(Object pObject) { return ((User) pObject).getFirstName(); }
    };
  static final Comparator LAST_NAME_ORDER = new TextOrder() {
      String text(Object pObject) { return ((User) pObject).getLastName(); }
    };
  static final Comparator EMAIL_ORDER = new TextOrder() {
      String text(Object pObject) { return ((User) pObject).getEmailAddress(); }
    };

  /** Returns the principal's repository item, or null */
  static RepositoryItem itemOf(DirectoryPrincipal pPrincipal)
  {
    if (pPrincipal instanceof OrganizationalEntityImpl)
      return ((OrganizationalEntityImpl) pPrincipal).getRepositoryItem();
    if (pPrincipal instanceof RoleImpl)
      return ((RoleImpl) pPrincipal).getRepositoryItem();
    return null;
  }
}
