package atg.service.configuration.group;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Properties;

/**
 * A server of a configuration group as the other members see it: its host,
 * server directory, group and last contact. Instances are passed between
 * members as properties, each name prefixed by the instance's role (for
 * example "thisServer.hostName").
 */
public abstract class AtgInstance implements NodeInfo {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/configuration/group/AtgInstance.java#2 $$Change: 651448 $";

  static final String HOST_NAME = "hostName";
  static final String HOST_ADDRESS = "hostAddress";
  static final String SERVER_DIRECTORY = "serverDirectory";
  static final String CONFIG_GROUP_NAME = "configGroupName";
  static final String HTTP_PORT = "httpPort";
  static final String LAST_CONTACT = "lastContact";

  String mHostName;
  String mHostAddress;
  String mServerDirectory;
  String mConfigGroupName;
  int mHttpPort;
  long mLastContact;

  protected AtgInstance() {
  }

  /** The instance described by the properties under the prefix */
  protected AtgInstance(String pPrefix, Properties pProperties) {
    mHostName = get(pProperties, pPrefix, HOST_NAME);
    mHostAddress = get(pProperties, pPrefix, HOST_ADDRESS);
    mServerDirectory = get(pProperties, pPrefix, SERVER_DIRECTORY);
    mConfigGroupName = get(pProperties, pPrefix, CONFIG_GROUP_NAME);
    String port = get(pProperties, pPrefix, HTTP_PORT);
    mHttpPort = port == null ? 0 : Integer.parseInt(port);
    String contact = get(pProperties, pPrefix, LAST_CONTACT);
    mLastContact = contact == null ? 0 : Long.parseLong(contact);
  }

  static String get(Properties pProperties, String pPrefix, String pName) {
    return pProperties.getProperty(pPrefix + "." + pName);
  }

  static void put(Properties pProperties, String pPrefix, String pName, Object pValue) {
    if (pValue != null)
      pProperties.setProperty(pPrefix + "." + pName, pValue.toString());
  }

  /** True if the properties describe an instance under the prefix */
  public static boolean instanceExists(String pPrefix, Properties pProperties) {
    return pProperties != null && get(pProperties, pPrefix, HOST_NAME) != null;
  }

  /** The properties as one string, for a request parameter */
  public static String propertiesToString(Properties pProperties) {
    StringWriter out = new StringWriter();
    try {
      pProperties.store(out, null);
    }
    catch (IOException exc) {
      throw new IllegalStateException(exc);
    }
    return out.toString();
  }

  /** The properties of a string made by propertiesToString */
  public static Properties stringToProperties(String pString) {
    Properties props = new Properties();
    try {
      props.load(new StringReader(pString));
    }
    catch (IOException exc) {
      throw new IllegalArgumentException(exc);
    }
    return props;
  }

  /**
   * Writes the instance into the properties under the prefix.
   * @param pIncludeContact if true, the time of last contact too
   */
  public void saveToProperties(String pPrefix, Properties pProperties, boolean pIncludeContact) {
    put(pProperties, pPrefix, HOST_NAME, mHostName);
    put(pProperties, pPrefix, HOST_ADDRESS, mHostAddress);
    put(pProperties, pPrefix, SERVER_DIRECTORY, mServerDirectory);
    put(pProperties, pPrefix, CONFIG_GROUP_NAME, mConfigGroupName);
    put(pProperties, pPrefix, HTTP_PORT, Integer.valueOf(mHttpPort));
    if (pIncludeContact)
      put(pProperties, pPrefix, LAST_CONTACT, Long.valueOf(mLastContact));
  }

  /** The prefix under which the instance describes itself as a caller */
  public abstract String getInstanceAsCallerPrefix();

  public String getHostName() { return mHostName; }
  public void setHostName(String pHostName) { mHostName = pHostName; }
  public String getHostAddress() { return mHostAddress; }
  public void setHostAddress(String pHostAddress) { mHostAddress = pHostAddress; }
  public String getServerDirectory() { return mServerDirectory; }
  public void setServerDirectory(String pServerDirectory) { mServerDirectory = pServerDirectory; }
  public String getConfigGroupName() { return mConfigGroupName; }
  public void setConfigGroupName(String pConfigGroupName) { mConfigGroupName = pConfigGroupName; }
  public int getHttpPort() { return mHttpPort; }
  public void setHttpPort(int pHttpPort) { mHttpPort = pHttpPort; }
  public long getLastContact() { return mLastContact; }
  public void setLastContact(long pLastContact) { mLastContact = pLastContact; }

  /** True if the other instance is the same server (host and server directory) */
  public boolean isSameInstance(AtgInstance pOther) {
    return pOther != null && String.valueOf(mHostName).equals(pOther.mHostName) &&
      String.valueOf(mServerDirectory).equals(pOther.mServerDirectory);
  }

  public String toString() {
    return getClass().getName() + "[" + mHostName + ":" + mHttpPort + " " + mServerDirectory +
      " group=" + mConfigGroupName + "]";
  }
}
