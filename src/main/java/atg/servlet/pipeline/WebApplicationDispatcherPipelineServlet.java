package atg.servlet.pipeline;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.minimal.WebApplicationInterface;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * This servlet component dispatches the request to the request's
 * WebApplicationInterface, if it has one; otherwise the request is
 * passed on to the next servlet in the pipeline.
 */
public class WebApplicationDispatcherPipelineServlet
  extends PipelineableServletImpl {
  //-------------------------------------
  //
  // Class version string
  //
  //-------------------------------------

  /**
   * This version string contains the Source Control revision in a
   * nicely readable format.  It looks like: $Id: //product/DAS/version/10.0.3/Java/atg/servlet/pipeline/WebApplicationDispatcherPipelineServlet.java#2 $$Change: 651448 $
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pipeline/WebApplicationDispatcherPipelineServlet.java#2 $$Change: 651448 $";

  /**
   * Dispatch the request to the request's web application, or pass
   * it to the next servlet in the chain if there is none.
   * @param pRequest the HTTP request sent to this servlet pipeline.
   * @param pResponse the HTTP response for this servlet pipeline.
   **/
  public void service(DynamoHttpServletRequest pRequest,
                      DynamoHttpServletResponse pResponse)
    throws IOException, ServletException
  {
    // With a web application, this servlet does not call passRequest. The application's dispatch
    // takes over, and any servlets after this one in the pipeline run only if that dispatch leads
    // back to them.
    WebApplicationInterface app = pRequest.getWebApplication();

    // Without a web application, the request continues down this pipeline unchanged.
    if (app == null)
      passRequest(pRequest, pResponse);//no application context
    else
      app.dispatchRequest(pRequest, pResponse);
  }
}
