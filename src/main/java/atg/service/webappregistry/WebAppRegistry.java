package atg.service.webappregistry;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.util.LinkedHashMap;
import java.util.Map;

//--------------------------------------------------------------------------------
/**
 * The web applications of the server, by name. webApps lists the WebApp
 * components; webAppContextRoots gives more as name=contextRoot. The
 * registry that started last is the one WebAppUtil consults.
 **/
public class WebAppRegistry
  extends GenericService
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/webappregistry/WebAppRegistry.java#2 $$Change: 651448 $";

  /** The registry WebAppUtil consults */
  static WebAppRegistry sRegistry;

  /** name -> WebApp */
  Map mWebAppsByName = new LinkedHashMap();

  WebApp[] mWebApps;
  public void setWebApps(WebApp[] pWebApps) { mWebApps = pWebApps; }
  public WebApp[] getWebApps() { return mWebApps; }

  Map mWebAppContextRoots;
  /** More web applications, as name -> context root */
  public void setWebAppContextRoots(Map pWebAppContextRoots) { mWebAppContextRoots = pWebAppContextRoots; }
  public Map getWebAppContextRoots() { return mWebAppContextRoots; }

  /** The web application of the name, or null */
  public synchronized WebApp getWebAppByName(String pName) {
    return (WebApp) mWebAppsByName.get(pName);
  }

  /** Adds a web application, in place of any of the same name */
  public synchronized void registerWebApp(WebApp pWebApp) {
    mWebAppsByName.put(pWebApp.getName(), pWebApp);
  }

  public void doStartService() throws ServiceException {
    if (mWebApps != null)
      for (int i = 0; i < mWebApps.length; i++)
        registerWebApp(mWebApps[i]);
    if (mWebAppContextRoots != null) {
      java.util.Iterator i = mWebAppContextRoots.entrySet().iterator();
      while (i.hasNext()) {
        Map.Entry e = (Map.Entry) i.next();
        WebApp app = new WebApp();
        app.setName((String) e.getKey());
        app.setContextRoot((String) e.getValue());
        registerWebApp(app);
      }
    }
    sRegistry = this;
  }

  public void doStopService() throws ServiceException {
    if (sRegistry == this)
      sRegistry = null;
  }
}
