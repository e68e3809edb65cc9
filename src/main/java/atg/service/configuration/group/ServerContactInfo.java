package atg.service.configuration.group;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Where a configuration server can be reached: host, port and whether it
 * is HTTPS, and the context path of its configuration group servlets.
 */
public class ServerContactInfo {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/configuration/group/ServerContactInfo.java#2 $$Change: 651448 $";

  String mHost;
  int mPort;
  boolean mSecure;
  String mContextPath = "/dyn/admin/atg/dynamo/admin/configgroup";

  public ServerContactInfo() {
  }

  public ServerContactInfo(String pHost, int pPort, boolean pSecure) {
    mHost = pHost;
    mPort = pPort;
    mSecure = pSecure;
  }

  /** The contact of a server URL such as http://host:8080/ */
  public ServerContactInfo(URL pURL) {
    this(pURL.getHost(), pURL.getPort() < 0 ? pURL.getDefaultPort() : pURL.getPort(),
         "https".equalsIgnoreCase(pURL.getProtocol()));
  }

  public String getHost() { return mHost; }
  public void setHost(String pHost) { mHost = pHost; }
  public int getPort() { return mPort; }
  public void setPort(int pPort) { mPort = pPort; }
  public boolean isSecure() { return mSecure; }
  public void setSecure(boolean pSecure) { mSecure = pSecure; }
  public String getContextPath() { return mContextPath; }
  public void setContextPath(String pContextPath) { mContextPath = pContextPath; }

  /** The URL of the named configuration group servlet of the server */
  public URL getServletURL(String pServletName) throws MalformedURLException {
    return new URL(mSecure ? "https" : "http", mHost, mPort, mContextPath + "/" + pServletName);
  }

  public String toString() {
    return (mSecure ? "https://" : "http://") + mHost + ":" + mPort;
  }
}
