package atg.adapter.secure;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.content.ContentRepositoryFolder;
import atg.repository.content.FolderItem;

/**
 * This wraps a content repository item with an item that controls access based
 * on the security policy that is in affect for the user.
 */
public class GenericSecuredFolderItem extends GenericSecuredRepositoryItem
  implements ContentRepositoryFolder 
{
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/secure/GenericSecuredFolderItem.java#2 $$Change: 651448 $";

  //-------------------------------------------------------------------------
  // constructors
  //-------------------------------------------------------------------------

  /**
   * Wrap a secured folder item around a given item in an insecure repository
   */
  public GenericSecuredFolderItem (GenericSecuredMutableContentRepository pRepository,
                                   RepositoryItem pItem)
    throws RepositoryException
  {
    // When the repository argument's static type is GenericSecuredMutableContentRepository, Java
    // picks this constructor as the more specific overload. Both constructors make the same
    // superclass call.
    super (pRepository, pItem);
  }

  /**
   * Wrap a secured folder item around a given item in an insecure repository
   */
  public GenericSecuredFolderItem (GenericSecuredMutableRepository pRepository,
                                   RepositoryItem pItem)
    throws RepositoryException
  {
    // Used with a plain secured mutable repository. pItem may be any RepositoryItem, so every
    // folder method below checks its type and returns null when it is not a folder.
    super (pRepository, pItem);
  }

  //-------------------------------------------------------------------------
  // property: FolderId
  //-------------------------------------

  /**
   * Get the identifier string of this folder for the given repository.
   * @return the IDstring of this folder within the given repository.
   * @see ContentRepositoryFolder#getFolderId()
   */
  public String getFolderId () {
    // A null folder id means the wrapped item is not a ContentRepositoryFolder. A real folder
    // returns whatever the underlying folder reports.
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
    // The child arrays are passed on exactly as the wrapped folder returns them, and no access
    // filtering is applied in this class.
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
    // Content children and folder children come from separate calls, so a caller wanting every
    // child must merge both arrays.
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
    // FolderItem is checked separately from ContentRepositoryFolder, so these path methods can
    // return values even when the folder methods above return null.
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
    // A null result means the wrapped item is not a FolderItem. It does not mean the folder has no
    // ancestors.
    if (mItem instanceof FolderItem) {
      return ((FolderItem)mItem).getAncestorFolderIds();
    }
    return null;
  }

} // end of class
