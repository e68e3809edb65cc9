package atg.service.pipeline;

import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;

import java.util.HashMap;
import java.util.Map;

import javax.transaction.SystemException;
import javax.transaction.TransactionManager;

/**
 * A chain of processors: the head link runs first, and each link's return
 * code selects the next link through its transitions. The chain runs in
 * its transaction mode, and each link in the link's own mode. Changes are
 * only allowed while the chain is locked (as it is from its creation until
 * the PipelineManager unlocks it).
 */
public class PipelineChain {
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/"+
    "PipelineChain.java#2 $$Change: 651448 $";

  /** Transaction mode names, as the definition files give them */
  static final String[] MODE_NAMES = {
    "TX_NOT_SUPPORTED", "TX_SUPPORTS", "TX_REQUIRED", "TX_REQUIRES_NEW", "TX_MANDATORY", "TX_NEVER"
  };
  static final int[] MODES = {
    TransactionDemarcation.NOT_SUPPORTED, TransactionDemarcation.SUPPORTS,
    TransactionDemarcation.REQUIRED, TransactionDemarcation.REQUIRES_NEW,
    TransactionDemarcation.MANDATORY, TransactionDemarcation.NEVER
  };

  /**
   * The TransactionDemarcation mode of a name such as TX_REQUIRED; a
   * missing name is TX_REQUIRED.
   * @return the mode, or -1 if the name is none of them
   */
  public static int stringToTransactionMode(String pMode) {
    if (pMode == null || pMode.length() == 0)
      return TransactionDemarcation.REQUIRED;
    for (int i = 0; i < MODE_NAMES.length; i++)
      if (MODE_NAMES[i].equalsIgnoreCase(pMode))
        return MODES[i];
    return -1;
  }

  String mId;
  PipelineChainContext mParentChainContext;
  PipelineLink mHeadLink;
  /** link id -> PipelineLink */
  Map mLinks = new HashMap();
  int mTransactionMode = TransactionDemarcation.REQUIRED;

  public PipelineChain() {}

  public String getId() { return mId; }
  public void setId(String pId) { mId = pId; }

  public PipelineChainContext getParentChainContext() { return mParentChainContext; }
  public void setParentChainContext(PipelineChainContext pContext) { mParentChainContext = pContext; }

  public PipelineLink getHeadLink() { return mHeadLink; }

  public PipelineLink getLinkById(String pId) {
    return (PipelineLink) mLinks.get(pId);
  }

  public int getTransactionMode() { return mTransactionMode; }

  /**
   * @exception LockChainException if the chain is not locked for changes
   */
  public void setTransactionMode(int pTransactionMode) throws LockChainException {
    checkLocked();
    mTransactionMode = pTransactionMode;
  }

  /** Throws unless the calling thread holds the chain's lock */
  void checkLocked() throws LockChainException {
    if (mParentChainContext != null && !mParentChainContext.isLockedByMe())
      throw new LockChainException("Chain " + mId + " must be locked to be changed");
  }

  //-------------------------------------
  // building
  //-------------------------------------

  /** Makes a new link the head of the chain */
  public PipelineLink setHeadLink(String pId, PipelineProcessor pProcessor,
                                  ProcessorConfiguration pConfig)
    throws PipelineManagerException
  {
    checkLocked();
    mHeadLink = newLink(pId, pProcessor, pConfig);
    return mHeadLink;
  }

  /** Adds a link that follows pParent on the return code pRetValue */
  public PipelineLink createLink(String pId, PipelineProcessor pProcessor,
                                 PipelineLink pParent, int pRetValue,
                                 ProcessorConfiguration pConfig)
    throws PipelineManagerException
  {
    checkLocked();
    PipelineLink link = newLink(pId, pProcessor, pConfig);
    try {
      addTransition(pParent, pRetValue, link);
    }
    catch (PipelineManagerException exc) {
      mLinks.remove(pId);
      throw exc;
    }
    return link;
  }

  PipelineLink newLink(String pId, PipelineProcessor pProcessor, ProcessorConfiguration pConfig)
    throws CreateLinkException
  {
    if (pId == null || mLinks.containsKey(pId))
      throw new CreateLinkException("Link " + pId + " exists already in chain " + mId);
    PipelineLink link = new PipelineLink(pId, pProcessor, pConfig, this);
    mLinks.put(pId, link);
    return link;
  }

  /** Makes pTo follow pFrom on the return code */
  public void addTransition(PipelineLink pFrom, int pRetValue, PipelineLink pTo)
    throws PipelineManagerException
  {
    checkLocked();
    if (getLinkById(pFrom.getId()) != pFrom || getLinkById(pTo.getId()) != pTo)
      throw new TransitionException("Link not in chain " + mId);
    Integer key = Integer.valueOf(pRetValue);
    if (pFrom.mTransitions.containsKey(key))
      throw new TransitionException("Link " + pFrom.getId() + " has a transition for " +
                                    pRetValue + " already");
    pFrom.mTransitions.put(key, pTo);
  }

  //-------------------------------------
  // running
  //-------------------------------------

  /**
   * Runs the chain from its head link on the parameter.
   * @param pTransactionManager the manager of the transactions, or null to
   *  run without them
   */
  void runProcess(Object pParameter, PipelineResult pResult,
                  PipelineManager pManager, TransactionManager pTransactionManager)
    throws RunProcessException
  {
    TransactionDemarcation td = begin(pTransactionManager, getTransactionMode());
    boolean ok = false;
    try {
      PipelineLink link = mHeadLink;
      while (link != null) {
        int ret = runLink(link, pParameter, pResult, pManager, pTransactionManager);
        link = link.getTransition(ret);
      }
      ok = true;
    }
    finally {
      end(td, pTransactionManager, ok);
    }
  }

  int runLink(PipelineLink pLink, Object pParameter, PipelineResult pResult,
              PipelineManager pManager, TransactionManager pTransactionManager)
    throws RunProcessException
  {
    if (pManager.isLoggingDebug())
      pManager.logDebug("Chain " + mId + ": running link " + pLink.getId());
    TransactionDemarcation td = begin(pTransactionManager, pLink.getTransactionMode());
    boolean ok = false;
    try {
      int ret = pLink.getProcessor().runProcess(pParameter, pResult);
      ok = true;
      return ret;
    }
    catch (RunProcessException exc) {
      throw exc;
    }
    catch (Exception exc) {
      throw new RunProcessException("Link " + pLink.getId() + " of chain " + mId + " failed", exc);
    }
    finally {
      end(td, pTransactionManager, ok);
    }
  }

  TransactionDemarcation begin(TransactionManager pTransactionManager, int pMode)
    throws RunProcessException
  {
    if (pTransactionManager == null)
      return null;
    TransactionDemarcation td = new TransactionDemarcation();
    try {
      td.begin(pTransactionManager, pMode);
    }
    catch (TransactionDemarcationException exc) {
      throw new RunProcessException(exc);
    }
    return td;
  }

  /** Ends the demarcation; a failed step marks the transaction for rollback first */
  void end(TransactionDemarcation pDemarcation, TransactionManager pTransactionManager, boolean pOk)
    throws RunProcessException
  {
    if (pDemarcation == null)
      return;
    try {
      if (!pOk && pTransactionManager.getTransaction() != null)
        pTransactionManager.setRollbackOnly();
      pDemarcation.end();
    }
    catch (SystemException exc) {
      throw new RunProcessException(exc);
    }
    catch (TransactionDemarcationException exc) {
      throw new RunProcessException(exc);
    }
  }
}
