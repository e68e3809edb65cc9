package atg.repository.loader;

import atg.core.util.ResourceUtils;
import atg.nucleus.GenericRMIService;
import atg.nucleus.ServiceException;
import atg.security.LoginUserAuthority;
import atg.security.PasswordHasher;
import atg.security.User;

import java.io.File;
import java.rmi.RemoteException;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * This service implements a remote manifest processor service.
 * This nucleus service provides an API for processing manifests
 * through a RMI interface.
 */

public class RemoteManifestProcessorService
  extends GenericRMIService
  implements RemoteManifestProcessor
{
  /** <code>CLASS_VERSION</code> is the RCS version information  */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/RemoteManifestProcessorService.java#2 $$Change: 651448 $";

  /** <code>MY_RESOURCE_NAME</code> is the associated resource bundle */
  static final String MY_RESOURCE_NAME =
    "atg.repository.loader.Resources";

  /** <code>sResourceBundle</code> is the localized resource bundle */
  static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(MY_RESOURCE_NAME, Locale.getDefault());

  //-----------------------------------
  // property: UserName
  //-----------------------------------
  protected String mUserName;

  //-----------------------------------
  // property: User
  //-----------------------------------
  protected User mUser;

  //-----------------------------------
  // property: UserAuthority
  //-----------------------------------
  protected LoginUserAuthority mUserAuthority;

  public void setUserAuthority(LoginUserAuthority pUserAuthority) {
    mUserAuthority = pUserAuthority;
  }

  //-----------------------------------
  // property: PasswordHasher
  //-----------------------------------
  protected PasswordHasher mPasswordHasher;

  public void setPasswordHasher(PasswordHasher pPasswordHasher) {
    mPasswordHasher = pPasswordHasher;
  }

  public PasswordHasher getPasswordHasher () throws RemoteException {
    if (mUserAuthority != null) {
      return mUserAuthority.getPasswordHasher();
    }

    return mPasswordHasher;
  }

  //-----------------------------------
  // property: LoaderManager
  //-----------------------------------
  LoaderManager mLoaderManager;

  /**
   * <p>
   * Sets property LoaderManager.
   * @param pLoaderManager a
   *           <code>LoaderManager</code> value
   */
  public void setLoaderManager(LoaderManager pLoaderManager) {
    mLoaderManager = pLoaderManager;
  }

  /**
   * <p>
   * Property accessor
   * @return the
   *         <code>LoaderManager</code> value for property
   *         <code>LoaderManager</code>
   */
  public LoaderManager getLoaderManager() {
    return mLoaderManager;
  }

  /**
   * <code>RemoteManifestProcessorService</code> default constructor.
   */
  public RemoteManifestProcessorService()
     throws RemoteException
  {
   
  }
  
  /**
   * <code>doStartService</code> is overriden here to verify that the
   * required LoaderManager property is set.
   *
   * @exception ServiceException if an error occurs during service start up.
   */
  public void doStartService()
    throws ServiceException
  {
    if (getLoaderManager() == null)
    {
      String[] args = { "LoaderManager" };
      String msg = ResourceUtils.getMsgResource("RemoteManifestProcessService.requiredProperty", 
      		MY_RESOURCE_NAME, sResourceBundle, args);
      throw new ServiceException(msg);
    }
    
  }

  //--------------------------------------------------------------------------------------
  /**
   * <code>processManifest</code> authenticates the user and then processes
   * the manifest.
   *
   * @param pManifestFilePath the path to the manifest file to be processed.
   * @param pProps the properties to override those specified in the manifest.
   * @param pUserName an administrator user name.
   * @param pPasswordHash the hashed password.
   * @param pHashKey the key used to create the pre encrypted password.
   * @return info regarding the newly submitted process import job.
   * @exception RemoteException on a variety of errors.
   */
  public synchronized String processManifest(String pManifestFilePath,
                                Properties pProps,
                                String pUserName,
                                String pPasswordHash,
                                Object pHashKey)
    throws RemoteException
  {
    if (authenticateUser(pUserName, pPasswordHash, pHashKey))
      return processManifest(pManifestFilePath, pProps);
    else
    {
      String msg = ResourceUtils.getMsgResource("RemoteManifestProcessorService.authorityDenied", 
          MY_RESOURCE_NAME, sResourceBundle);
      throw new RemoteException(msg);
    }
  }
 
  /**
   * This method is used internally.
   *
   * @param pManifestFilePath the path to the manifest file to process.
   * @param pProps the properties to override those declared in the manifest.
   * @return a jobId
   */
  public synchronized String processManifest(String pManifestFilePath,
                                Properties pProps)
    throws RemoteException
  {
    // declare our return value.
    JobId jobId = null;

    // log messages when at the debug level.
    if (isLoggingDebug())
    {
      String msg = ResourceUtils.getMsgResource("RemoteManifestProcessService.invoked", 
          MY_RESOURCE_NAME, sResourceBundle);
      logDebug(msg);
    }

    // If a user authority is supplied, we make sure we have an originating userName
    // or we throw an exception.
    // If we don't have an authority, we skip authenticateUser and allow  everyone.
    if ((mUserAuthority != null) && (mUserName == null))
    {
      String msg = ResourceUtils.getMsgResource("RemoteManifestProcessorService.authorityRequired", 
          MY_RESOURCE_NAME, sResourceBundle);
      throw new RemoteException(msg);
    }

    // get the loader manager instance.
    LoaderManager loaderManager = getLoaderManager();
    
    try {
      File manifestFile = new File(pManifestFilePath);

      jobId = loaderManager.processManifest(manifestFile, pProps);

    } catch (Throwable t) {
      String[] args = { t.getLocalizedMessage() };
      String msg = ResourceUtils.getMsgResource("RemoteManifestProcessorService.processException", 
          MY_RESOURCE_NAME, sResourceBundle, args);
      throw new RemoteException(msg,t);
    } finally {
      mUserName = null; // reset the username;
    }

    // return the results.
    return jobId.idString();
  }

  private boolean authenticateUser(String pUserName, String pPasswordHash, Object pHashKey)
    throws RemoteException
  {
    // reset the user instance and name
    mUser = new User();
    mUserName = null;

    // check if the user authority is set
    if (mUserAuthority == null) {
      String[] args = { "UserAuthority" };
      String msg = ResourceUtils.getMsgResource("RemoteManifestProcessorService.missingProperty", 
          MY_RESOURCE_NAME, sResourceBundle, args);
      throw new RemoteException(msg);
    }

    // if the login process fails, go no further
    if (mUserAuthority.login(mUser, pUserName, pPasswordHash, pHashKey) == false)
      return false;

    // otherwise we set this user name and we're done.
    mUserName = pUserName;

    return true;
  }
}
