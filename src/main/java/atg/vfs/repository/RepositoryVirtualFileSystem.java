package atg.vfs.repository;

import atg.nucleus.logging.ApplicationLogging;
import atg.repository.content.ContentRepository;
import atg.repository.content.ContentRepositoryItem;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualPath;

/**
 *
 * <code>RepositoryVirtualFileSystem</code> represents a <code>ContentRepository
 * </code> mapped as an ATG virtual file system.
 *
 */

public interface RepositoryVirtualFileSystem extends VirtualFileSystem {
  //-------------------------------------
  // class version string
  //-------------------------------------

  /** Class version string. */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/repository/RepositoryVirtualFileSystem.java#2 $$Change: 651448 $";


    /**
   * Sets the repository used by this file system.
   *
   */
  public void setContentRepository(ContentRepository pContentRepository);

  /**
   * Returns the repository used by this file system.
   *
   */
  public ContentRepository getContentRepository();

  /**
   * Sets the logger to be used by this file system.
   *
   */
  public void setLogger(ApplicationLogging pLogger);

  /**
   * Returns the logger used by this file system.
   *
   */
  public ApplicationLogging getLogger();

  /**
   * Sets the path under which this file system's file will be rooted.
   *
   */
  public void setRootFolderPath(String pRootFolderPath);

  /**
   * Returns the root folder path set by setRootFolderPath
   *
   */
  public String getRootFolderPath();

  /**
   * Sets an array of valid item descriptor names for items to be accessed
   * via this file system's file. An item's
   * <code>ItemDescriptor.getName()</code> value is returned.
   *
   */
  public void setItemDescriptorNames(String[] pItemDescriptorNames);

  /**
   * Returns the array of valid item descriptor names to be accessed via this
   * file system's file.
   *
   */
  public String[] getItemDescriptorNames();

  /**
   * Sets the item descriptor name that will be used to represent file items
   * when creating a new stream in this file system.
   *
   */
  public void setMutableItemDescriptorName(String pMutableItemDescriptorName);

  /**
   * Returns the item descriptor name that will be used to represent file items
   * when creating new streams in this file system.
   *
   */
  public String getMutableItemDescriptorName();

  /**
   * Sets the item descriptor name that will be used to represent folder items
   * when creating a new stream in this file system.
   *
   */
  public void setMutableFolderDescriptorName(String
                                               pMutableFolderDescriptorName);

  /**
   * Returns the item descriptor name that will be used to represent folder
   * items when creating new streams in this file system.
   *
   */
  public String getMutableFolderDescriptorName();

  /**
   * Sets the property name that will be used to represent file items checksum
   * when a call to a getter on the checksum property.
   *
   */
  public void setChecksumPropertyName(String pChecksumPropertyName);

  /**
   * Returns the property name that will be used to represent file items
   * checksum when a call to a getter on the checksum property.
   *
   */
  public String getChecksumPropertyName();

  /**
   * Returns the true if the given item is maintained by this virtual file
   * system else, returns false.
   *
   */
  public boolean contains(ContentRepositoryItem pItem);

  /**
   * Returns the default name for this file system.
   *
   */
  public String getDefaultName();

  /**
   * Returns the path of a  <code>VirtualPath</code>. This method does not
   * requires that a <code>VirtualFile</code> represented by the <code>
   * VirtualPath</code> exist.
   *
   */
  public String virtualPathToPath(VirtualPath pVirtualPath);

  /**
   * Returns the <code>VirtualPath</code> of a path. This method does not
   * requires that the resource represented by the  <code>VirtualPath</code>
   * exist.
   *
   */
  public VirtualPath pathToVirtualPath(String pPath);
}
