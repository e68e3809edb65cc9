package atg.service.pipeline;

/**
 * A step of a pipeline chain. runProcess does the step's work on the
 * chain's parameter and returns a code; the chain goes on to the link its
 * transition for that code names, or ends if there is none.
 */
public interface PipelineProcessor
{
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/" +
    "PipelineProcessor.java#2 $$Change: 651448 $";

  /**
   * Does the work of this step.
   * @param pParameter the object the chain runs on
   * @param pResult where errors are reported
   * @return the return code that selects the next link
   */
  public int runProcess(Object pParameter, PipelineResult pResult)
    throws Exception;

  /**
   * @return the return codes runProcess can return
   */
  public int[] getRetCodes();

} // end of PipelineProcessor interface
