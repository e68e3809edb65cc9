/*
 * Keeps a repository's content items in two maps, one by id and one by item path, both guarded by
 * the instance lock, and builds a folder tree from the item paths on demand. Writes go through
 * addItem and removeItem, which keep the two maps aligned and drop the cached folder map. The next
 * folder lookup rebuilds that map with folders(), so the only folders are the root and those some
 * item path lies under. The array lookups call the single lookups one element at a time.
 */
package atg.repository.content;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The in-memory index of a content repository: its items by id and by
 * path, and the folders made from the item paths. Ids of folders are
 * their paths; the root folder is "/".
 */
public class ContentIndex
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/content/ContentIndex.java#2 $$Change: 651448 $";

  /**
   * Iteration order is insertion order; re-adding an existing id keeps that id's original
   * position.
   */
  Map<String, ContentRepositoryItem> mItemsById = new LinkedHashMap<String, ContentRepositoryItem>();
  /**
   * Keyed by item path; when two ids share a path, the one added last owns the entry.
   */
  Map<String, ContentRepositoryItem> mItemsByPath = new LinkedHashMap<String, ContentRepositoryItem>();
  /**
   * Folder map built by folders() and keyed by folder path; null means it must be rebuilt, and
   * every write sets it so.
   */
  Map<String, ContentRepositoryFolder> mFolders;

  //-------------------------------------
  /**
   * The paths of the folders holding the item path, from the root down:
   * "/a/b/c.html" gives "/", "/a", "/a/b".
   */
  public static String[] generateAncesterFolderPaths(String pPath) {
    // The root comes first, so a null path, or one with no inner slash, yields just the root.
    List<String> result = new ArrayList<String>();
    result.add(ContentRepositoryService.ROOT_FOLDER_ID);
    if (pPath != null) {
      String p = pPath.startsWith("/") ? pPath.substring(1) : pPath;
      int i;
      int from = 0;
      // The test is > 0, so a slash right at the start of the remaining text ends the scan. The
      // last segment is never added, so a folder path such as "/a/b" yields only its parents "/"
      // and "/a".
      while ((i = p.indexOf('/', from)) > 0) {
        result.add("/" + p.substring(0, i));
        from = i + 1;
      }
    }
    return result.toArray(new String[result.size()]);
  }

  //-------------------------------------
  /** Adds (or replaces) an item. */
  public synchronized void addItem(ContentRepositoryItem pItem) {
    ContentRepositoryItem old = mItemsById.put(pItem.getRepositoryId(), pItem);
    // Drops the old path entry only if it still points at the replaced item. A changed path then
    // leaves no stale entry, and another item's entry at the old path is kept.
    if (old != null && mItemsByPath.get(old.getItemPath()) == old)
      mItemsByPath.remove(old.getItemPath());
    mItemsByPath.put(pItem.getItemPath(), pItem);
    // Any write can change the tree; clearing the cache makes the next getFolder rebuild it.
    mFolders = null;
  }

  /** Removes the item with the id. */
  public synchronized void removeItem(String pId) {
    ContentRepositoryItem item = mItemsById.remove(pId);
    if (item != null)
      mItemsByPath.remove(item.getItemPath());
    mFolders = null;
  }

  /** All items, in the order they were added. */
  public synchronized Collection<ContentRepositoryItem> getAllItems() {
    // Returns a copy, so callers can iterate after the lock is released while other threads add or
    // remove items.
    return new ArrayList<ContentRepositoryItem>(mItemsById.values());
  }

  //-------------------------------------
  public synchronized ContentRepositoryItem getItem(String pId) { return mItemsById.get(pId); }

  /**
   * Not synchronized as a whole: each getItem takes the lock on its own. Unknown ids give null
   * elements, and a null array gives null.
   */
  public ContentRepositoryItem[] getItems(String[] pIds) {
    if (pIds == null)
      return null;
    ContentRepositoryItem[] result = new ContentRepositoryItem[pIds.length];
    for (int i = 0; i < pIds.length; i++)
      result[i] = getItem(pIds[i]);
    return result;
  }

  public synchronized ContentRepositoryItem getItemByPath(String pPath) { return mItemsByPath.get(pPath); }

  public ContentRepositoryItem[] getItemsByPath(String[] pPaths) {
    if (pPaths == null)
      return null;
    ContentRepositoryItem[] result = new ContentRepositoryItem[pPaths.length];
    for (int i = 0; i < pPaths.length; i++)
      result[i] = getItemByPath(pPaths[i]);
    return result;
  }

  //-------------------------------------
  public synchronized ContentRepositoryFolder getFolder(String pId) { return folders().get(pId); }

  public ContentRepositoryFolder[] getFolders(String[] pIds) {
    if (pIds == null)
      return null;
    ContentRepositoryFolder[] result = new ContentRepositoryFolder[pIds.length];
    for (int i = 0; i < pIds.length; i++)
      result[i] = getFolder(pIds[i]);
    return result;
  }

  /**
   * Folder ids are their paths, so a path lookup is an id lookup.
   */
  public ContentRepositoryFolder getFolderByPath(String pPath) { return getFolder(pPath); }

  public ContentRepositoryFolder[] getFoldersByPath(String[] pPaths) { return getFolders(pPaths); }

  //-------------------------------------
  /** Builds the folders from the item paths. */
  Map<String, ContentRepositoryFolder> folders() {
    // Runs under the caller's lock, which getFolder holds. The cached map is returned until a
    // write clears it.
    if (mFolders != null)
      return mFolders;
    // TreeMap and TreeSet keep folders and subfolders sorted by path; item paths in each folder
    // follow the index order.
    Map<String, TreeSet<String>> childFolders = new TreeMap<String, TreeSet<String>>();
    Map<String, List<String>> childItems = new TreeMap<String, List<String>>();
    // The root is seeded here, so it exists even with no items.
    childFolders.put(ContentRepositoryService.ROOT_FOLDER_ID, new TreeSet<String>());
    for (ContentRepositoryItem item : mItemsByPath.values()) {
      String[] ancestors = generateAncesterFolderPaths(item.getItemPath());
      // Each ancestor is registered and linked under the one before it: "/a/b/c.html" adds "/a"
      // under "/" and "/a/b" under "/a".
      for (int i = 0; i < ancestors.length; i++) {
        if (!childFolders.containsKey(ancestors[i]))
          childFolders.put(ancestors[i], new TreeSet<String>());
        if (i > 0)
          childFolders.get(ancestors[i - 1]).add(ancestors[i]);
      }
      // The last ancestor is the direct parent, so an item at "/x.html" lands in the root.
      String parent = ancestors[ancestors.length - 1];
      List<String> l = childItems.get(parent);
      if (l == null)
        childItems.put(parent, l = new ArrayList<String>());
      l.add(item.getItemPath());
    }
    Map<String, ContentRepositoryFolder> folders = new TreeMap<String, ContentRepositoryFolder>();
    for (Map.Entry<String, TreeSet<String>> e : childFolders.entrySet()) {
      String path = e.getKey();
      // The root has no ancestors; any other folder gets its parents, so "/a/b" gives "/" and
      // "/a".
      String[] ancestors = path.equals(ContentRepositoryService.ROOT_FOLDER_ID) ? new String[0] :
        generateAncesterFolderPaths(path);
      String[] subFolders = e.getValue().toArray(new String[0]);
      List<String> items = childItems.get(path);
      String[] itemPaths = items == null ? new String[0] : items.toArray(new String[items.size()]);
      String[] itemIds = new String[itemPaths.length];
      for (int i = 0; i < itemPaths.length; i++)
        itemIds[i] = mItemsByPath.get(itemPaths[i]).getRepositoryId();
      // The name is the last path segment. The root's segment is empty, so the root is named "/".
      String name = path.substring(path.lastIndexOf('/') + 1);
      folders.put(path, new ContentRepositoryFolderImpl(path, path, name.length() == 0 ? path : name,
        ancestors, ancestors, subFolders, subFolders, itemPaths, itemIds));
    }
    return mFolders = folders;
  }
}
