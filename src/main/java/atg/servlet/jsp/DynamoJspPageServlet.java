package atg.servlet.jsp;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.HttpJspPage;

/**
 * The base class of the servlets the built-in JSP compiler makes from
 * pages: the servlet life cycle calls jspInit/jspDestroy, and every
 * request goes to the generated _jspService.
 */
public abstract class DynamoJspPageServlet extends HttpServlet implements HttpJspPage
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/jsp/DynamoJspPageServlet.java#1 $$Change: 651448 $";

  public void init(ServletConfig pConfig) throws ServletException {
    super.init(pConfig);
    jspInit();
  }

  public void jspInit() {
  }

  public void destroy() {
    jspDestroy();
    super.destroy();
  }

  public void jspDestroy() {
  }

  protected void service(HttpServletRequest pRequest, HttpServletResponse pResponse)
    throws ServletException, IOException
  {
    _jspService(pRequest, pResponse);
  }

  public abstract void _jspService(HttpServletRequest pRequest, HttpServletResponse pResponse)
    throws ServletException, IOException;
}
