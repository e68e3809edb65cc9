package atg.vfs.repository;

/**
 * This interface adds methods for the name of the Web app and the path to
 * the Web application root of a JSP Virtual File System.
 *
 */

public interface JSPVirtualFileSystem extends RepositoryVirtualFileSystem {

  /**
   * Implementations keep the Web app name and base directory next to the repository file system.
   * JSPVirtualFileSystemImpl stores the base directory with a leading "/".
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/repository/JSPVirtualFileSystem.java#2 $$Change: 651448 $"; 

  /**
   * Get the name of the Web app.
   *
   * @return the name of the Web app.
   */
  public String getWebAppName();
  
  /**
   * Set the name of the Web app.
   *
   * @param pWebAppName the name of the Web app.
   */
  public void setWebAppName(String pWebAppName);
  
  /**
   * Set the path within the file system to the Web application root.
   */
  public void setWebAppBaseDir(String pWebAppBaseDir);
  
  /**
   * @return the path within the file system to the Web application root.
   */
  public String getWebAppBaseDir();
}
