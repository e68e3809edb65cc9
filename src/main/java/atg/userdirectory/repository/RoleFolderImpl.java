/*
 * Wraps one item of the directory's folder view as a role folder, reading its name, parent link,
 * child roles and child folders from properties whose names come from the directory's
 * RepositoryUserDirectoryProperties. Child folders and the parent are turned back into RoleFolder
 * objects through the directory's folder cache, and roles through findRoleByPrimaryKey, so equal
 * items yield the cached objects. Each change runs between OrganizationalEntityImpl.begin and end.
 * It fetches a mutable copy with getItemForUpdate, writes it with update, and then replaces
 * mRepositoryItem with that copy. Parent links are kept in both directions: the child's parent
 * property and the parent's child-folders set.
 */
package atg.userdirectory.repository;

import atg.dtm.TransactionDemarcation;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.userdirectory.DirectoryModificationException;
import atg.userdirectory.Role;
import atg.userdirectory.RoleFolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation of the {@link RoleFolder} interface, backed by an item of
 * a {@link RepositoryUserDirectoryImpl}'s folder view: the folder's name,
 * description and type, its parent folder, its roles (child items) and its
 * sub-folders (child folders).
 */
public class RoleFolderImpl
  implements RoleFolder
{
  //-------------------------------------
  // class version string
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/repository/RoleFolderImpl.java#2 $$Change: 651448 $";

  /** The directory this folder belongs to */
  protected RepositoryUserDirectoryImpl mDirectory;

  /** The item backing this folder */
  protected RepositoryItem mRepositoryItem;

  //-------------------------------------
  public RoleFolderImpl(RepositoryUserDirectoryImpl pDirectory, RepositoryItem pFolderItem)
  {
    mDirectory = pDirectory;
    mRepositoryItem = pFolderItem;
  }

  /**
   * Looks the property names up again on each call, so changes to the directory's properties
   * object are seen at once.
   */
  private RepositoryUserDirectoryProperties props()
  {
    return mDirectory.getRepositoryUserDirectoryProperties();
  }

  /** Returns the item backing this folder */
  public RepositoryItem getRepositoryItem()
  {
    return mRepositoryItem;
  }

  //-------------------------------------
  // roles

  /** Returns the roles in this folder */
  public Collection getRoles()
  {
    // A new list is built on every call. A null child-items property gives an empty list, and the
    // contains check drops a second item that resolves to an equal role.
    List ret = new ArrayList();
    Collection items = (Collection) mRepositoryItem.getPropertyValue(props().getFolderChildItemsPropertyName());
    if (items != null) {
      for (Iterator it = items.iterator(); it.hasNext();) {
        // An item for which the directory finds no role is skipped rather than added as null.
        Role role = mDirectory.findRoleByPrimaryKey(mDirectory.findPrimaryKey((RepositoryItem) it.next(), 2));
        if (role != null && !ret.contains(role))
          ret.add(role);
      }
    }
    return ret;
  }

  public Collection getRolesSortOnName(int pStartIndex, int pEndIndex, int pSortType)
  {
    // Sorts and pages the complete role list each time; bounds and sort direction are handled
    // entirely by sortAndPage.
    return OrganizationalEntityImpl.sortAndPage(getRoles(), OrganizationalEntityImpl.NAME_ORDER,
                                                pStartIndex, pEndIndex, pSortType);
  }

  /** Returns the role of this folder with the name, or null */
  public Role getRole(String pName)
  {
    // Linear scan over a freshly built role list; a null name never matches, and the first role
    // with the name wins.
    for (Iterator it = getRoles().iterator(); it.hasNext();) {
      Role role = (Role) it.next();
      if (pName != null && pName.equals(role.getName()))
        return role;
    }
    return null;
  }

  /**
   * Returns the role of this folder with the name, making a global role
   * of that name in this folder if there is none.
   */
  public Role createGlobalRole(String pName)
    throws DirectoryModificationException
  {
    // The existence check runs before the transaction begins, so it is not part of the same
    // demarcation as the create.
    Role existing = getRole(pName);
    if (existing != null)
      return existing;
    MutableRepository rep = OrganizationalEntityImpl.getMutableRepository(mDirectory);
    TransactionDemarcation td = OrganizationalEntityImpl.begin(mDirectory);
    try {
      MutableRepositoryItem roleItem = rep.createItem(mDirectory.getRoleViewName());
      roleItem.setPropertyValue(props().getRoleNamePropertyName(), pName);
      roleItem.setPropertyValue(props().getRoleDescriptionPropertyName(), "role : " + pName);
      RepositoryItem added = rep.addItem(roleItem);
      // Links the new role into this folder's child-items set inside the same demarcation as
      // addItem, so both writes share one transaction.
      changeOwnSet(props().getFolderChildItemsPropertyName(), added, true);
      // Returns the role through the directory's lookup, not a new wrapper, so callers get the
      // same object getRoles would give.
      return mDirectory.findRoleByPrimaryKey(mDirectory.findPrimaryKey(added, 2));
    }
    catch (RepositoryException e) {
      throw new DirectoryModificationException(e);
    }
    finally {
      OrganizationalEntityImpl.end(mDirectory, td);
    }
  }

  //-------------------------------------
  // name and place

  public String getName()
  {
    return (String) mRepositoryItem.getPropertyValue(props().getFolderNamePropertyName());
  }

  public void setName(String pName)
    throws DirectoryModificationException
  {
    TransactionDemarcation td = OrganizationalEntityImpl.begin(mDirectory);
    try {
      MutableRepositoryItem item = OrganizationalEntityImpl.getItemForUpdate(mDirectory, mRepositoryItem);
      item.setPropertyValue(props().getFolderNamePropertyName(), pName);
      item.setPropertyValue(props().getFolderDescriptionPropertyName(), "folder : " + pName);
      OrganizationalEntityImpl.update(mDirectory, item);
      // The field is replaced only after update succeeds; if an exception is thrown, this object
      // keeps the old item.
      mRepositoryItem = item;
    }
    catch (RepositoryException e) {
      throw new DirectoryModificationException(e);
    }
    finally {
      OrganizationalEntityImpl.end(mDirectory, td);
    }
  }

  /**
   * Returns the folder's path from the root folder: "/" for the root,
   * e.g. "/org/home" below it.
   */
  public String getPathName()
  {
    RoleFolder parent = getParentFolder();
    if (parent == null)
      return "/";
    // Recursive up to the root. The endsWith check avoids a doubled slash under the root: the root
    // gives "/", a child "org" gives "/org", and its child "home" gives "/org/home".
    String parentPath = parent.getPathName();
    return (parentPath.endsWith("/") ? parentPath : parentPath + "/") + getName();
  }

  /** Returns the folder this one is in, or null for the root */
  public RoleFolder getParentFolder()
  {
    Object parent = mRepositoryItem.getPropertyValue(props().getFolderParentPropertyName());
    // A parent value that is null or not an item marks this folder as a root.
    if (!(parent instanceof RepositoryItem))
      return null;
    return getFolder((RepositoryItem) parent);
  }

  /**
   * Moves this folder into another one.
   */
  public void setParentFolder(RoleFolder pParentFolder)
    throws DirectoryModificationException
  {
    // The old parent is read before the transaction begins, from the item as it stands before the
    // move.
    RoleFolder oldParent = getParentFolder();
    TransactionDemarcation td = OrganizationalEntityImpl.begin(mDirectory);
    try {
      // The folder is unlinked from the old parent before it is linked to the new one; a null new
      // parent leaves parentItem null, making this folder a root.
      if (oldParent instanceof RoleFolderImpl)
        ((RoleFolderImpl) oldParent).changeOwnSet(props().getFolderChildFoldersPropertyName(), mRepositoryItem, false);
      RepositoryItem parentItem = null;
      if (pParentFolder != null) {
        // The new parent must be a RoleFolderImpl, because of the cast on the next line.
        parentItem = mDirectory.getItem(pParentFolder);
        ((RoleFolderImpl) pParentFolder).changeOwnSet(props().getFolderChildFoldersPropertyName(), mRepositoryItem, true);
      }
      MutableRepositoryItem item = OrganizationalEntityImpl.getItemForUpdate(mDirectory, mRepositoryItem);
      item.setPropertyValue(props().getFolderParentPropertyName(), parentItem);
      OrganizationalEntityImpl.update(mDirectory, item);
      mRepositoryItem = item;
    }
    catch (RepositoryException e) {
      throw new DirectoryModificationException(e);
    }
    finally {
      OrganizationalEntityImpl.end(mDirectory, td);
    }
  }

  //-------------------------------------
  // sub-folders

  /** Returns the folders immediately in this one */
  public Collection getRoleFolders()
  {
    List ret = new ArrayList();
    // Built like getRoles. Items the folder cache cannot resolve come back null from getFolder and
    // are skipped.
    Collection items = (Collection) mRepositoryItem.getPropertyValue(props().getFolderChildFoldersPropertyName());
    if (items != null) {
      for (Iterator it = items.iterator(); it.hasNext();) {
        RoleFolder folder = getFolder((RepositoryItem) it.next());
        if (folder != null && !ret.contains(folder))
          ret.add(folder);
      }
    }
    return ret;
  }

  /**
   * Returns the folder at the path below this one ("a/b"), or, for a path
   * starting with "/", the folder at that path from the root; null if there
   * is none.
   */
  public RoleFolder getRoleFolder(String pPathName)
  {
    if (pPathName == null)
      return null;
    if (pPathName.startsWith("/"))
      return mDirectory.getRoleFolderByPath(pPathName);
    RoleFolder folder = this;
    // Empty segments from "a//b" or a trailing slash are skipped. The walk stops at the first
    // missing name and returns null. An empty path yields this folder.
    String[] names = pPathName.split("/");
    for (int i = 0; i < names.length && folder != null; i++) {
      if (names[i].length() > 0)
        folder = ((RoleFolderImpl) folder).getChildFolder(names[i]);
    }
    return folder;
  }

  /**
   * Returns the folder at the path below this one, making the folders of
   * the path that do not exist yet.
   */
  public RoleFolder createRoleFolder(String pPathName)
    throws DirectoryModificationException
  {
    RoleFolderImpl folder = this;
    // A leading slash is not treated as absolute here: "/x" splits into "" and "x", so x is made
    // below this folder. Each missing segment is created in its own begin/end call of
    // makeChildFolder.
    String[] names = pPathName.split("/");
    for (int i = 0; i < names.length; i++) {
      if (names[i].length() == 0)
        continue;
      RoleFolderImpl child = folder.getChildFolder(names[i]);
      folder = (child != null) ? child : folder.makeChildFolder(names[i]);
    }
    return folder;
  }

  /**
   * Removes this folder from its parent and from the repository.
   */
  public void remove()
    throws DirectoryModificationException
  {
    MutableRepository rep = OrganizationalEntityImpl.getMutableRepository(mDirectory);
    RoleFolder parent = getParentFolder();
    TransactionDemarcation td = OrganizationalEntityImpl.begin(mDirectory);
    try {
      // The folder is unlinked from its parent's child-folders set before its item is removed.
      if (parent instanceof RoleFolderImpl)
        ((RoleFolderImpl) parent).changeOwnSet(props().getFolderChildFoldersPropertyName(), mRepositoryItem, false);
      rep.removeItem(mRepositoryItem.getRepositoryId(), mRepositoryItem.getItemDescriptor().getItemDescriptorName());
      // Evicts the cached wrapper so later folder lookups by this key do not return the removed
      // folder.
      mDirectory.getFolderCache().remove(mDirectory.findPrimaryKey(mRepositoryItem, 3));
    }
    catch (RepositoryException e) {
      throw new DirectoryModificationException(e);
    }
    finally {
      OrganizationalEntityImpl.end(mDirectory, td);
    }
  }

  //-------------------------------------
  RoleFolderImpl getChildFolder(String pName)
  {
    for (Iterator it = getRoleFolders().iterator(); it.hasNext();) {
      RoleFolder folder = (RoleFolder) it.next();
      // Compares names exactly. Only RoleFolderImpl instances are returned, because callers go on
      // to call package methods on them.
      if (pName.equals(folder.getName()) && folder instanceof RoleFolderImpl)
        return (RoleFolderImpl) folder;
    }
    return null;
  }

  private RoleFolderImpl makeChildFolder(String pName)
    throws DirectoryModificationException
  {
    MutableRepository rep = OrganizationalEntityImpl.getMutableRepository(mDirectory);
    TransactionDemarcation td = OrganizationalEntityImpl.begin(mDirectory);
    try {
      MutableRepositoryItem item = rep.createItem(mDirectory.getFolderViewName());
      item.setPropertyValue(props().getFolderNamePropertyName(), pName);
      item.setPropertyValue(props().getFolderDescriptionPropertyName(), "folder : " + pName);
      // The folder type is set to the folder view name, and the parent property points at this
      // folder's item.
      item.setPropertyValue(props().getFolderTypePropertyName(), mDirectory.getFolderViewName());
      item.setPropertyValue(props().getFolderParentPropertyName(), mRepositoryItem);
      RepositoryItem added = rep.addItem(item);
      // Adding the new item to this folder's child-folders set writes the link in the other
      // direction, inside the same demarcation.
      changeOwnSet(props().getFolderChildFoldersPropertyName(), added, true);
      return (RoleFolderImpl) getFolder(added);
    }
    catch (RepositoryException e) {
      throw new DirectoryModificationException(e);
    }
    finally {
      OrganizationalEntityImpl.end(mDirectory, td);
    }
  }

  /** Adds the item to, or removes it from, a set property of this folder */
  void changeOwnSet(String pProperty, RepositoryItem pValue, boolean pAdd)
    throws DirectoryModificationException, RepositoryException
  {
    MutableRepositoryItem item = OrganizationalEntityImpl.getItemForUpdate(mDirectory, mRepositoryItem);
    // changeSet reports whether the set changed, so adding a member already present or removing an
    // absent one writes nothing.
    if (OrganizationalEntityImpl.changeSet(item, pProperty, pValue, pAdd))
      OrganizationalEntityImpl.update(mDirectory, item);
    mRepositoryItem = item;
  }

  private RoleFolder getFolder(RepositoryItem pItem)
  {
    try {
      // Any failure of the cache lookup is logged on the directory and turned into null, which the
      // callers treat as "no folder".
      return (RoleFolder) mDirectory.getFolderCache().get(mDirectory.findPrimaryKey(pItem, 3));
    }
    catch (Exception e) {
      if (mDirectory.isLoggingError())
        mDirectory.logError(e);
      return null;
    }
  }

  //-------------------------------------
  public int hashCode()
  {
    // Uses the repository id only, which is consistent with equals because equal folders share
    // that id.
    return mRepositoryItem.getRepositoryId().hashCode();
  }

  public boolean equals(Object pOther)
  {
    // Two wrappers are equal when they hold the same repository id and belong to the very same
    // directory instance.
    return (pOther instanceof RoleFolderImpl) &&
      ((RoleFolderImpl) pOther).mRepositoryItem.getRepositoryId().equals(mRepositoryItem.getRepositoryId()) &&
      ((RoleFolderImpl) pOther).mDirectory == mDirectory;
  }

  public String toString()
  {
    return "folder : " + getName();
  }
}
