package atg.service.configuration.group.servlet;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/**
 * This servlet takes a request that comes from a selected server, and passes the call on to the 
 * local servlet. This typically is used to re-route requests to different local servlets where the
 * names in remote systems are used, but might correspond to different classes in local systems. 
 */
public class DispatchToLocalServlet extends DynamoServlet
{
  @SuppressWarnings("hiding")
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/configuration/group/servlet/DispatchToLocalServlet.java#2 $$Change: 651448 $";
  
  private String[] mInitialServlets;
  /**
   * These components are resolved when the service starts, so they are loaded into memory. 
   * @param pInitialServlets
   */
  public void setInitialServlets(String[] pInitialServlets) { mInitialServlets = pInitialServlets; }
  public String[] getInitialServlets() { return mInitialServlets; }
  
  private String mBaseContextPath;
  /**
   * The Nucleus path that request path infos are resolved under. If the baseContextPath is "/atg/dynamo",
   * then a path info of /foo/bar turns into a Nucleus resolve path call to /atg/dynamo/foo/bar.
   * A trailing slash is dropped.
   */
  public void setBaseContextPath(String pBaseContextPath) { 
    mBaseContextPath = pBaseContextPath; 
    if ((mBaseContextPath != null) && mBaseContextPath.endsWith("/"))
      mBaseContextPath = mBaseContextPath.substring(0, mBaseContextPath.length() - 1);
  }
  public String getBaseContextPath() { return mBaseContextPath; }

  /**
   * Resolves the path to a Nucleus component. See {@link #setBaseContextPath}
   */
  @Override
  public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException
  {
    String path = pRequest.getPathInfo();
    if (path == null)
      path = "";
    if (path.endsWith("/"))
      path = path.substring(0, path.length() - 1);
    if (path.equals("/")) { super.service(pRequest, pResponse); return; }
    if ( !path.startsWith("/")) path = "/" + path;
    
    // If base context path is set, the path is resolved under it
    if (getBaseContextPath() != null)
    {
      path = getBaseContextPath() + path;
    }
      
    if (isLoggingDebug())
      logDebug("Resolving path '" + path + "'");
    
    Object obj = resolveName(path);
    if (isLoggingDebug())
      logDebug("Resolved path '" + path + "' to " + obj);

    if (obj == null)
      super.service(pRequest, pResponse);
    else if (obj == this)
      super.service(pRequest, pResponse);
    else if (obj instanceof DynamoServlet)
    {
      ((DynamoServlet) obj).service(pRequest, pResponse);
    }
    else if (obj instanceof HttpServlet)
    {
      ((HttpServlet) obj).service(pRequest, pResponse);
    }
    else if (isLoggingWarning())
      logWarning("Target component " + path + " is not a servlet");
  }

  /**
   * Makes sure the servlets that are accessed for first-time, are built. 
   */
  @Override
  public void doStartService() throws atg.nucleus.ServiceException
  {
    super.doStartService();
    
    String[] initialServlets = getInitialServlets();
    if (initialServlets != null)
    {
      for (int i = 0; i < initialServlets.length; i++)
      {
        Object cmpn = resolveName(initialServlets[i]);
        if (cmpn == null)
        {
          if (isLoggingError())
            logError("Failed to resolve " + initialServlets[i]);
        }
      }      
    }
  }
}
