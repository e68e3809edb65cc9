package atg.service.configuration.group;

import atg.nucleus.DynamoEnv;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Various global settings for the configuration group server and clients.
 * In particular, it stores information about what ports the server's HTTP
 * connectors are listening on.
 */
public class Configuration extends GenericService {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/configuration/group/Configuration.java#2 $$Change: 651448 $";

  // The port on which the server's HTTP connector
  // is listening for requests.
  private int mHttpPort;
  public void setHttpPort(int pHttpPort) { mHttpPort = pHttpPort; }
  public int getHttpPort() { return mHttpPort; }

  // The port on which the server's HTTPS connector
  // is listening for requests.
  private int mHttpsPort;
  public void setHttpsPort(int pHttpsPort) { mHttpsPort = pHttpsPort; }
  public int getHttpsPort() { return mHttpsPort; }

  // Whether the configuration group client is enabled.
  private boolean mClientEnabled;
  public void setClientEnabled(boolean pClientEnabled) { mClientEnabled = pClientEnabled; }
  public boolean isClientEnabled() { return mClientEnabled; }

  // Whether the configuration group server is enabled.
  // Only reported as enabled when a group name is set.
  private boolean mServerEnabled;
  public void setServerEnabled(boolean pServerEnabled) { mServerEnabled = pServerEnabled; }

  public boolean isServerEnabled() {
     // Both the flag and a group name are required, so setting the group name alone can switch the
     // reported state without touching the flag.
     return mServerEnabled && getGroupName() != null;
  }

  // Whether to automatically discover
  // the configuration group server's contact information.
  // If set to false, then the client must be manually
  // configured with the server contact information
  private boolean mAutoDiscoveryEnabled = true;
  /**
   * Defaults to true, so clients discover the server unless this is turned off.
   */
  public void setAutoDiscoveryEnabled(boolean pAutoDiscoveryEnabled) { mAutoDiscoveryEnabled = pAutoDiscoveryEnabled; }
  public boolean isAutoDiscoveryEnabled() { return mAutoDiscoveryEnabled; }

  // Name of the group
  private String mGroupName;
  public void setGroupName(String pGroupName) { mGroupName = pGroupName; }
  public String getGroupName() { return mGroupName; }

  /**
   * The type of node that this server represents.
   */
  private String mClientNodeType;
  public void setClientNodeType(String pClientNodeType) { mClientNodeType = pClientNodeType; }
  public String getClientNodeType() { return mClientNodeType; }

  /**
   * The ATG modules that were specified on the command line of this
   * DAS instance.
   */
  public String getCommandLineModules() {
    // Read from the environment on every call; nothing is cached.
    return DynamoEnv.getProperty("atg.dynamo.modules");
  }

  /**
   * Whether this server should attempt automatically
   * to become the default master server.
   */
  private boolean mDefaultMasterServer;
  public void setDefaultMasterServer(boolean pDefaultMasterServer) { mDefaultMasterServer = pDefaultMasterServer; }
  public boolean isDefaultMasterServer() { return mDefaultMasterServer; }

  public void doStartService() throws ServiceException {
    // The checks below only log. They change no flags, and isClientEnabled still returns the flag
    // as set.
    super.doStartService();

    // Log errors if some configuration settings are missing
    if (mServerEnabled && getGroupName() == null && isLoggingError()) {
      logError("Configuration group server set to enabled but no configuration group name. Configuration server functionality will not be enabled.");
    }

    if (mClientEnabled && getGroupName() == null && isLoggingError()) {
      logError("Configuration group client set to enabled but no configuration group name. Client configuration will not be enabled.");
    }

    if (mClientEnabled && getClientNodeType() == null && isLoggingError()) {
      logError("Configuration group client set to enabled but no client node type. Client configuration will not be enabled.");
    }
  }

  /**
   * Get the server directory, the parent of the server home resource
   * directory, in canonical form when possible.
   * @return a File representing the server directory, or null if the server directory can't be determined.
   */
  public File getServerDirectory() {
    // The server directory is the parent of the file resolved for ".".
    File fileServerDirectory = DynamoEnv.getDataDirServerHomeResourceFile(".");

    if (fileServerDirectory != null) {
      File fileResult = fileServerDirectory.getParentFile();

      try {
        // If canonicalization fails, the non-canonical parent is returned instead.
        fileResult = new File(fileResult.getCanonicalPath());
      }
      catch (IOException e) {}

      return fileResult;
    }

    return null;
  }

  /**
   * Get the server directory, the parent of the server home resource
   * directory.
   * @return a File representing the server directory, or null if the server directory can't be determined.
   */
  public static File getServerDirectoryStatically() {
    // Unlike getServerDirectory, this is not canonicalized, so the two methods may return
    // different forms of the same directory.
    File fileServerDirectory = DynamoEnv.getDataDirServerHomeResourceFile(".");

    if (fileServerDirectory != null)
      return fileServerDirectory.getParentFile();

    return null;
  }

  private URL[] mStartingServerUrls;

  /**
   * Sets the starting URLs to try when connecting to the configuration group server.
   */
  public void setStartingServerUrls(URL[] pStartingServerUrls) {
    // Stored as given; the array is neither copied nor checked for null.
    mStartingServerUrls = pStartingServerUrls;
  }

  public URL[] getStartingServerUrls() {
    return mStartingServerUrls;
  }

  private ServerContactInfo[] mStartingServers;

  /**
   * Whether this instance is running in liveconfig mode.
   */
  public boolean isLiveconfig() {
    return DynamoEnv.isLiveconfig();
  }
}
