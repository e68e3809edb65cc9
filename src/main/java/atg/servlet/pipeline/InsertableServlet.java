package atg.servlet.pipeline;

/**
 * A pipeline servlet that places itself into the pipeline after the servlet
 * named by its insertAfterServlet property.
 */
public interface InsertableServlet extends PipelineableServlet
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pipeline/InsertableServlet.java#1 $$Change: 651448 $";

  /** Sets the servlet after which this servlet is inserted */
  public void setInsertAfterServlet(PipelineableServlet pServlet);

  /** Returns the servlet after which this servlet is inserted */
  public PipelineableServlet getInsertAfterServlet();
}
