/*
 * Serves the current configuration jar through ResourceServlet: every path info maps to the file
 * URL of the jar the configuration server reports as current. No URL is returned when no
 * configuration server is set, when there is no current jar, or when the URL cannot be built.
 */
package atg.service.configuration.group.servlet;

import atg.service.configuration.group.ConfigurationServer;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.pipeline.ResourceServlet;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Returns the current configuration jar. 
 */
public class ConfigurationJarServlet extends ResourceServlet
{
  @SuppressWarnings("hiding")
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/configuration/group/servlet/ConfigurationJarServlet.java#2 $$Change: 651448 $";
  
  private ConfigurationServer mConfigurationServer;
  public void setConfigurationServer(ConfigurationServer pConfigurationServer) { mConfigurationServer = pConfigurationServer; }
  public ConfigurationServer getConfigurationServer() { return mConfigurationServer; }
  
  /**
   * Returns the URL of the current configuration jar, whatever the path info.
   */
  @Override
  protected URL getResourceFromPathInfo(String pPathInfo, DynamoHttpServletRequest pRequest)
  {
    if (getConfigurationServer() == null)
      return null;
      
    File fileConfigJar = getConfigurationServer().getCurrentConfigJar();
    if (fileConfigJar == null)
      return null;
    
    try
    {
      // The returned URL uses the file: scheme and points at the jar on this server's local disk.
      // A MalformedURLException is only logged, and the method then returns null.
      return fileConfigJar.toURL();
    }
    catch (MalformedURLException exc)
    {
      logError(exc);
    }
    
    return null;
  }
}
