package atg.repository.content;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.io.InputStream;

/**
 * <p> This interface defines an item holding a piece of content and that
 * can be organized into folders. When such an item is returned from a query,
 * it can be cast to a ContentRepositoryItem and through this interface
 * you can access the folder path and the content.
 * </p>
 * 
 * @see atg.repository.RepositoryItem
 * @see ContentRepository
 * @see ContentRepositoryFolder
 * 
 */

public interface ContentRepositoryItem extends RepositoryItem, FolderItem {

  /**
   * The version of this class <em>d1</em>.
   */
  public static final String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/content/ContentRepositoryItem.java#2 $$Change: 651448 $";

  /**
   * <p> Gets an array of all the content keys for this content item.
   * </p>
   *
   * @return String[] The content keys (e.g. content property names).
   * 
   */
  public String[] getContentKeys();
  
  /**
   * <p>Retrieve the content as a <code>InputStream</code>.
   * </p>
   
   * @param pContentKey the key
   *
   * @return <code>InputStream</code> to the item's contents; the
   *         stream may be empty but will never be <code>null</code>,
   *         unless an exception is thrown
   * 
   * @exception RepositoryException if problems occur while
   *     getting the item's contents
   */
  public InputStream getContentByKey(String pContentKey) 
       throws RepositoryException;

  /**
   * <p>Retrieve the last modified value of the specified key
   * </p>
   
   * @param pContentKey the key
   *
   * @exception RepositoryException if key not exists
   */
  public long getContentLastModified(String pContentKey) 
       throws RepositoryException;

  /**
   * <p>Retrieve the content length of the specified key
   * </p>
   
   * @param pContentKey the key
   *
   * @exception RepositoryException if key not exists
   */
  public long getContentLength(String pContentKey) 
       throws RepositoryException;


}  // end of interface definition
