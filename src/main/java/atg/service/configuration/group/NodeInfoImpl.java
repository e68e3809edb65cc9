/*
 * Holds a server node's host name, host address and server directory, fixed at construction by one
 * of four constructors. equals and hashCode both use all three values, so instances can serve as
 * map keys or set members identifying a node. getShortName builds a compact label from the host
 * name before its first period and the last path name of the server directory, as worked out by
 * getLastNameFromPath. toString delegates its body to toStringProperties so subclasses can extend
 * the output.
 */
package atg.service.configuration.group;

import atg.service.configuration.LocalHostConfiguration;
import atg.service.jmdns.ServiceInfoable;

import java.io.Serializable;

/**
 * A simple NodeInfo implementation holding the host name, host address
 * and server directory of a server.
 **/
public class NodeInfoImpl implements NodeInfo, Serializable {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/configuration/group/NodeInfoImpl.java#2 $$Change: 651448 $";


  /**
   * Set only by the constructors; the class offers no setters.
   */
  private String mHostName;
  private String mHostAddress;
  private String mServerDirectory;

  /**
   * @see NodeInfo#getHostName()
   */
  @Override
  public String getHostName() {
    return mHostName;
  }


  /**
   * @see NodeInfo#getHostAddress()
   */
  @Override
  public String getHostAddress() {
    return mHostAddress;
  }


  /**
   * @see NodeInfo#getServerDirectory()
   */
  @Override
  public String getServerDirectory() {
    return mServerDirectory;
  }


  //-----------
  //-------------------------------------------
  public String toString () {
    // Produces e.g. "atg.service.configuration.group.NodeInfoImpl[hostName=node1,
    // serverDirectory=/opt/s1]"; only the two values appended by toStringProperties appear.
    StringBuilder strbuf = new StringBuilder ();
    strbuf.append (getClass().getName());
    strbuf.append ("[");
    toStringProperties (strbuf);
    strbuf.append ("]");
    return strbuf.toString ();
  }

  //-------------------------------------------
  /**
   * implement this to tailor toString
   */
  protected void toStringProperties (StringBuilder pBuffer) {
    pBuffer.append ("hostName=").append (getHostName ());
    pBuffer.append (", serverDirectory=").append (getServerDirectory ());
  }


  /**
   * Extracts the last name from a path, ignoring one trailing slash.
   * Paths ending in "/home" yield "home"; a path that is just a
   * single slash is returned unchanged.
   */
  public static String getLastNameFromPath(String pPath) {
    if (pPath == null) {
      return null;
    }

    String strDirectorySuffix = pPath;
    // Backslashes become forward slashes first so Windows paths split the same way; e.g.
    // "C:\servers\s1\" becomes "C:/servers/s1/", loses its trailing slash and yields "s1".
    strDirectorySuffix = strDirectorySuffix.replace('\\', '/');
    if (strDirectorySuffix.equals("/")) {
      // Returns the argument as given, so a lone backslash comes back unconverted.
      return pPath;
    }

    // strip a trailing slash
    if (strDirectorySuffix.endsWith("/"))
      strDirectorySuffix = strDirectorySuffix.substring(0, strDirectorySuffix.length()-1);

    // special case for paths ending in /home
    if (strDirectorySuffix.endsWith("/home")) {
      strDirectorySuffix = "home";
    }
    else {
      int idxLastSlash = strDirectorySuffix.lastIndexOf("/");
      // With no slash at all, the whole normalized path is returned.
      if (idxLastSlash != -1)
        strDirectorySuffix = strDirectorySuffix.substring(idxLastSlash+1);
    }

    return strDirectorySuffix;
  }


  public String getShortName() {
    String strServerDirectorySuffix = getLastNameFromPath(getServerDirectory());
    String strHostName = getHostName();
    // For host "node1.local" and directory "/opt/servers/alpha" the label is "node1+alpha"; a null
    // host name or suffix shows as "null" through string concatenation.
    int idxPeriod = (strHostName == null) ? -1 : strHostName.indexOf(".");
    if (idxPeriod != -1)
      strHostName = strHostName.substring(0, idxPeriod);

    return strHostName+"+"+strServerDirectorySuffix;
  }


  public int hashCode() {
    int code = 0;
    // Null fields are skipped rather than multiplied in, so a node with only a server directory
    // hashes to that string's hash.
    if (getHostName() != null)
      code += getHostName().hashCode();

    if (getHostAddress() != null)
      code = code * 31 + getHostAddress().hashCode();

    if (getServerDirectory() != null)
      code = code * 31 + getServerDirectory().hashCode();

    return code;
  }


  /**
   * @return <code>true</code> if all fields are equal
   */
  public boolean equals(Object pObject) {
    // Accepts any NodeInfo implementation, comparing the three accessor values pairwise; two nulls
    // count as equal.
    if (pObject instanceof NodeInfo) {
      NodeInfo other = ((NodeInfo)pObject);
      if (!nullSafeEquals(getHostName(), other.getHostName())) return false;
      if (!nullSafeEquals(getHostAddress(), other.getHostAddress())) return false;
      if (!nullSafeEquals(getServerDirectory(), other.getServerDirectory())) return false;
    }
    else {
      return false;
    }

    return true;
  }


  private boolean nullSafeEquals(Object pOne, Object pTwo) {
    if (pOne == pTwo) return true;
    if (pOne == null) return false;
    return pOne.equals(pTwo);
  }


  /**
   * Copy constructor.
   */
  protected NodeInfoImpl(NodeInfo pNodeInfo) {
    mHostName = pNodeInfo.getHostName();
    mHostAddress = pNodeInfo.getHostAddress();
    mServerDirectory = pNodeInfo.getServerDirectory();
  }


  /**
   * Creates a NodeInfo representing a server on the local host.
   */
  protected NodeInfoImpl(LocalHostConfiguration pLocalHostConfig) {
    mHostName = pLocalHostConfig.getHostName();
    mHostAddress = pLocalHostConfig.getHostAddress();
    // The server directory comes from Configuration's static server directory, not from the local
    // host configuration argument.
    mServerDirectory = Configuration.getServerDirectoryStatically().getAbsolutePath();
  }


  public NodeInfoImpl(String pHostName,
                         String pHostAddress,
                         String pServerDirectory)
  {
    mHostName = pHostName;
    mHostAddress = pHostAddress;
    mServerDirectory = pServerDirectory;
  }


  public NodeInfoImpl(ServiceInfoable pServerInfo) {
    // Host name and server directory are read as named service properties, while the address comes
    // from the service info's own host address.
    mHostName = pServerInfo.getPropertyString("hostName");
    mHostAddress = pServerInfo.getHostAddress();
    mServerDirectory = pServerInfo.getPropertyString("serverDirectory");
  }


}
