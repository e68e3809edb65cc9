package atg.servlet.pipeline;

import atg.nucleus.ServiceException;

/**
 * A pipeline servlet that, when it starts, splices itself into the pipeline
 * right after its insertAfterServlet, taking over that servlet's next
 * servlet.  Stopping takes it out again.
 */
public class InsertableServletImpl extends PipelineableServletImpl
  implements InsertableServlet
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pipeline/InsertableServletImpl.java#1 $$Change: 651448 $";

  //-------------------------------------
  // property: insertAfterServlet
  protected PipelineableServlet mInsertAfterServlet;

  public void setInsertAfterServlet(PipelineableServlet pServlet) {
    mInsertAfterServlet = pServlet;
  }

  public PipelineableServlet getInsertAfterServlet() {
    return mInsertAfterServlet;
  }

  //-------------------------------------
  public InsertableServletImpl() {
    super();
  }

  //-------------------------------------
  /**
   * Inserts this servlet after insertAfterServlet.
   */
  public void doStartService() throws ServiceException {
    super.doStartService();
    if (mInsertAfterServlet == null) {
      if (isLoggingError())
        logError(getAbsoluteName() + ": insertAfterServlet is not set; the servlet is not in the pipeline");
      return;
    }
    synchronized (mInsertAfterServlet) {
      if (mInsertAfterServlet.getNextServlet() != this) {
        setNextServlet(mInsertAfterServlet.getNextServlet());
        mInsertAfterServlet.setNextServlet(this);
      }
    }
  }

  //-------------------------------------
  /**
   * Takes this servlet out of the pipeline again.
   */
  public void doStopService() throws ServiceException {
    if (mInsertAfterServlet != null) {
      synchronized (mInsertAfterServlet) {
        if (mInsertAfterServlet.getNextServlet() == this)
          mInsertAfterServlet.setNextServlet(getNextServlet());
      }
    }
    super.doStopService();
  }
}
