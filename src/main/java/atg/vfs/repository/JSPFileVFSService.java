package atg.vfs.repository;

import atg.nucleus.ServiceException;

import java.text.MessageFormat;

/**
 * 
 * This service is used for including JSP
 * files in content repositories and making them available for use
 * by pages. It builds a JSPVirtualFileSystemImpl, which also knows the
 * name of the Web app and the Web application base directory.
 *
 */
public class JSPFileVFSService extends ContentRepositoryVFSService implements JSPVirtualFileSystem
{

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/repository/JSPFileVFSService.java#2 $$Change: 651448 $"; 
  

  //-------------------------------------
  // The name of the Web app.
  private String mWebAppName = null;

  //-------------------------------------
  /**
   * Set the name of the Web app.
   */
  public void setWebAppName(String pWebAppName) {
    // Read only at startup, when it is passed to the JSP file system; later changes do not reach a
    // running one.
    mWebAppName = pWebAppName;
  }
  
  /**
   * @return the name of the Web app.
   */
  public String getWebAppName() {
    return mWebAppName;
  }

  // The path within the file system to the Web application root.
  private String mWebAppBaseDir;
  
  //-------------------------------------
  /**
   * Set the path within the file system to the Web application root.
   */
  public void setWebAppBaseDir(String pWebAppBaseDir) {
    // Passed to the JSP file system at startup, which adds a leading "/" if it is missing.
    mWebAppBaseDir = pWebAppBaseDir;
  }
  
  /**
   * @return the path within the file system to the Web application root.
   */
  public String getWebAppBaseDir() {
    return mWebAppBaseDir;
  }
  
  //-------------------------------------
  /**
   * Service startup
   *
   * @exception ServiceException if an error occurred while starting
   *            the service.
   */

  public void doStartService()
    throws ServiceException
  {
    // This override replaces the parent's startup instead of calling it, so it repeats the
    // repository check before building the JSP file system.
    if ( getContentRepository() == null ) {
      throw new ServiceException(MessageFormat.format
                                  (RVFSConstants.NO_CONTENT_REPOSITORY_DEFINED, getName()));
    }
    
    // use the JSP version of RepositoryVirtualFileSystem instead
    mFileSystem = new JSPVirtualFileSystemImpl( getContentRepository(), 
                                                this,
                                                getDefaultName(),
                                                getRootFolderPath(),
                                                getItemDescriptorNames(),
                                                getMutableItemDescriptorName(),
                                                getMutableFolderDescriptorName(),
                                                getWebAppName(),
                                                getWebAppBaseDir()); 
    
    ((RepositoryVirtualFileSystemImpl)mFileSystem).setOptimizedDelete(getOptimizedDelete());
    ((RepositoryVirtualFileSystemImpl)mFileSystem).setChecksumPropertyName(getChecksumPropertyName());
    ((RepositoryVirtualFileSystemImpl)mFileSystem).setTransactionManager(getTransactionManager());
    ((RepositoryVirtualFileSystemImpl)mFileSystem).setAllowedPathsRegularExpression(getAllowedPathsRegularExpression());
  }
   
}
