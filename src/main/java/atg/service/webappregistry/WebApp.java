package atg.service.webappregistry;

//--------------------------------------------------------------------------------
/**
 * A web application known to the WebAppRegistry: its name and the context
 * root it is served under.
 **/
public class WebApp
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/webappregistry/WebApp.java#2 $$Change: 651448 $";

  String mName;
  /** The name pages use to refer to the web application */
  public void setName(String pName) { mName = pName; }
  public String getName() { return mName; }

  String mContextRoot;
  /** The context path the application is served under, e.g. /dyn */
  public void setContextRoot(String pContextRoot) { mContextRoot = pContextRoot; }
  public String getContextRoot() { return mContextRoot; }

  public String toString() {
    return "WebApp " + mName + " (" + mContextRoot + ")";
  }
}
