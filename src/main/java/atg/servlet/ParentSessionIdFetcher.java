package atg.servlet;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Makes a child web application's request known to the parent (root) web
 * application, by including the parent's SessionNameContextServlet, so the
 * parent's session stays alive and its session name context is shared.
 */
public class ParentSessionIdFetcher
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/ParentSessionIdFetcher.java#1 $$Change: 651448 $";

  /**
   * Includes the servlet pServletName of the parent context in this
   * request; returns the parent session id that servlet left on the
   * request.
   */
  public String fetch(HttpServletRequest pRequest, HttpServletResponse pResponse,
                    String pServletName, ServletContext pParentContext,
                    String pParentContextName)
    throws IOException, ServletException
  {
    if (pParentContext == null)
      throw new ServletException("No servlet context " + pParentContextName +
                                 " (is cross-context access enabled?)");
    RequestDispatcher rd = pParentContext.getNamedDispatcher(pServletName);
    if (rd == null)
      throw new ServletException("No servlet " + pServletName + " in context " + pParentContextName);
    rd.include(pRequest, pResponse);
    return ServletUtil.getParentSessionIdFromAttribute(pRequest, pRequest.getSession());
  }
}
