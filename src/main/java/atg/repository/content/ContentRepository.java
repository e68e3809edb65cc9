package atg.repository.content;

import atg.repository.Repository;
import atg.repository.RepositoryException;

/**
 * <p> 
 * This interface represents a repository of 
 * ContentOrFolderItem instances.
 * </p>
 * 
 * @see atg.repository.RepositoryItem
 * @see ContentRepositoryItem
 * @see ContentRepositoryFolder
 * 
 */

public interface ContentRepository extends Repository {

  /**
   * The version of this class <em>d1</em>.
   */
  public static final String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/content/ContentRepository.java#2 $$Change: 651448 $";
   
  /**
   * Find the item with the specified path argument. Normally this item
   * will be a path-based query, but does not have to be.
   *
   * @param pPath the item's path
   *
   * @return The item with the specified path, <code>null</code> if
   *         item not found
   * 
   * @exception RepositoryException if problems occur while getting the
   * desired item
   */
  public ContentRepositoryItem getItemByPath (String pPath) 
    throws RepositoryException;

  /**
   * Find the items with the specified path arguments. Normally this item
   * will be a path-based query, but does not have to be.
   *
   * @param pPaths an array of paths to resolve
   * 
   *
   * @return The items with the specified paths
   * 
   * @exception RepositoryException if problems occur while getting the
   * desired item
   */
  public ContentRepositoryItem[] getItemsByPath (String[] pPaths) 
    throws RepositoryException;

  /**
   * Find the root folder of this content repository.
   * 
   * @return root folder returns null if root folder does not exist
   * 
   * @exception RepositoryException if problems occur while getting the
   * desired item.
   */
  public ContentRepositoryFolder getRootFolder() throws RepositoryException;

  /**
   * <p> Finds a folder given it's ID.
   * </p>
   *
   * @param pFolderId
   *                String The folderID of the folder we are looking for
   *
   * @return ContentRepositoryFolder The folder having the ID given in
   *         parameter
   *
   * @exception RepositoryException if any errors occur
   * 
   */
  public ContentRepositoryFolder getFolder(java.lang.String pFolderId)
       throws RepositoryException;

  /**
   * <p> Finds an array of ContentRepositoryFolder given their ID.
   * </p>
   *
   * @param pFolderIds
   *                String The list of folder IDs we are looking for
   *
   * @return ContentRepositoryFolder The folders having the IDs given in
   *         parameter. null values may be present an item not exist
   * 
   * @exception RepositoryException if any errors occur
   * 
   */
  public ContentRepositoryFolder[] getFolders (java.lang.String[] pFolderIds)
       throws RepositoryException;

  /**
   * Finds a folder item from its path.
   *
   * @param pPath path to locate
   * 
   * @return the folder at the given path, <code>null</code> 
   * if one cannot be found
   * 
   * @exception RepositoryException if there are repository problems
   *     gathering the data
   */  
  public ContentRepositoryFolder getFolderByPath(String pPath) 
    throws RepositoryException;

  /**
   * Finds an array of folder items from their paths.
   *
   * @param pPaths paths to locate
   * 
   * @return an array of folders matching the given paths
   * (null for unresolved items)
   * 
   * @exception RepositoryException if there are repository problems
   *     gathering the data
   */  
  public ContentRepositoryFolder[] getFoldersByPath (String[] pPaths) 
    throws RepositoryException;

  /**
   * Gets the path separator.
   */  
  public String getPathSeparator() ;
  
  /**
   * Sets the content root path provider.
   */  
  public void setContentRootPathProvider(
                               ContentRootPathProvider pContentRootPathProvider);
  
  /**
   * Return the content root path provider.
   */  
  public ContentRootPathProvider getContentRootPathProvider() ;
  

}  // end of interface definition
