package atg.service.pipeline;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.xml.XMLFile;

import java.util.HashMap;
import java.util.Map;

import javax.transaction.TransactionManager;

/**
 * Holds named pipeline chains and runs them. At start it builds the chains
 * of its definitionFile (a pipelinemanager XML file) with a PipelineBuilder.
 * A new chain is locked and disabled until it is built; runProcess waits
 * while a chain is locked and refuses disabled chains.
 */
public class PipelineManager extends GenericService {
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/"+
    "PipelineManager.java#2 $$Change: 651448 $";

  /** chain id -> PipelineChainContext */
  Map mChains = new HashMap();

  //-------------------------------------
  // properties
  //-------------------------------------

  XMLFile mDefinitionFile;
  /** The pipelinemanager XML file the chains are built from */
  public void setDefinitionFile(XMLFile pDefinitionFile) { mDefinitionFile = pDefinitionFile; }
  public XMLFile getDefinitionFile() { return mDefinitionFile; }

  TransactionManager mTransactionManager;
  /** The transaction manager chains and links run their transactions in; null runs without */
  public void setTransactionManager(TransactionManager pTransactionManager) { mTransactionManager = pTransactionManager; }
  public TransactionManager getTransactionManager() { return mTransactionManager; }

  long mChainLockWaitTimeout = 15000;
  /** How long, in ms, runProcess and lockChain wait for a locked chain (0: no limit) */
  public void setChainLockWaitTimeout(long pTimeout) { mChainLockWaitTimeout = pTimeout; }
  public long getChainLockWaitTimeout() { return mChainLockWaitTimeout; }

  /** The ids of the chains */
  public synchronized String[] getChainIds() {
    return (String[]) mChains.keySet().toArray(new String[mChains.size()]);
  }

  //-------------------------------------
  // GenericService
  //-------------------------------------

  public void doStartService() throws ServiceException
  {
    if (getDefinitionFile() == null)
      return;
    try {
      PipelineBuilder builder = new PipelineBuilder(this);
      builder.getXMLConfiguration(getDefinitionFile());
      builder.build();
      if (isLoggingInfo())
        logInfo("Pipeline chains built: " + builder.getChainNames());
    }
    catch (PipelineInitializationException exc) {
      throw new ServiceException(exc);
    }
  }

  //-------------------------------------
  // chains
  //-------------------------------------

  public synchronized boolean chainExists(String pChainId) {
    return mChains.containsKey(pChainId);
  }

  public synchronized PipelineChainContext getChainContextById(String pChainId) {
    return (PipelineChainContext) mChains.get(pChainId);
  }

  PipelineChainContext context(String pChainId) throws PipelineManagerException {
    PipelineChainContext pcc = getChainContextById(pChainId);
    if (pcc == null)
      throw new PipelineManagerException("No chain " + pChainId);
    return pcc;
  }

  /**
   * Creates an empty chain, locked by the calling thread and disabled.
   * @param pChainClass the PipelineChain class to create, or null
   * @param pResultClass the PipelineResult class of its runs, or null
   */
  public PipelineChain createChain(String pChainId, String pChainClass, String pResultClass)
    throws CreateChainException
  {
    PipelineChain chain;
    try {
      chain = (pChainClass == null) ? new PipelineChain() :
        (PipelineChain) Class.forName(pChainClass).getDeclaredConstructor().newInstance();
    }
    catch (Exception exc) {
      throw new CreateChainException("Cannot create chain class " + pChainClass, exc);
    }
    PipelineChainContext pcc = new PipelineChainContext(pChainId);
    pcc.setPipelineChainClassname(pChainClass);
    pcc.setPipelineResultClassname(pResultClass);
    pcc.lock(0);
    pcc.setChain(chain);
    chain.setId(pChainId);
    chain.setParentChainContext(pcc);
    synchronized (this) {
      if (mChains.containsKey(pChainId))
        throw new CreateChainException("Chain " + pChainId + " exists already");
      mChains.put(pChainId, pcc);
    }
    return chain;
  }

  public synchronized void removeChain(String pChainId) throws RemoveChainException {
    if (mChains.remove(pChainId) == null)
      throw new RemoveChainException("No chain " + pChainId);
  }

  /** Puts the chain in place of the one with its id; that chain must be locked */
  public void replaceChain(PipelineChain pChain) throws ReplaceChainException {
    PipelineChainContext pcc = getChainContextById(pChain.getId());
    if (pcc == null)
      throw new ReplaceChainException("No chain " + pChain.getId());
    if (!pcc.isLockedByMe())
      throw new ReplaceChainException("Chain " + pChain.getId() + " must be locked to be replaced");
    pChain.setParentChainContext(pcc);
    pcc.setChain(pChain);
  }

  public void lockChain(String pChainId) throws LockChainException {
    PipelineChainContext pcc = getChainContextById(pChainId);
    if (pcc == null || !pcc.lock(getChainLockWaitTimeout()))
      throw new LockChainException("Cannot lock chain " + pChainId);
  }

  public void unlockChain(String pChainId) throws UnlockChainException {
    PipelineChainContext pcc = getChainContextById(pChainId);
    if (pcc == null || !pcc.unlock())
      throw new UnlockChainException("Chain " + pChainId + " is not locked by this thread");
  }

  public void enableChain(String pChainId) throws EnableChainException {
    PipelineChainContext pcc = getChainContextById(pChainId);
    if (pcc == null)
      throw new EnableChainException("No chain " + pChainId);
    pcc.mEnabled = true;
  }

  public void disableChain(String pChainId) throws DisableChainException {
    PipelineChainContext pcc = getChainContextById(pChainId);
    if (pcc == null)
      throw new DisableChainException("No chain " + pChainId);
    pcc.mEnabled = false;
  }

  //-------------------------------------
  // running
  //-------------------------------------

  /**
   * Runs the chain on the parameter.
   * @return the result, with the errors the processors reported
   */
  public PipelineResult runProcess(String pChainId, Object pParameter)
    throws RunProcessException
  {
    PipelineChainContext pcc = getChainContextById(pChainId);
    if (pcc == null)
      throw new RunProcessException("No chain " + pChainId);
    if (!pcc.waitUnlocked(getChainLockWaitTimeout()))
      throw new RunProcessException(new ChainTimeoutException("Timed out waiting for locked chain " + pChainId));
    if (!pcc.isEnabled())
      throw new RunProcessException("Chain " + pChainId + " is disabled");
    PipelineResult result = pcc.createResult();
    pcc.getChain().runProcess(pParameter, result, this, getTransactionManager());
    return result;
  }
}
