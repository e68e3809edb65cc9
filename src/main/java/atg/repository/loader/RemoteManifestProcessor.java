package atg.repository.loader;

import atg.security.PasswordHasher;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;

/**
 * Submits a manifest to the loader manager of a remote server.
 */
public interface RemoteManifestProcessor extends Remote
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/RemoteManifestProcessor.java#2 $$Change: 651448 $";

  /** the hasher the caller uses for the password hash it passes */
  public PasswordHasher getPasswordHasher() throws RemoteException;

  /**
   * Queues the manifest for loading, after checking the user.
   * @return the id of the job
   */
  public String processManifest(String pManifestFilePath, Properties pProps, String pUserName,
                                String pPasswordHash, Object pHashKey)
    throws RemoteException;

  /**
   * Queues the manifest for loading.
   * @return the id of the job
   */
  public String processManifest(String pManifestFilePath, Properties pProps)
    throws RemoteException;
}
