package atg.servlet.pipeline;

import javax.servlet.Servlet;

/**
 * A servlet in the request pipeline: it knows the servlet that the request
 * is handed to when it is done with it.
 */
public interface PipelineableServlet extends Servlet
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pipeline/PipelineableServlet.java#1 $$Change: 651448 $";

  /** Sets the next servlet in the pipeline */
  public void setNextServlet(Servlet pNextServlet);

  /** Returns the next servlet in the pipeline */
  public Servlet getNextServlet();
}
