/*
 * Renders the admin section of a pipeline servlet, naming the servlet its requests are handed to
 * next. printAdmin asks the service for its next servlet and prints that servlet's absolute name
 * if it is a component, or its string form otherwise, HTML-escaped.
 */
package atg.servlet.pipeline;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceAdminServlet;
import atg.servlet.ServletUtil;

/**
 * The admin servlet of a pipeline servlet: shows the next servlet in the
 * pipeline.
 */
public class PipelineableServletAdminServlet extends ServiceAdminServlet
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pipeline/PipelineableServletAdminServlet.java#1 $$Change: 651448 $";

  private static final long serialVersionUID = 1L;

  public PipelineableServletAdminServlet(PipelineableServlet pService, Nucleus pNucleus) {
    super(pService, pNucleus);
  }

  protected void printAdmin(HttpServletRequest pRequest,
                            HttpServletResponse pResponse,
                            ServletOutputStream pOut)
    throws ServletException, IOException
  {
    Servlet next = ((PipelineableServlet) mService).getNextServlet();
    // With no next servlet, String.valueOf(Object) yields the text "null" rather than throwing.
    String name = (next instanceof GenericService) ?
      ((GenericService) next).getAbsoluteName() : String.valueOf(next);
    pOut.println("<h2>Next servlet in the pipeline</h2>");
    // Escaping keeps markup characters in a toString result from being rendered as HTML.
    pOut.println("<p>" + ServletUtil.escapeHtmlString(name) + "</p>");
  }
}
