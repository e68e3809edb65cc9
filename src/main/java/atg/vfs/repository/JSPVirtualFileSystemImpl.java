package atg.vfs.repository;

import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;
import atg.nucleus.ServiceListener;
import atg.nucleus.logging.ApplicationLogging;
import atg.repository.content.ContentRepository;
import atg.vfs.VirtualFile;

import java.text.MessageFormat;

/**
 * This implementation of the JSPVirtualFileSystem class checks at
 * 'startService' time that the Web app name and the Web application base
 * directory are configured, and that the base directory exists in the
 * file system, logging a warning otherwise.
 *
 */
public class JSPVirtualFileSystemImpl extends RepositoryVirtualFileSystemImpl
                                      implements JSPVirtualFileSystem, ServiceListener {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/repository/JSPVirtualFileSystemImpl.java#2 $$Change: 651448 $"; 

  //-------------------------------------
  // The name of the Web app.
  private String mWebAppName = null;

  //-------------------------------------
  /**
   * Set the name of the Web app.
   */
  public void setWebAppName(String pWebAppName) {
    mWebAppName = pWebAppName;
  }
  
  /**
   * @return the name of the Web app.
   */
  public String getWebAppName() {
    return mWebAppName;
  }

  // The path within the file system to the Web application root.
  String mWebAppBaseDir; 
  
  //-------------------------------------
  /**
   * Set the path within the file system to the Web application root.
   */
  public void setWebAppBaseDir(String pWebAppBaseDir) {
    // A relative base directory is made absolute within the file system, e.g. "webapp/root"
    // becomes "/webapp/root". A value already starting with "/" is kept as given, and null stays
    // null so startService can warn about it.
    if ((pWebAppBaseDir != null) && (pWebAppBaseDir.startsWith("/") == false)) {
      pWebAppBaseDir = "/" + pWebAppBaseDir;
    }
    mWebAppBaseDir = pWebAppBaseDir;
  }
  
  /**
   * @return the path within the file system to the Web application root.
   */
  public String getWebAppBaseDir() {
    return mWebAppBaseDir;
  }
  
  // --------------------------------------
  // The VirtualFile for the Web application base directory, looked up
  // when the service starts.
  // --------------------------------------
  VirtualFile mWebAppBaseDirVirtualFile;
  
  // --------------------------------------
  /**
   * @return the VirtualFile for the Web application base directory.
   */
  public VirtualFile getWebAppBaseDirVirtualFile() {
    return mWebAppBaseDirVirtualFile;
  }
  
  //-------------------------------------
  // Constructor
  //-------------------------------------

  public JSPVirtualFileSystemImpl( ContentRepository pContentRepository,
                                   ApplicationLogging pLogger,
                                   String pDefaultName,
                                   String pRootFolderPath,  
                                   String[] pItemDescriptorNames, 
                                   String pMutableItemDescriptorName, 
                                   String pMutableFolderDescriptorName,
                                   String pWebAppName,
                                   String pWebAppBaseDir) {
    super( pContentRepository,
           pLogger,
           pDefaultName,
           pRootFolderPath,
           pItemDescriptorNames,
           pMutableItemDescriptorName,
           pMutableFolderDescriptorName );
    
    // The setters are used instead of field assignment so the base directory goes through the same
    // normalization.
    setWebAppName(pWebAppName);
    setWebAppBaseDir(pWebAppBaseDir);
  }

  //-------------------------------------
  // Overridden Member Methods
  //-------------------------------------
  
  /**
   * Checks the Web app configuration and logs a warning if the Web app
   * name or base directory is not set, or if the base directory does not
   * exist.
   *
   * @exception ServiceException if an error occurred while starting
   *            the service.
   */
  @Override
  public void startService(ServiceEvent pEvent)
    throws ServiceException {
    
    // None of these checks throws: a missing name, a missing base directory or an absent directory
    // only logs a warning, and startup continues.
    if ((getWebAppName() == null) && (getLogger().isLoggingWarning())) {
      // WARN that the Web app name was not specified in the configuration.
      getLogger().logWarning(RVFSConstants.JSP_VFS_WEB_APP_NAME_NOT_SET);
    }
    
    if ((getWebAppBaseDir() == null)) 
    {
      if (getLogger().isLoggingWarning()) {
        getLogger().logWarning(RVFSConstants.JSP_VFS_WEB_APP_BASE_DIR_NOT_SET);
      }
    } 
    else {
     
      // The base directory file is looked up once at start and cached even when it does not exist;
      // it stays null when no base directory is set.
      mWebAppBaseDirVirtualFile = getFile(getWebAppBaseDir());
      if (mWebAppBaseDirVirtualFile.exists() == false) {
        
        if (getLogger().isLoggingWarning()) {
          getLogger().logWarning(MessageFormat.format(RVFSConstants.JSP_VFS_WEB_APP_BASE_DOES_NOT_EXIST,
                                                      getWebAppBaseDir()));
        }
      }    
    }    
  }
  
  /**
   * Does nothing; the cached base directory file is kept.
   */
  @Override
  public void stopService() throws ServiceException {
    
  }
}
