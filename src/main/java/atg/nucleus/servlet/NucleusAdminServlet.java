package atg.nucleus.servlet;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import atg.nucleus.AdminableService;
import atg.nucleus.Nucleus;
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
    Object obj = (path == null || path.length() == 0 || "/".equals(path)) ? n : n.resolveName(path);
    if (obj == null) {
      pResponse.sendError(HttpServletResponse.SC_NOT_FOUND, path);
      return;
    }
    Servlet admin = (obj instanceof AdminableService) ?
      ((AdminableService) obj).getAdminServlet() : new ServiceAdminServlet(obj, n);
    admin.service(pRequest, pResponse);
  }
}
