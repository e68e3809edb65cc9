package atg.adapter.secure;

import atg.repository.RepositoryException;
import atg.repository.content.ContentRepositoryItem;
import atg.repository.content.FolderItem;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * This wraps a content repository item with an item that controls access based
 * on the security policy that is in effect for the user.
 */
public class GenericSecuredContentItem extends GenericSecuredRepositoryItem
  implements ContentRepositoryItem 
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/secure/GenericSecuredContentItem.java#2 $$Change: 651448 $";

  //-------------------------------------------------------------------------
  // constructors
  //------------------------------------- 

  /**
   * Wrap a secured repository item around a given content item
   */
  public GenericSecuredContentItem (GenericSecuredMutableRepository pRepository,
                                    ContentRepositoryItem pItem)
    throws RepositoryException
  {
    super (pRepository, pItem);
  }

  //-------------------------------------------------------------------------
  // property: ContentKeys -- of ContentRepositoryItem
  //------------------------------------- 

  /** 
   * Get the content keys of the wrapped item.
   * @return a String array of all of the keys in this content item; or null if
   * not supported.
   * @see atg.repository.content.ContentRepositoryItem#getContentKeys()
   */
  public String[] getContentKeys () {
    // A null result means the wrapped item offers no content keys. Callers must tell null apart
    // from an empty array, which the wrapped item may return itself.
    if (mItem instanceof ContentRepositoryItem) {
      return ((ContentRepositoryItem)mItem).getContentKeys();
    }
    return null;
  }

  /** 
   * Get a resource from the wrapped item.
   * @return the data stream of the wrapped item, or an empty stream if the
   *   wrapped item is not a content item.
   * @see atg.repository.content.ContentRepositoryItem#getContentByKey(String)
   */
  public InputStream getContentByKey (String pKey)  
    throws RepositoryException
  {
    if (mItem instanceof ContentRepositoryItem) {
      return ((ContentRepositoryItem)mItem).getContentByKey (pKey);
    }
    // A fresh zero-length stream is built on each call, so callers can read it to the end and
    // close it without checking for null.
    return new ByteArrayInputStream (new byte [0]);
  }

  /**
   * Get the date in seconds since the epoch at which the content
   * member was last modified.  If the content member does not have
   * a last modified date, return -1.
   * @return the modification time in seconds since the epoch, or -1 if
   *         not supported.
   * @see java.util.Date
   * @throws RepositoryException if the key is valid but not found
   * @see atg.repository.content.ContentRepositoryItem#getContentLastModified(String)
   */
  public long getContentLastModified (String pKey) throws RepositoryException {
    // The value is in seconds, so a caller building a java.util.Date must multiply by 1000 first;
    // for example, 60 becomes 60000 ms.
    if (mItem instanceof ContentRepositoryItem) {
      return ((ContentRepositoryItem)mItem).getContentLastModified (pKey);
    }
    // -1 is the marker for "no modification date" and must be checked before any conversion.
    return -1;
  }

  /**
   * Get the length represented by the specified contentKey in bytes.
   * @return the storage length of the object, represented by the
   *         contentKey, in bytes, or -1 if not supported.
   * @throws RepositoryException if the key is valid but not found
   * @see atg.repository.content.ContentRepositoryItem#getContentLength(String)
   */
  public long getContentLength (String pKey) throws RepositoryException {
    if (mItem instanceof ContentRepositoryItem) {
      return ((ContentRepositoryItem)mItem).getContentLength (pKey);
    }
    // -1 also covers a wrapped item that is not a content item, so it can never be read as a byte
    // count.
    return -1;
  }

  //-------------------------------------------------------------------------
  // methods
  //-------------------------------------------------------------------------

  /**
   * Return the fully resolved path for this item.
   * @see atg.repository.content.FolderItem#getItemPath()
   */
  public String getItemPath () {
    // Path methods test FolderItem, not ContentRepositoryItem, so a content item that is not a
    // FolderItem gets null paths while its content methods still work.
    if (mItem instanceof FolderItem) {
      return ((FolderItem)mItem).getItemPath();
    }
    return null;
  }

  /**
   * Get list of ancestor folder paths.
   * @see atg.repository.content.FolderItem#getAncestorFolderPaths()
   */
  public String[] getAncestorFolderPaths () {
    if (mItem instanceof FolderItem) {
      return ((FolderItem)mItem).getAncestorFolderPaths();
    }
    return null;
  }

  /**
   * Get list of ancestor folder IDs.
   * @see atg.repository.content.FolderItem#getAncestorFolderIds()
   */
  public String[] getAncestorFolderIds () {
    if (mItem instanceof FolderItem) {
      return ((FolderItem)mItem).getAncestorFolderIds();
    }
    return null;
  }

} // end of class
