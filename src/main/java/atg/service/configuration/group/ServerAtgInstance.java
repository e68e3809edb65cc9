/*
 * Describes a server member: a master flag, an access type that starts as HTTP_HTTPS, and a list
 * of other servers it knows. The Properties constructor reads back what saveToProperties writes.
 * Saving writes serverCount, then each known server under prefix.serverN. Loading reads that count
 * and builds each listed server with the same constructor. Reads and changes of the server list
 * are synchronized on the instance.
 */
package atg.service.configuration.group;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A server member of a configuration group: whether it is the master, how
 * it is reached, and the other servers it knows.
 */
public class ServerAtgInstance extends AtgInstance {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/configuration/group/ServerAtgInstance.java#2 $$Change: 651448 $";

  static final String MASTER = "master";
  static final String SERVER_COUNT = "serverCount";

  boolean mMaster;
  AccessTypeEnum mAccessType = AccessTypeEnum.HTTP_HTTPS;
  List mServers = new ArrayList();

  public ServerAtgInstance() {
  }

  public ServerAtgInstance(String pPrefix, Properties pProperties) {
    super(pPrefix, pProperties);
    // Any value other than exactly "true", including a missing key, leaves the server not master.
    mMaster = "true".equals(get(pProperties, pPrefix, MASTER));
    String count = get(pProperties, pPrefix, SERVER_COUNT);
    // A missing serverCount leaves the list empty, while a count that is not a number makes
    // parseInt throw NumberFormatException.
    for (int i = 0; count != null && i < Integer.parseInt(count); i++) {
      String prefix = pPrefix + ".server" + i;
      // Indices with no stored instance are skipped, so a count of 3 with only server0 and server2
      // present gives a two-entry list.
      if (instanceExists(prefix, pProperties))
        mServers.add(new ServerAtgInstance(prefix, pProperties));
    }
  }

  public boolean isMaster() { return mMaster; }
  public void setMaster(boolean pMaster) { mMaster = pMaster; }

  public AccessTypeEnum getAccessType() { return mAccessType; }
  public void setAccessType(AccessTypeEnum pAccessType) { mAccessType = pAccessType; }

  /** The other servers of the group this server knows */
  public synchronized ServerAtgInstance[] getServers() {
    return (ServerAtgInstance[]) mServers.toArray(new ServerAtgInstance[mServers.size()]);
  }

  /** Adds a server, in place of any entry for the same server */
  public synchronized void addServer(ServerAtgInstance pServer) {
    // This server is never added to its own list.
    if (isSameInstance(pServer))
      return;
    // A matching entry is replaced at its index, which keeps the list order and avoids duplicates;
    // otherwise the server is appended at the end.
    for (int i = 0; i < mServers.size(); i++)
      if (((ServerAtgInstance) mServers.get(i)).isSameInstance(pServer)) {
        mServers.set(i, pServer);
        return;
      }
    mServers.add(pServer);
  }

  public synchronized void saveToProperties(String pPrefix, Properties pProperties, boolean pIncludeContact) {
    super.saveToProperties(pPrefix, pProperties, pIncludeContact);
    put(pProperties, pPrefix, MASTER, Boolean.valueOf(mMaster));
    // the servers it knows, but not the servers they know
    put(pProperties, pPrefix, SERVER_COUNT, Integer.valueOf(mServers.size()));
    for (int i = 0; i < mServers.size(); i++) {
      ServerAtgInstance s = (ServerAtgInstance) mServers.get(i);
      // For example, with prefix "this" the second known server goes under "this.server1", the key
      // form the constructor looks for.
      String prefix = pPrefix + ".server" + i;
      put(pProperties, prefix, HOST_NAME, s.mHostName);
      put(pProperties, prefix, HOST_ADDRESS, s.mHostAddress);
      put(pProperties, prefix, SERVER_DIRECTORY, s.mServerDirectory);
      put(pProperties, prefix, CONFIG_GROUP_NAME, s.mConfigGroupName);
      put(pProperties, prefix, HTTP_PORT, Integer.valueOf(s.mHttpPort));
      put(pProperties, prefix, MASTER, Boolean.valueOf(s.mMaster));
    }
  }

  public String getInstanceAsCallerPrefix() { return "thisServer"; }
}
