package atg.servlet.pipeline;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import atg.nucleus.ServiceException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

/**
 * A pipeline servlet: it handles the request in
 * {@link #service(DynamoHttpServletRequest, DynamoHttpServletResponse)}
 * (by default it does nothing) and hands it on to its next servlet with
 * passRequest.
 */
public class PipelineableServletImpl extends DynamoServlet
  implements PipelineableServlet
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pipeline/PipelineableServletImpl.java#1 $$Change: 651448 $";

  //-------------------------------------
  // property: nextServlet
  Servlet mNextServlet;

  /** Sets the next servlet in the pipeline */
  public void setNextServlet(Servlet pNextServlet) {
    mNextServlet = pNextServlet;
  }

  /** Returns the next servlet in the pipeline */
  public Servlet getNextServlet() {
    return mNextServlet;
  }

  //-------------------------------------
  public PipelineableServletImpl() {
    super();
  }

  //-------------------------------------
  /**
   * Handles the request; the default passes it on unchanged.
   */
  public void service(DynamoHttpServletRequest pRequest,
                      DynamoHttpServletResponse pResponse)
    throws IOException, ServletException
  {
    passRequest(pRequest, pResponse);
  }

  //-------------------------------------
  /**
   * Hands the request to the next servlet, if there is one.
   */
  public void passRequest(ServletRequest pRequest, ServletResponse pResponse)
    throws IOException, ServletException
  {
    Servlet next = mNextServlet;
    if (next == null)
      return;
    if (next instanceof DynamoServlet &&
        pRequest instanceof DynamoHttpServletRequest &&
        pResponse instanceof DynamoHttpServletResponse)
      ((DynamoServlet) next).service((DynamoHttpServletRequest) pRequest,
                                     (DynamoHttpServletResponse) pResponse);
    else
      next.service(pRequest, pResponse);
  }

  //-------------------------------------
  /**
   * Hands the Dynamo request to the next servlet, if there is one.
   */
  public void passRequest(DynamoHttpServletRequest pRequest,
                          DynamoHttpServletResponse pResponse)
    throws IOException, ServletException
  {
    passRequest((ServletRequest) pRequest, (ServletResponse) pResponse);
  }

  //-------------------------------------
  protected Servlet createAdminServlet() {
    return new PipelineableServletAdminServlet(this, getNucleus());
  }

  //-------------------------------------
  public void doStartService() throws ServiceException {
    super.doStartService();
  }

  public void doStopService() throws ServiceException {
    super.doStopService();
  }
}
