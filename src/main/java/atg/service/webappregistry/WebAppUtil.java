package atg.service.webappregistry;

//--------------------------------------------------------------------------------
/**
 * Looks up web applications in the running WebAppRegistry.
 **/
public class WebAppUtil
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/webappregistry/WebAppUtil.java#2 $$Change: 651448 $";

  /**
   * The context root of the named web application, or null if no registry
   * runs or it has no such application.
   **/
  public static String getWebAppContext(String pWebAppName) {
    WebAppRegistry registry = WebAppRegistry.sRegistry;
    if (registry == null)
      return null;
    WebApp app = registry.getWebAppByName(pWebAppName);
    return app == null ? null : app.getContextRoot();
  }
}
