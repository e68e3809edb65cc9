package atg.adapter.secure;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.content.ContentRepositoryFolder;
import atg.repository.content.FolderItem;

/**
 * This wraps a mutable content repository folder with an item that controls
 * access based on the security policy that is in effect for the user.
 */
public class GenericSecuredMutableFolderItem extends GenericSecuredMutableRepositoryItem
  implements ContentRepositoryFolder 
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/secure/GenericSecuredMutableFolderItem.java#2 $$Change: 651448 $";

  //-------------------------------------------------------------------------
  // constructors
  //-------------------------------------------------------------------------

  /**
   * Create a new secured mutable folder item item.
   * @param pRepository the SecuredMutableRepository that loaded this item
   * @param pItem the persistent repository item
   */
  public GenericSecuredMutableFolderItem (GenericSecuredMutableContentRepository pRepository,
                                          MutableRepositoryItem pItem)
    throws RepositoryException
  {
    // Java's overload resolution picks this constructor when the repository argument's static type
    // is GenericSecuredMutableContentRepository, as it is when that class passes this.
    super (pRepository, pItem);
  }

  /**
   * Create a new secured mutable folder item item.
   * @param pRepository the SecuredMutableRepository that loaded this item
   * @param pItem the persistent repository item
   */
  public GenericSecuredMutableFolderItem (GenericSecuredMutableRepository pRepository,
                                          MutableRepositoryItem pItem)
    throws RepositoryException
  {
    // Used with a plain secured mutable repository. pItem need not be a folder, because each
    // method below checks its type and falls back to null.
    super (pRepository, pItem);
  }

  //-------------------------------------------------------------------------
  // property: FolderId
  //-------------------------------------------------------------------------

  /**
   * Get the identifier string of this folder for the given repository.
   * @return the IDstring of this folder within the given repository.
   * @see ContentRepositoryFolder#getFolderId()
   */
  public String getFolderId () {
    // A null result means mItem is not a ContentRepositoryFolder.
    if (mItem instanceof ContentRepositoryFolder) {
      return ((ContentRepositoryFolder)mItem).getFolderId();
    }
    return null;
  }

  //-------------------------------------------------------------------------
  // methods - ContentRepositoryFolder
  //-------------------------------------------------------------------------

  /**
   * Get list of child folder paths.
   * @return a String array of paths to contained sub-folders.
   * @see ContentRepositoryFolder#getChildFolderPaths()
   */
  public String[] getChildFolderPaths () 
  {
    // The child arrays come straight from the wrapped folder, with no access filtering in this
    // class.
    if (mItem instanceof ContentRepositoryFolder) {
      return ((ContentRepositoryFolder)mItem).getChildFolderPaths();
    }
    return null;
  }

  /**
   * get list of child folder IDs.
   * @return a String array of repository item IDs of contained sub-folders.
   * @see ContentRepositoryFolder#getChildFolderIds()
   */
  public String []getChildFolderIds () 
  {
    if (mItem instanceof ContentRepositoryFolder) {
      return ((ContentRepositoryFolder)mItem).getChildFolderIds();
    }
    return null;
  }

  /**
   * get list of child content paths.
   * @return a String array of paths to contained content items.
   * @see ContentRepositoryFolder#getChildContentPaths()
   */
  public String[] getChildContentPaths () 
  {
    // Content children and folder children are separate arrays, so a full listing needs both
    // calls.
    if (mItem instanceof ContentRepositoryFolder) {
      return ((ContentRepositoryFolder)mItem).getChildContentPaths();
    }
    return null;
  }

  /**
   * get list of child content IDs.
   * @return a String array of repository item IDs of contained content items.
   * @see ContentRepositoryFolder#getChildContentIds()
   */
  public String[] getChildContentIds () 
  {
    if (mItem instanceof ContentRepositoryFolder) {
      return ((ContentRepositoryFolder)mItem).getChildContentIds();
    }
    return null;
  }

  //-------------------------------------------------------------------------
  // methods - FolderItem
  //-------------------------------------------------------------------------

  /**
   * Return the fully resolved path for this item.
   * @return the entire pathname of this folder item.
   * @see atg.repository.content.FolderItem#getItemPath()
   */
  public String getItemPath () 
  {
    // FolderItem is checked on its own, so a wrapped item can return a path while the folder
    // methods above return null.
    if (mItem instanceof FolderItem) {
      return ((FolderItem)mItem).getItemPath();
    }
    return null;
  }

  /**
   * get list of ancestor folder paths.
   * @return a String array of paths to folder items which would need to be traversed 
   *  to reach this folder item starting from the root folder of the appropriate repository.
   * @see atg.repository.content.FolderItem#getAncestorFolderPaths()
   */
  public String[] getAncestorFolderPaths () 
  {
    // The array is passed on unchanged. Per the contract above, its entries run from the root
    // toward this folder.
    if (mItem instanceof FolderItem) {
      return ((FolderItem)mItem).getAncestorFolderPaths();
    }
    return null;
  }
  /**
   * Get list of ancestor folder IDs.
   * @return a String array of IDs of folder items which would need to be traversed 
   *   to reach this folder item starting from the root folder of the appropriate repository.
   * @see atg.repository.content.FolderItem#getAncestorFolderIds()
   */
  public String[] getAncestorFolderIds () 
  {
    if (mItem instanceof FolderItem) {
      return ((FolderItem)mItem).getAncestorFolderIds();
    }
    return null;
  }

} // end of class
