package atg.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import atg.nucleus.servlet.HttpServletService;

/**
 * The base class of the servlets that Nucleus manages (droplets, pipeline
 * servlets). A request that reaches it through the plain servlet entry points
 * is turned into the Dynamo request/response of the running request and
 * handed to {@link #service(DynamoHttpServletRequest, DynamoHttpServletResponse)},
 * which subclasses override.
 */
public class DynamoServlet extends HttpServletService
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/DynamoServlet.java#1 $$Change: 651448 $";

  //-------------------------------------
  public DynamoServlet() {
    super();
    setServletInfo("DynamoServlet");
  }

  //-------------------------------------
  /**
   * Finds the Dynamo request and response for the given pair and calls
   * the Dynamo service method.
   */
  public void service(HttpServletRequest pRequest, HttpServletResponse pResponse)
    throws ServletException, IOException
  {
    DynamoHttpServletRequest req = ServletUtil.getDynamoRequest(pRequest);
    DynamoHttpServletResponse res = ServletUtil.getDynamoResponse(pRequest, pResponse);
    if (req == null || res == null)
      throw new ServletException("No DynamoHttpServletRequest for " + getAbsoluteName() +
                                 ": the request did not pass through the request pipeline");
    service(req, res);
  }

  //-------------------------------------
  /**
   * Handles a request.  The default hands it to doGet, doPost, doPut or
   * doDelete by its method; subclasses override this or those.
   */
  public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    String method = pRequest.getMethod();
    if ("POST".equals(method))
      doPost(pRequest, pResponse);
    else if ("PUT".equals(method))
      doPut(pRequest, pResponse);
    else if ("DELETE".equals(method))
      doDelete(pRequest, pResponse);
    else
      doGet(pRequest, pResponse);
  }

  /** Handles a GET (or HEAD) request; the default refuses it */
  protected void doGet(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    pResponse.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
  }

  /** Handles a POST request; the default refuses it */
  protected void doPost(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    pResponse.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
  }

  /** Handles a PUT request; the default refuses it */
  protected void doPut(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    pResponse.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
  }

  /** Handles a DELETE request; the default refuses it */
  protected void doDelete(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    pResponse.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
  }
}
