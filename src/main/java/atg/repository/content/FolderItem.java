package atg.repository.content;

import atg.repository.DisplayableItem;

/**
 * This interface extends RepositoryItem so that it can be annotated with its
 * full path in the user-visible content hierarchy. This is needed so that 
 * items can detect changes in their location recursively. In addition, the
 * ancestor items are of interest to be able to determine items at related
 * URLs in a gallery context.
 *
 */
public interface FolderItem extends DisplayableItem {
  /**
   * Paths are joined with the repository's separator, which ContentRepositoryService returns as
   * "/". Names are unique only among siblings, so it takes the full path, not the name, to
   * identify an item. Ancestor arrays are partial when case-insensitive path access is enabled.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/content/FolderItem.java#2 $$Change: 651448 $";


  /**
   * returns the full path in the media hierachy, for this item. Paths
   * are the concatenation of their unique names with the 
   * getPathSeparator(). The uniqueness of an item's name is only guaranteed 
   * wrt. to the other children of this item's parent. 
   */
  public String getItemPath();

  /**
   * returns paths of the full chain of ancestor items (folders) including
   * this item. This information is only present if case sensitive path
   * access is enabled for the repository.
   */
  public String[] getAncestorFolderPaths();

  /**
   * returns ids of the full chain of ancestor items of this item. This 
   * allows for easy access to any level of this item's ancestors. Note
   * that if case insensitive path access is enables, the full set of 
   * ancestors is not present and the array length will not exceed two.
   * In this case, the array will either have zero elements if this item
   * is a direct child of the root folder, or it will contain two elements:
   * the first element is this item's id, and the second element its parent
   * folder's id.
   */
  public String[] getAncestorFolderIds();
}
