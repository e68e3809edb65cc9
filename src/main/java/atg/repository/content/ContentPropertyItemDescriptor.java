package atg.repository.content;

import atg.repository.RepositoryPropertyDescriptor;

/**
 * <p> This interface defines an item descriptor that models a structured
 * content asset. The content itself is available as one of the of its
 * item properties, the property type for the
 * property descriptor is "content" and must be an "image" or a "document" type.
 * </p>
 *
 *
 *
 */
public interface ContentPropertyItemDescriptor {

  /**
   * The version of this class <em>d1</em>.
   */
  public static final String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/content/ContentPropertyItemDescriptor.java#2 $$Change: 651448 $";

  /**
   * <p>
   * Returns the property descriptor for the property of this item descriptor
   * that contains a piece of content.
   * </p>
   */
  public RepositoryPropertyDescriptor getContentProperty();

  /**
   * <p>
   * Returns the property descriptor for the property that holds the
   * ID of the content asset's folder.
   * </p>
   */
  public RepositoryPropertyDescriptor getFolderIdProperty();

  /**
   * <p>
   * Returns the property descriptor for the property that holds the
   * content asset's path.
   * </p>
   */
  public RepositoryPropertyDescriptor getContentPathProperty();

  /**
   * <p>
   * Returns the name of the property that holds the content asset's
   * file name.
   * </p>
   */
  public RepositoryPropertyDescriptor getContentNameProperty();

  /**
   * <p>
   * Returns the name of the property that holds when the piece of
   * content was last modified (in milliseconds since Epoch).
   * </p>
   */
  public RepositoryPropertyDescriptor getLastModifiedProperty();

  /**
   * <p>
   * Returns the name of the property that holds the content asset's
   * length, in bytes.
   * </p>
   */
  public RepositoryPropertyDescriptor getContentLengthProperty();

  /**
   * <p>
   * Returns <code>true</code> if the ID of an item of this type is equal to its
   * (full) path.
   * </p>
   */
  public boolean isIdEqualsPath();

}  // end of interface definition
