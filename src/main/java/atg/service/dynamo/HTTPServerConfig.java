package atg.service.dynamo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ResourceBundle;
import java.util.Vector;

//--------------------------------------------------------------------------------
/**
 * The base of the admin pages that set up a web server to pass requests to
 * this server: the error message of the last step, installing connector
 * files, and the server settings those steps change.
 **/
public class HTTPServerConfig
  extends ServerConfig
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/dynamo/HTTPServerConfig.java#2 $$Change: 651448 $";

  /** The texts of the pages, in the user's locale */
  protected ResourceBundle mUserResourceBundle;

  String mErrorMessage;
  /** The error of the last step, or null */
  public String getErrorMessage() { return mErrorMessage; }
  public void setErrorMessage(String pErrorMessage) { mErrorMessage = pErrorMessage; }
  public void clearErrorMessage() { mErrorMessage = null; }

  int mTextHtmlHandling;
  /**
   * Who serves text/html: 0 the web server, 1 this server, 2 this server
   * with the web server logging it.
   **/
  public void setTextHtmlHandling(int pHandling) { mTextHtmlHandling = pHandling; }
  public int getTextHtmlHandling() { return mTextHtmlHandling; }

  String[] mLoadManagers;
  /** The load managers the connector asks, each host:port */
  public void setLoadManagers(String[] pLoadManagers) { mLoadManagers = pLoadManagers; }
  public String[] getLoadManagers() { return mLoadManagers; }

  /** The load managers as LoadManager objects */
  public Vector getDynamoLoadManagers() {
    Vector v = new Vector();
    for (int i = 0; mLoadManagers != null && i < mLoadManagers.length; i++) {
      int colon = mLoadManagers[i].lastIndexOf(':');
      if (colon > 0)
        v.addElement(new LoadManager(mLoadManagers[i].substring(0, colon),
                                     Integer.parseInt(mLoadManagers[i].substring(colon + 1).trim())));
    }
    return v;
  }

  boolean mRefAppsEnabled;
  /** If true, the paths of the reference applications are passed on too */
  public void setRefAppsEnabled(boolean pRefAppsEnabled) { mRefAppsEnabled = pRefAppsEnabled; }
  public boolean isRefAppsEnabled() { return mRefAppsEnabled; }

  /** True on Windows */
  public boolean isWindows() {
    String os = System.getProperty("os.name");
    return os != null && os.startsWith("Windows");
  }

  /**
   * Copies the file pSourcePath into pTargetDir under the name pFileName
   * (pInstall true), or deletes it from there (false).
   * @param pServerName the web server, for the messages
   * @return false, with the error message set, on failure
   **/
  public boolean installFile(String pFileName, String pSourcePath, String pTargetDir,
                             String pServerName, boolean pInstall)
  {
    File target = new File(pTargetDir, pFileName);
    try {
      if (pInstall)
        Files.copy(new File(pSourcePath).toPath(), target.toPath(),
                   StandardCopyOption.REPLACE_EXISTING);
      else if (target.exists() && !target.delete())
        throw new IOException("cannot delete " + target);
      return true;
    }
    catch (IOException exc) {
      setErrorMessage("Cannot " + (pInstall ? "install " : "remove ") + pFileName + " for " +
                      pServerName + " in " + pTargetDir + ": " + exc.getMessage());
      return false;
    }
  }

  /** Makes the web server's document root this server's document root */
  public void changeDocRoot() {
    DynamoProperties c = getServerConfiguration();
    String docRoot = getDocRoot();
    if (c != null && docRoot != null)
      c.setDocumentRoot(new File(docRoot));
  }

  /** Turns on this server's load manager, which the connector asks */
  public void turnOnLoadManagers() {
    DynamoProperties c = getServerConfiguration();
    if (c != null)
      c.setLoadManagerEnabled(true);
  }
}
