package atg.service.dynamo;

import atg.nucleus.GenericService;

import java.io.File;
import java.util.ResourceBundle;

//--------------------------------------------------------------------------------
/**
 * The server settings of the Configuration component: the admin port, the
 * document root, the page compile command, and which servers (admin, HTTP,
 * HTTPS, DRP, RMI, IIOP, load manager, session backup) are enabled.
 **/
public class DynamoProperties
  extends GenericService
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/dynamo/DynamoProperties.java#2 $$Change: 651448 $";

  /** The bundle of the service messages */
  protected static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle("atg.service.ServiceResources", LangLicense.getLicensedDefault());

  //-------------------------------------
  // properties
  //-------------------------------------

  int mAdminPort = 8830;
  public void setAdminPort(int pAdminPort) { mAdminPort = pAdminPort; }
  public int getAdminPort() { return mAdminPort; }

  File mDocumentRoot;
  /** The directory pages are served from */
  public void setDocumentRoot(File pDocumentRoot) { mDocumentRoot = pDocumentRoot; }
  public File getDocumentRoot() { return mDocumentRoot; }

  String mCompileCommand;
  /** The command that compiles Java-source configurations and pages */
  public void setCompileCommand(String pCompileCommand) { mCompileCommand = pCompileCommand; }
  public String getCompileCommand() { return mCompileCommand; }

  boolean mAdminEnabled;
  public void setAdminEnabled(boolean pEnabled) { mAdminEnabled = pEnabled; }
  public boolean isAdminEnabled() { return mAdminEnabled; }

  boolean mHttpEnabled;
  public void setHttpEnabled(boolean pEnabled) { mHttpEnabled = pEnabled; }
  public boolean getHttpEnabled() { return mHttpEnabled; }

  boolean mHttpsEnabled;
  public void setHttpsEnabled(boolean pEnabled) { mHttpsEnabled = pEnabled; }
  public boolean isHttpsEnabled() { return mHttpsEnabled; }

  boolean mDrpEnabled;
  public void setDrpEnabled(boolean pEnabled) { mDrpEnabled = pEnabled; }
  public boolean getDrpEnabled() { return mDrpEnabled; }

  boolean mRmiEnabled;
  public void setRmiEnabled(boolean pEnabled) { mRmiEnabled = pEnabled; }
  public boolean getRmiEnabled() { return mRmiEnabled; }

  boolean mIiopEnabled;
  public void setIiopEnabled(boolean pEnabled) { mIiopEnabled = pEnabled; }
  public boolean getIiopEnabled() { return mIiopEnabled; }

  boolean mLoadManagerEnabled;
  public void setLoadManagerEnabled(boolean pEnabled) { mLoadManagerEnabled = pEnabled; }
  public boolean getLoadManagerEnabled() { return mLoadManagerEnabled; }

  boolean mSessionBackupServerEnabled;
  public void setSessionBackupServerEnabled(boolean pEnabled) { mSessionBackupServerEnabled = pEnabled; }
  public boolean getSessionBackupServerEnabled() { return mSessionBackupServerEnabled; }

  int mCmPacketServerPort = 8810;
  /** The port of the load manager's packet server */
  public void setCmPacketServerPort(int pPort) { mCmPacketServerPort = pPort; }
  public int getCmPacketServerPort() { return mCmPacketServerPort; }

  String[] mDynamoServers;
  /** The servers the load manager balances, each host:drpPort */
  public void setDynamoServers(String[] pDynamoServers) { mDynamoServers = pDynamoServers; }
  public String[] getDynamoServers() { return mDynamoServers; }

  boolean mDynamoAppServer;
  /**
   * True when the server runs its own HTTP server, false when it runs in
   * another servlet container (where the admin server cannot run).
   **/
  public void setDynamoAppServer(boolean pDynamoAppServer) { mDynamoAppServer = pDynamoAppServer; }
  public boolean isDynamoAppServer() { return mDynamoAppServer; }

  //-------------------------------------
  /**
   * Checks the dynamoServers the load manager balances: each must be
   * host:port with a numeric port. Bad entries are logged.
   **/
  public void validateDynamoServers()
  {
    String[] servers = getDynamoServers();
    if (servers == null || servers.length == 0) {
      if (isLoggingWarning())
        logWarning("loadManagerEnabled is set but no dynamoServers are configured");
      return;
    }
    for (int i = 0; i < servers.length; i++) {
      int colon = servers[i].lastIndexOf(':');
      boolean ok = colon > 0;
      if (ok) {
        try {
          Integer.parseInt(servers[i].substring(colon + 1).trim());
        }
        catch (NumberFormatException exc) {
          ok = false;
        }
      }
      if (!ok && isLoggingError())
        logError("Bad dynamoServers entry '" + servers[i] + "': expected host:port");
    }
  }
}
