package atg.service.configuration.group;

import atg.nucleus.ServiceException;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The configuration server of a group: it serves the group's current
 * configuration jar to the clients, knows the other servers (master and
 * backups) and the clients that called it, and can become or stop being
 * the master.
 */
public class ConfigurationServer extends ConfigurationNode {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/configuration/group/ConfigurationServer.java#2 $$Change: 651448 $";

  ServerAtgInstance mThisServer = new ServerAtgInstance();
  boolean mCurrentlyMasterServer;
  ServerAtgInstance mMasterServer;
  /** host:serverDirectory -> ClientAtgInstance */
  Map mClients = new LinkedHashMap();

  ServerJarManager mServerJarManager;
  /** Keeps the configuration jars */
  public void setServerJarManager(ServerJarManager pManager) { mServerJarManager = pManager; }
  public ServerJarManager getServerJarManager() { return mServerJarManager; }

  /** True if the group configuration enables the server */
  public boolean isEnabled() {
    return getConfiguration() != null && getConfiguration().isServerEnabled();
  }

  /** True if this server is configured as the default master */
  public boolean isMasterServer() {
    return getConfiguration() != null && getConfiguration().isDefaultMasterServer();
  }

  /** True while this server is the group's master */
  public synchronized boolean isCurrentlyMasterServer() { return mCurrentlyMasterServer; }

  /** The description of this server */
  public ServerAtgInstance getThisServer() { return mThisServer; }

  /** The master, if it is another server */
  public synchronized ServerAtgInstance getMasterServer() { return mMasterServer; }

  public synchronized void becomeMasterServer() throws IOException {
    if (!isEnabled())
      throw new IOException("Configuration server " + getAbsoluteName() + " is not enabled.");
    mCurrentlyMasterServer = true;
    mMasterServer = null;
    mThisServer.setMaster(true);
    if (isLoggingInfo())
      logInfo("Now master configuration server of group " + getGroupName());
  }

  /** Hands the master role to the other server */
  public synchronized void relinquishMasterServer(ServerAtgInstance pNewMaster) {
    mCurrentlyMasterServer = false;
    mThisServer.setMaster(false);
    pNewMaster.setMaster(true);
    mMasterServer = pNewMaster;
    if (isLoggingInfo())
      logInfo("Master configuration server is now " + pNewMaster);
  }

  public void addAsBackupServer(ServerAtgInstance pServer) {
    mThisServer.addServer(pServer);
  }

  public synchronized void addClient(ClientAtgInstance pClient) {
    mClients.put(pClient.getHostName() + ":" + pClient.getServerDirectory(), pClient);
  }

  /** The clients that called this server */
  public synchronized ClientAtgInstance[] getClients() {
    return (ClientAtgInstance[]) mClients.values().toArray(new ClientAtgInstance[mClients.size()]);
  }

  /** The jar of the group's current configuration, or null */
  public File getCurrentConfigJar() {
    return mServerJarManager == null ? null : mServerJarManager.getCurrentConfigJar();
  }

  /** Writes this server's state into a response */
  public void writeNodeToProperties(Properties pProperties) {
    mThisServer.saveToProperties("this", pProperties, true);
  }

  public void doStartService() throws ServiceException {
    describeThisInstance(mThisServer);
    if (isEnabled() && isMasterServer()) {
      mCurrentlyMasterServer = true;
      mThisServer.setMaster(true);
    }
  }
}
