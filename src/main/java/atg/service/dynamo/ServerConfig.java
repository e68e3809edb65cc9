package atg.service.dynamo;

import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.servlet.DynamoHttpServletRequest;

import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;

//--------------------------------------------------------------------------------
/**
 * The setup of a server as the admin configuration pages see it: its name
 * and document root (read from its Configuration component by refresh).
 **/
public class ServerConfig
  extends GenericService
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/dynamo/ServerConfig.java#2 $$Change: 651448 $";

  /** The file name separator of this platform */
  public static final String SEPARATOR = File.separator;

  /** The root of the server installation (atg.j2eeserver.root), or null */
  public static final String J2EESERVER_ROOT = System.getProperty("atg.j2eeserver.root");

  /** The component that holds the server's settings */
  static final String CONFIGURATION_PATH = "/atg/dynamo/Configuration";

  static final String USER_RESOURCES = "atg.service.dynamo.ServerConfigResources";

  /** The texts of the configuration pages, in the request's locale */
  public static ResourceBundle getUserResourceBundle(DynamoHttpServletRequest pRequest) {
    Locale locale = pRequest == null ? null : pRequest.getLocale();
    return ResourceBundle.getBundle(USER_RESOURCES, locale == null ? Locale.getDefault() : locale);
  }

  public ServerConfig() {
  }

  public ServerConfig(Nucleus pNucleus) {
    setNucleus(pNucleus);
  }

  String mServerName = "";
  /** The name of the server; "" is the default server */
  public void setServerName(String pServerName) { mServerName = pServerName; }
  public String getServerName() { return mServerName; }

  String mDocRoot;
  /** The document root found by refresh */
  public String getDocRoot() { return mDocRoot; }
  public void setDocRoot(String pDocRoot) { mDocRoot = pDocRoot; }

  /** The server's Configuration component, or null */
  public DynamoProperties getServerConfiguration() {
    Nucleus n = getNucleus();
    Object c = n == null ? null : n.resolveName(CONFIGURATION_PATH);
    return c instanceof DynamoProperties ? (DynamoProperties) c : null;
  }

  /** Reads the settings of the server again */
  public void refresh() {
    DynamoProperties c = getServerConfiguration();
    if (c != null && c.getDocumentRoot() != null)
      mDocRoot = c.getDocumentRoot().getAbsolutePath();
  }
}
