package atg.repository.content;

/**
 * <p> This interface defines a folder. A folder is like a directory, a folder
 * has a name, it typically has an ancestor and a list of children. A folder  
 * is an item in the repository and will be returned as a RepositoryItem
 * from a query. But all the folder specific properties are accessible
 * through this interface. Each folder has an ID and a path; the ID is built
 * by an IdGenerator and the path is built simply by putting a '/' between
 * each element of a folder path.<br>
 * </p>
 * 
 * @see atg.repository.RepositoryItem
 * @see ContentRepository
 * @see ContentRepositoryItem
 * 
 */

public interface ContentRepositoryFolder extends FolderItem {

  /**
   * The version of this class <em>d1</em>.
   */
  public static final String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/content/ContentRepositoryFolder.java#2 $$Change: 651448 $";
  
  
  /**
   * <p> Gets the current folder unique ID.
   * </p>
   *
   * @return String The folder ID
   * 
   */
  public String getFolderId();


  /**
   * <p> Gets the paths of all the direct child folders of this folder.
   * </p>
   *
   * @return The paths of the direct child folders of this folder.
   * 
   */
  public java.lang.String[] getChildFolderPaths();


  /**
   * <p> Gets the IDs of all the direct child folders of this folder.
   * </p>
   *
   * @return The IDs of the direct child folders of this folder.
   * 
   */
  public java.lang.String[] getChildFolderIds();


  /**
   * <p> Gets the paths of all the direct content children of this folder.
   * </p>
   *
   * @return The paths of the direct content children of this folder.
   * 
   */
  public java.lang.String[] getChildContentPaths();

  /**
   * <p> Gets the IDs of all the direct content children of this folder.
   * </p>
   *
   * @return The IDs of the direct content children of this folder.
   * 
   */
  public java.lang.String[] getChildContentIds();
  
  
}  // end of interface definition
