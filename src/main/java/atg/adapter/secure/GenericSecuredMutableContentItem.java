package atg.adapter.secure;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.content.ContentRepositoryItem;
import atg.repository.content.FolderItem;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * This wraps a content repository item with an item that controls access based
 * on the security policy that is in effect for the user.  If the underlying
 * repository item is not a ContentRepositoryItem class, then content-specific
 * methods return default values.  Otherwise, the request is passed directly
 * to the underlying item without security checks.
 */
public class GenericSecuredMutableContentItem extends GenericSecuredMutableRepositoryItem 
  implements ContentRepositoryItem 
{
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/secure/GenericSecuredMutableContentItem.java#2 $$Change: 651448 $";

  //-------------------------------------------------------------------------
  // constructors
  //-------------------------------------------------------------------------

  /**
   * Wrap a secured mutable repository item around a given item in an insecure repository
   */
  public GenericSecuredMutableContentItem (GenericSecuredMutableContentRepository pRepository,
                                           MutableRepositoryItem pItem)
    throws RepositoryException
  {
    // This constructor takes a mutable item directly. The other one serves callers holding only a
    // ContentRepositoryItem.
    super (pRepository, pItem);
  }

  /**
   * Wrap a secured mutable repository item around a given item in an insecure repository
   */
  public GenericSecuredMutableContentItem (GenericSecuredMutableRepository pRepository,
                                           ContentRepositoryItem pItem)
    throws RepositoryException
  {
    // The cast requires pItem to also be a MutableRepositoryItem. Otherwise a ClassCastException
    // is thrown before the superclass sees the item.
    super (pRepository, (MutableRepositoryItem)pItem);
  }

  //-------------------------------------------------------------------------
  // property: ContentKeys
  //-------------------------------------------------------------------------

  /** 
   * Get the content keys of the wrapped item.
   * @return a String array of all of the keys in this content item; or null if
   * not supported.
   * @see atg.repository.content.ContentRepositoryItem#getContentKeys()
   */
  public String[] getContentKeys () {
    // Returns null, not an empty array, when the wrapped item is not a content item.
    if (mItem instanceof ContentRepositoryItem) {
      return ((ContentRepositoryItem)mItem).getContentKeys();
    }
    return null;
  }

  /** 
   * Get the data stream of the wrapped item.  This code does not check for access
   * via the secured repository.  It is up to the caller to verify access
   * before using the data.
   * @return the data stream, or an empty stream if the wrapped item is not a
   *   content item.
   * @see atg.repository.content.ContentRepositoryItem#getContentByKey(String)
   */
  public InputStream getContentByKey (String pKey)  
    throws RepositoryException
  {
    // The stream is returned as the underlying item gives it, and closing it is left to the
    // caller.
    if (mItem instanceof ContentRepositoryItem) {
      return ((ContentRepositoryItem)mItem).getContentByKey (pKey);
    }
    // A new empty stream is built on each call, so callers never share read position or closed
    // state.
    return new ByteArrayInputStream (new byte [0]);
  }
  /**
   * Get the date in seconds since the epoch at which the content
   * member was last modified.  If the content member does not have
   * a last modified date, return -1.
   * @return the modification time in seconds since the epoch, or -1
   *   if not supported.
   * @see java.util.Date
   * @throws RepositoryException if the key is valid but not found
   * @see atg.repository.content.ContentRepositoryItem#getContentLastModified(String)
   */
  public long getContentLastModified (String pKey) throws RepositoryException {
    // The value is in seconds since the epoch. Multiply by 1000 for java.util.Date; for example, 5
    // becomes 5000 ms.
    if (mItem instanceof ContentRepositoryItem) {
      return ((ContentRepositoryItem)mItem).getContentLastModified (pKey);
    }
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
    // -1 stands for "not supported" and is never a byte count, so callers must check for it before
    // using the result as a length.
    return -1;
  }

  //-------------------------------------------------------------------------
  // methods
  //-------------------------------------------------------------------------

  /**
   * Return the fully resolved path for this item.
   * @return the absolute path of this item.  If this
   *   item is not a folder item object then it returns null.
   * @see atg.repository.content.FolderItem#getItemPath()
   */
  public String getItemPath () {
    // The path lookups depend on FolderItem, which is checked independently of the
    // ContentRepositoryItem test above.
    if (mItem instanceof FolderItem) {
      return ((FolderItem)mItem).getItemPath();
    }
    return null;
  }

  /**
   * Get list of ancestor folder paths.
   * @return an array of ancestor paths, or null if not supported.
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
   * @return an array of Strings of ancestor IDs.  If this
   *   item is not a folder item object then it returns null.
   * @see atg.repository.content.FolderItem#getAncestorFolderIds()
   */
  public String[] getAncestorFolderIds () {
    if (mItem instanceof FolderItem) {
      return ((FolderItem)mItem).getAncestorFolderIds();
    }
    return null;
  }

} // end of class
