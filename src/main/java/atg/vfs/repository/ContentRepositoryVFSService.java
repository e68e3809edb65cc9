package atg.vfs.repository;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.nucleus.logging.ApplicationLogging;
import atg.repository.content.ContentRepository;
import atg.repository.content.ContentRepositoryItem;
import atg.vfs.DeployableVirtualFileSystem;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileSystemAdminServlet;
import atg.vfs.VirtualFileSystemDescriptor;
import atg.vfs.VirtualFileSystemWrapper;
import atg.vfs.VirtualPath;

import java.text.MessageFormat;

import javax.servlet.Servlet;
import javax.transaction.TransactionManager;

/**
 * Concrete implementation of the RepositoryVirtualFileSystem based on a
 * ContentRepository.
 * <P>
 * The ContentRepositoryVFSService has an initialRepository property and a
 * contentRepository property. The contentRepository is the one used to
 * build the virtual file system when the service starts.
 *
 */
public class ContentRepositoryVFSService
  extends GenericService
  implements RepositoryVirtualFileSystem,
             DeployableVirtualFileSystem,
             VirtualFileSystemWrapper
{

  //---------------------------------------------------------------------------
  // Class Variables
  //---------------------------------------------------------------------------

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/repository/ContentRepositoryVFSService.java#2 $$Change: 651448 $"; 

  //-------------------------------------
  // Properties
  //-------------------------------------

  //-------------------------------------
  /**
   * The VirtualFileSystem we will delegate most of our calls to
   */

  protected RepositoryVirtualFileSystem mFileSystem;

  //-------------------------------------
  /**
   * initialRepository property
   */

  private ContentRepository mInitialRepository = null;

  /**
   * Get the initial repository
   *
   * @return the initial repository
   */

  public ContentRepository getInitialRepository() 
  {
    return mInitialRepository;
  };

  public void setInitialRepository(ContentRepository pInitialRepository) 
  {
    mInitialRepository = pInitialRepository;
  }

  //-------------------------------------
  /**
   * contentRepository property
   */

  private ContentRepository mContentRepository;

  /**
   * Set the ContentRepository to be used at runtime.
   *
   * @param pContentRepository the repository to be used at runtime.
   */

  public void setContentRepository( ContentRepository pContentRepository )
  {
    // Must be set before the service starts; doStartService refuses to start without it.
    mContentRepository = pContentRepository;
  } 
  
  /**
   * Get the ContentRepository to be used at runtime.
   *
   * @return the ContentRepository to be used at runtime.
   */

  public ContentRepository getContentRepository()
  {
    return mContentRepository;
  } 
  
  //-------------------------------------
  /**
   * rootFolderPath property
   */

  private String mRootFolderPath;

  /**
   * Set the path of the virtual file system root folder
   *
   * @param pRootFolderPath the path of the virtual file system root folder
   */

  public void setRootFolderPath( String pRootFolderPath )
  {
    mRootFolderPath = pRootFolderPath;
  }

  /**
   * Get the path of the virtual file system root folder
   *
   * @return the path of the virtual file system root folder
   */

  public String getRootFolderPath()
  {
    return mRootFolderPath;
  }

  //-------------------------------------
  /**
   * itemDescriptorNames property
   */

  private String[] mItemDescriptorNames;

  /**
   * Set the item descriptor names to look for during a file system lookup.
   *
   * @param pItemDescriptorNames item descriptor names to look for
   */

  public void setItemDescriptorNames( String[] pItemDescriptorNames )
  {
    mItemDescriptorNames = pItemDescriptorNames;
  } 
  
  /**
   * Get the item descriptor names to look for during a file system lookup.
   *
   * @return the item descriptor names to look for
   */

  public String[] getItemDescriptorNames()
  {
    return mItemDescriptorNames;
  } 
  
  //-------------------------------------
  /**
   * mutableItemDescriptorName property
   */

  private String mMutableItemDescriptorName;

  /**
   * Set the mutable item descriptor name
   *
   * @param pMutableItemDescriptorName the mutable item descriptor name to set
   */

  public void setMutableItemDescriptorName( String pMutableItemDescriptorName )
  {
    mMutableItemDescriptorName = pMutableItemDescriptorName;
  } 
  
  /**
   * Get the mutable item descriptor name to use
   *
   * @return the mutable item descriptor name to use
   */

  public String getMutableItemDescriptorName()
  {
    return mMutableItemDescriptorName;
  } 
  
  //-------------------------------------
  /**
   * mutableFolderDescriptorName property
   */

  private String mMutableFolderDescriptorName;

  /**
   * Set the mutable folder descriptor name
   *
   * @param pMutableFolderDescriptorName the mutable folder descriptor name to set
   */

  public void setMutableFolderDescriptorName( String pMutableFolderDescriptorName )
  {
    mMutableFolderDescriptorName = pMutableFolderDescriptorName;
  } 
  
  /**
   * Get the mutable folder descriptor name to use
   *
   * @return the mutable folder descriptor name to use
   */

  public String getMutableFolderDescriptorName()
  {
    return mMutableFolderDescriptorName;
  } 
  
  //--------------------------------------
  /**
   * Name of the beans's property that can store a checksum of the file content.
   */
  private String mChecksumPropertyName = "checksum";

  /**
   * Sets the name of the beans's property that can store a checksum of the file content.
   * @param pChecksumPropertyName The name of the property
   */
  public void setChecksumPropertyName(String pChecksumPropertyName) {
    // Defaults to "checksum" and is copied to the file system at startup.
    mChecksumPropertyName = pChecksumPropertyName;
  }
  
  /**
   * Returns the name of the beans's property that can store a checksum of the file content.
   * @return The name of the property
   */
  public String getChecksumPropertyName() {
    return mChecksumPropertyName;
  }
  
  //--------------------------------------
  /**
   * Turns on optimized deletion of all files.
   */

  private boolean mOptimizedDelete = true;

  /**
   * Sets the flag that indicates whether the VFS should try to do optimized
   * deletion of all files.
   *
   * @param pOptimizedDelete flag indicating whether to do optimized deletion of files
   */

  public void setOptimizedDelete(boolean pOptimizedDelete) {
    // Defaults to true and is read only at startup.
    mOptimizedDelete = pOptimizedDelete;
  }

  /**
   * Gets the current status of the optimized delete flag.
   *
   * @return true if we are do optimized deletes, false otherwise
   */

  public boolean getOptimizedDelete() {
    return mOptimizedDelete;
  }

  //---------------------------------------------------------
  // property: mTransactionManager
  private TransactionManager mTransactionManager;

  /**
   * Sets the TransactionManager passed to the virtual file system.
   *
   * @param pTransactionManager TransactionManager to use
   */
  public void setTransactionManager(TransactionManager pTransactionManager) {
    // Copied to the file system at startup.
    mTransactionManager = pTransactionManager;
  }

  /**
   * Returns the TransactionManager passed to the virtual file system.
   *
   * @return TransactionManager to use
   */
  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }

  //--------------------------------------------

  /**
   * A regular expression which determines which paths can be used. 
   * It is passed to the virtual file system when the service starts.
   */
  private String mAllowedPathsRegularExpression;

  /**
   * Read only at startup; a new expression takes effect after a restart.
   */
  public void setAllowedPathsRegularExpression(String pAllowedPathsRegularExpression) {
    mAllowedPathsRegularExpression = pAllowedPathsRegularExpression;
  }
  
  public String getAllowedPathsRegularExpression() {
    return mAllowedPathsRegularExpression;
  }

  //-------------------------------------
  // Member Methods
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
    // The content repository is the only setting checked before the file system is built. Without
    // it startup fails and mFileSystem keeps its previous value, which is null until a first
    // successful start.
    if ( getContentRepository() == null ) {
      throw new ServiceException(MessageFormat.format
                                  (RVFSConstants.NO_CONTENT_REPOSITORY_DEFINED, getName()));
    }

    // A new file system is built on every start from the current property values, so changes to
    // this service's properties reach it only at the next start. The default name passed in is
    // this component's absolute Nucleus name.
    mFileSystem = new RepositoryVirtualFileSystemImpl( getContentRepository(), 
                                                       this,
                                                       getDefaultName(),
                                                       getRootFolderPath(),
                                                       getItemDescriptorNames(),
                                                       getMutableItemDescriptorName(),
                                                       getMutableFolderDescriptorName() );
  
    ((RepositoryVirtualFileSystemImpl)mFileSystem).setOptimizedDelete(getOptimizedDelete());
    ((RepositoryVirtualFileSystemImpl)mFileSystem).setChecksumPropertyName(getChecksumPropertyName());
    ((RepositoryVirtualFileSystemImpl)mFileSystem).setTransactionManager(getTransactionManager());
    ((RepositoryVirtualFileSystemImpl)mFileSystem).setAllowedPathsRegularExpression(getAllowedPathsRegularExpression());
  };

  /**
   * @return the configured virtual file system
   */
  public VirtualFileSystem getVirtualFileSystem() {
    // Returns null until doStartService has completed once.
    return mFileSystem;
  }
  public VirtualFileSystemDescriptor getDescriptor() {
    // This and the other delegating methods dereference mFileSystem directly, so calling any of
    // them before a successful start throws NullPointerException.
    return mFileSystem.getDescriptor();
  }
  public VirtualFile getFile(String pPath) { 
    return mFileSystem.getFile(pPath);
  }
  
  public VirtualFile getFile( VirtualPath pPath) { 
    return mFileSystem.getFile(pPath);
  };

  public boolean contains(ContentRepositoryItem pItem) {
    return mFileSystem.contains(pItem);
  }

  public String separator() {
    return mFileSystem.separator();
  }

  /**
   * Both the default name and the VFS name are the absolute Nucleus name, so they always agree.
   */
  public String getDefaultName() {
    return getAbsoluteName();
  }

  public String getVFSName() {
    return getAbsoluteName();
  }

  
  /**
   * Has no effect on this service or its file system.
   */
  public void handleUpdate() { }
  
  /**
   * Logging calls are forwarded to the delegate, so they also require the service to have started.
   */
  public void setLogger( ApplicationLogging pLogger ) { mFileSystem.setLogger( pLogger ); }
  public ApplicationLogging getLogger() { return mFileSystem.getLogger(); }
  
  public String virtualPathToPath( VirtualPath pPath ) {
    return mFileSystem.virtualPathToPath(pPath);
  }
  public VirtualPath pathToVirtualPath( String pPath ) {
    return mFileSystem.pathToVirtualPath(pPath);  
  }
  /**
   * The cast holds for every file system built by doStartService here and in JSPFileVFSService,
   * since JSPVirtualFileSystemImpl extends RepositoryVirtualFileSystemImpl.
   */
  public boolean deleteAllFiles() {
    return ((RepositoryVirtualFileSystemImpl)mFileSystem).deleteAllFiles();
  }
  public boolean deleteAllBeforeDate( long pPurgeDate ) {
    return ((RepositoryVirtualFileSystemImpl)mFileSystem).deleteAllBeforeDate(pPurgeDate);
  }
  public void deleteOldEmptyFolders( long pPurgeDate, ApplicationLogging pLogger) {
    ((RepositoryVirtualFileSystemImpl)mFileSystem).deleteOldEmptyFolders(pPurgeDate,pLogger);  
  }
  /**
   * The admin servlet is given this service, not the delegate, so its calls go through the same
   * delegation.
   */
  public Servlet createAdminServlet() {
    return new VirtualFileSystemAdminServlet(this, getNucleus());
  }

}
