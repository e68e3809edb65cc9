package atg.service.configuration.group;

import atg.nucleus.ServiceException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The client of a configuration group: it downloads the group's current
 * configuration jar from the server and unpacks it into the directory of
 * its node type, then tells its listeners (such as the client VFS).
 */
public class ConfigurationClient extends ConfigurationNode {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/configuration/group/ConfigurationClient.java#2 $$Change: 651448 $";

  ClientAtgInstance mThisClient = new ClientAtgInstance();
  List mListeners = new ArrayList();

  ConfigurationServerAccess mServerAccess;
  /** How the server is reached */
  public void setServerAccess(ConfigurationServerAccess pServerAccess) { mServerAccess = pServerAccess; }
  public ConfigurationServerAccess getServerAccess() { return mServerAccess; }

  ServerContactInfo mServerContactInfo;
  /** Where the server is */
  public void setServerContactInfo(ServerContactInfo pInfo) { mServerContactInfo = pInfo; }
  public ServerContactInfo getServerContactInfo() { return mServerContactInfo; }

  File mBaseDirectory;
  /** The directory the configuration is unpacked under */
  public void setBaseDirectory(File pBaseDirectory) { mBaseDirectory = pBaseDirectory; }
  public File getBaseDirectory() { return mBaseDirectory; }

  File mClientInstanceDirectory;
  /** The directory of this client's own configuration, or null */
  public void setClientInstanceDirectory(File pDir) { mClientInstanceDirectory = pDir; }
  public File getClientInstanceDirectory() { return mClientInstanceDirectory; }

  /** True if the group configuration enables the client */
  public boolean isEnabled() {
    return getConfiguration() != null && getConfiguration().isClientEnabled() &&
      getGroupName() != null && getConfiguration().getClientNodeType() != null;
  }

  /** The description of this client */
  public ClientAtgInstance getThisClient() { return mThisClient; }

  /** The directory the configuration of this client's node type is unpacked into */
  public File getNodeTypeDirectory() {
    if (mBaseDirectory == null || getConfiguration() == null ||
        getConfiguration().getClientNodeType() == null)
      return null;
    return new File(mBaseDirectory, getConfiguration().getClientNodeType());
  }

  public synchronized void addClientJarUnpackedListener(ClientJarUnpackedListener pListener) {
    mListeners.add(pListener);
  }

  public synchronized void removeClientJarUnpackedListener(ClientJarUnpackedListener pListener) {
    mListeners.remove(pListener);
  }

  /**
   * Downloads the current configuration jar and unpacks the entries of the
   * node type (entries under nodeType/) into the node type directory.
   * @return false if the server has no jar
   */
  public boolean updateConfiguration() throws IOException {
    if (!isEnabled() || mServerAccess == null)
      return false;
    File jar = mServerAccess.downloadConfigJar(mServerContactInfo, mThisClient);
    if (jar == null)
      return false;
    try {
      unpack(jar, getNodeTypeDirectory(), getConfiguration().getClientNodeType() + "/");
      Object[] listeners;
      synchronized (this) {
        listeners = mListeners.toArray();
      }
      ClientJarUnpackedEvent event = new ClientJarUnpackedEvent(this, jar);
      for (int i = 0; i < listeners.length; i++)
        ((ClientJarUnpackedListener) listeners[i]).clientJarUnpacked(event);
    }
    finally {
      jar.delete();
    }
    return true;
  }

  void unpack(File pJar, File pDir, String pPrefix) throws IOException {
    JarFile jar = new JarFile(pJar);
    try {
      Enumeration e = jar.entries();
      while (e.hasMoreElements()) {
        JarEntry entry = (JarEntry) e.nextElement();
        if (!entry.getName().startsWith(pPrefix) || entry.isDirectory())
          continue;
        File target = new File(pDir, entry.getName().substring(pPrefix.length()));
        if (!target.getCanonicalPath().startsWith(pDir.getCanonicalPath() + File.separator))
          continue;
        target.getParentFile().mkdirs();
        InputStream in = jar.getInputStream(entry);
        OutputStream out = new FileOutputStream(target);
        try {
          in.transferTo(out);
        }
        finally {
          out.close();
          in.close();
        }
      }
    }
    finally {
      jar.close();
    }
  }

  public void doStartService() throws ServiceException {
    describeThisInstance(mThisClient);
    if (getConfiguration() != null)
      mThisClient.setNodeType(getConfiguration().getClientNodeType());
  }
}
