package atg.deployment;

import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.versionmanager.VersionManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.transaction.TransactionManager;

/**
 * The Nucleus service that runs deployments. Deployments and their markers are items of the
 * deployment repository; worker threads move the items the markers name from the source
 * repositories (versioned, read in the deployment's development line) to the destinations.
 */
public class DeploymentManager
  extends GenericService
{
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/DeploymentManager.java#2 $$Change: 651448 $";

  MutableRepository mDeploymentRepository;
  TransactionManager mTransactionManager;
  VersionManager mVersionManager;
  boolean mAvoidTransactionSuspend;
  List mDeploymentListeners = new ArrayList();

  /** the repository of deployment, marker and deployment data items */
  public MutableRepository getDeploymentRepository() { return mDeploymentRepository; }
  public void setDeploymentRepository(MutableRepository pRepository) { mDeploymentRepository = pRepository; }

  public TransactionManager getTransactionManager() { return mTransactionManager; }
  public void setTransactionManager(TransactionManager pTransactionManager) { mTransactionManager = pTransactionManager; }

  /** the version manager of the versioned source repositories */
  public VersionManager getVersionManager() { return mVersionManager; }
  public void setVersionManager(VersionManager pVersionManager) { mVersionManager = pVersionManager; }

  /** true to do work that must not join the caller's transaction on a new thread, not by suspending it */
  public boolean isAvoidTransactionSuspend() { return mAvoidTransactionSuspend; }
  public void setAvoidTransactionSuspend(boolean pAvoid) { mAvoidTransactionSuspend = pAvoid; }

  public synchronized void addDeploymentListener(DeploymentListener pListener) {
    if (!mDeploymentListeners.contains(pListener))
      mDeploymentListeners.add(pListener);
  }

  public synchronized void removeDeploymentListener(DeploymentListener pListener) {
    mDeploymentListeners.remove(pListener);
  }

  /**
   * Tells the listeners what became of a deployment.
   * @param pEvent Deployment.COMPLETED, FAILED, CANCELLED or DELETE_ALL_COMPLETE
   */
  public void notifyDeploymentListeners(String pDeploymentId, int pEvent) {
    List listeners;
    synchronized (this) {
      listeners = new ArrayList(mDeploymentListeners);
    }
    for (Iterator iter = listeners.iterator(); iter.hasNext();) {
      DeploymentListener l = (DeploymentListener)iter.next();
      try {
        switch (pEvent) {
          case Deployment.COMPLETED: l.deploymentCompleted(pDeploymentId); break;
          case Deployment.FAILED: l.deploymentFailed(pDeploymentId); break;
          case Deployment.CANCELLED: l.deploymentCancelled(pDeploymentId); break;
          case Deployment.DELETE_ALL_COMPLETE: l.deleteAllComplete(pDeploymentId); break;
          default: break;
        }
      }
      catch (RuntimeException e) {
        if (isLoggingError())
          logError(e);
      }
    }
  }
}
