package atg.nucleus.servlet;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import atg.nucleus.AdminableService;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;
import atg.nucleus.ServiceAdminServlet;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

/**
 * The component browser at the end of the admin pipeline: the request's
 * path info names a component, whose admin servlet (properties, editing
 * a value, invoking a method) answers the request.
 */
public class NucleusAdminServlet extends DynamoServlet
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/servlet/NucleusAdminServlet.java#1 $$Change: 651448 $";

  public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    Nucleus n = getNucleus() != null ? getNucleus() : Nucleus.getGlobalNucleus();
    String path = pRequest.getPathInfo();
    while (path != null && path.length() > 1 && path.endsWith("/"))
      path = path.substring(0, path.length() - 1);
    // the request resolves session- and request-scoped components too
    Object obj = (path == null || path.length() == 0 || "/".equals(path)) ? n : pRequest.resolveName(path);
    if (obj == n && "shutdown".equals(pRequest.getParameter("op"))) {
      shutdown(n, pResponse);
      return;
    }
    if (obj == null) {
      pResponse.sendError(HttpServletResponse.SC_NOT_FOUND, path);
      return;
    }
    Servlet admin = (obj instanceof AdminableService) ?
      ((AdminableService) obj).getAdminServlet() : new ServiceAdminServlet(obj, n);
    admin.service(pRequest, pResponse);
  }

  /**
   * Answers the request (stopDynamo's <code>/nucleus/?op=shutdown</code>),
   * then stops the Nucleus in a thread of its own, after the request is done.
   */
  protected void shutdown(final Nucleus pNucleus, DynamoHttpServletResponse pResponse)
    throws IOException
  {
    if (isLoggingInfo())
      logInfo("Shutdown requested through the admin pages");
    pResponse.setContentType("text/html");
    pResponse.getOutputStream().println("<html><body><h1>Nucleus is shutting down</h1></body></html>");
    pResponse.flushBuffer();
    new Thread("NucleusAdminShutdown") {
      public void run() {
        try {
          pNucleus.stopService();
        }
        catch (ServiceException exc) {
          if (isLoggingError())
            logError("Shutdown failed", exc);
        }
      }
    }.start();
  }
}
