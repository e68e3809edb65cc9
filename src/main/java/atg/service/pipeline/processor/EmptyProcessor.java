package atg.service.pipeline.processor;

import atg.service.pipeline.PipelineProcessor;
import atg.service.pipeline.PipelineResult;

public class EmptyProcessor implements PipelineProcessor {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/processor/EmptyProcessor.java#2 $$Change: 651448 $";

  //  ---------------------------------------------------------------------------
  /** A return value to be returned by getRetCodes and runProcess */
  int mReturnValue = 1;
  /** This method sets the return value */
  public void setReturnValue(int pReturnValue) { mReturnValue = pReturnValue; }
  /** This method returns the return value */
  public int getReturnValue() { return mReturnValue; }

  int[] mRetCodes;

  //  ---------------------------------------------------------------------------
  /** This method returns the return codes */
  public int[] getRetCodes() { 
    // The array is built once, from the return value at the first call. Setting returnValue later
    // changes runProcess but not the codes reported here.
    if(mRetCodes==null) {
      mRetCodes = new int[1];
      mRetCodes[0] = getReturnValue();
    }

    return mRetCodes;
  }
    
  //  ---------------------------------------------------------------------------
  /**
   * This pipeline processor does nothing but return a constant value
   * specifiable as a property, for when only routing on that value
   * is wanted.
   */
  public int runProcess(Object pParameter,
                        PipelineResult pResult)
    throws Exception
  {
    // Both arguments are ignored.
    return getReturnValue();
  }

}
