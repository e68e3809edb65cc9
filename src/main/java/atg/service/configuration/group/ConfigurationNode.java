package atg.service.configuration.group;

import atg.nucleus.GenericService;

import java.io.File;

/**
 * The base of the configuration group members (server and client): the
 * group Configuration and this member's own description.
 */
public abstract class ConfigurationNode extends GenericService {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/configuration/group/ConfigurationNode.java#2 $$Change: 651448 $";

  /**
   * Renames the file, removing a target that is in the way first.
   * @return false if the file could not be renamed (for example across
   *  file systems)
   */
  public static boolean renameTo(File pFrom, File pTo) {
    if (pTo.exists() && !pTo.delete())
      return false;
    return pFrom.renameTo(pTo);
  }

  Configuration mConfiguration;
  /** The configuration group settings */
  public void setConfiguration(Configuration pConfiguration) { mConfiguration = pConfiguration; }
  public Configuration getConfiguration() { return mConfiguration; }

  /** The name of the group */
  public String getGroupName() {
    return mConfiguration == null ? null : mConfiguration.getGroupName();
  }

  /** Fills in this member's description */
  protected void describeThisInstance(AtgInstance pInstance) {
    try {
      java.net.InetAddress local = java.net.InetAddress.getLocalHost();
      pInstance.setHostName(local.getHostName());
      pInstance.setHostAddress(local.getHostAddress());
    }
    catch (java.io.IOException exc) {
      pInstance.setHostName("localhost");
      pInstance.setHostAddress("127.0.0.1");
    }
    File dir = mConfiguration == null ? null : mConfiguration.getServerDirectory();
    pInstance.setServerDirectory(dir == null ? new File(".").getAbsolutePath() : dir.getAbsolutePath());
    pInstance.setConfigGroupName(getGroupName());
    if (mConfiguration != null)
      pInstance.setHttpPort(mConfiguration.getHttpPort());
  }
}
