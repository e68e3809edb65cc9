package atg.service.pipeline;

import java.util.HashMap;
import java.util.Map;

/**
 * A link of a pipeline chain: a processor, the transaction mode it runs
 * in, and the links that follow it, by return code.
 */
public class PipelineLink {
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/"+
    "PipelineLink.java#2 $$Change: 651448 $";

  String mId;
  PipelineProcessor mProcessor;
  ProcessorConfiguration mProcessorConfiguration;
  PipelineChain mChain;
  int mTransactionMode;
  /** Integer return code -> PipelineLink */
  Map mTransitions = new HashMap();

  PipelineLink(String pId, PipelineProcessor pProcessor,
               ProcessorConfiguration pProcessorConfiguration, PipelineChain pChain)
  {
    mId = pId;
    mProcessor = pProcessor;
    mProcessorConfiguration = pProcessorConfiguration;
    mChain = pChain;
    mTransactionMode = pChain.getTransactionMode();
  }

  public String getId() { return mId; }
  public PipelineProcessor getProcessor() { return mProcessor; }
  public ProcessorConfiguration getProcessorConfiguration() { return mProcessorConfiguration; }

  public int getTransactionMode() { return mTransactionMode; }

  /**
   * @exception LockChainException if the chain is not locked for changes
   */
  public void setTransactionMode(int pTransactionMode) throws LockChainException {
    mChain.checkLocked();
    mTransactionMode = pTransactionMode;
  }

  /** The link that follows this one on the return code, or null */
  public PipelineLink getTransition(int pReturnCode) {
    return (PipelineLink) mTransitions.get(Integer.valueOf(pReturnCode));
  }

  public String toString() {
    return "PipelineLink " + mId + " (" + mProcessor.getClass().getName() + ")";
  }
}
