package atg.deployment;

import java.util.ArrayList;
import java.util.List;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;

/**
 * A thread that runs one phase of a deployment over the deployment's markers. Subclasses say
 * what a marker means for their kind of asset (files, repository items) in each phase.
 */
public abstract class DeploymentWorkerThread
  extends Thread
{
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/DeploymentWorkerThread.java#2 $$Change: 651448 $";

  String mPhase;
  Deployment mDeployment;
  RepositoryItem mThreadBatch;
  MutableRepositoryItem[] mMarkers = new MutableRepositoryItem[0];
  Throwable mError;

  public DeploymentWorkerThread(String pPhase, Deployment pDeployment, ThreadGroup pThreadGroup) {
    this(pPhase, pDeployment, null, pThreadGroup);
  }

  public DeploymentWorkerThread(String pPhase, Deployment pDeployment, RepositoryItem pThreadBatch,
                                ThreadGroup pThreadGroup) {
    super(pThreadGroup, "DeploymentWorker-" + pPhase + "-" + pDeployment.getDeploymentId());
    mPhase = pPhase;
    mDeployment = pDeployment;
    mThreadBatch = pThreadBatch;
  }

  //-------------------------------------
  public String getPhase() { return mPhase; }
  public Deployment getDeployment() { return mDeployment; }
  public DeploymentManager getDeploymentManager() { return mDeployment.getDeploymentManager(); }
  public RepositoryItem getThreadBatch() { return mThreadBatch; }

  /** the markers this thread processes */
  public void setMarkers(MutableRepositoryItem[] pMarkers) { mMarkers = pMarkers; }

  /** the error that stopped the thread, or null */
  public Throwable getError() { return mError; }

  /** debug logging of the thread's progress, of each item and of each property */
  public boolean isLoggingThreadDebug() { return mDeployment.isLoggingDebug(); }
  public boolean isLoggingItemDebug() { return mDeployment.isLoggingDebug(); }
  public boolean isLoggingPropertyDebug() { return mDeployment.isLoggingDebug(); }
  public boolean isLoggingWarning() { return mDeployment.isLoggingWarning(); }
  public void logDebug(String pMsg) { mDeployment.logDebug(getName() + ": " + pMsg); }
  public void logWarning(String pMsg) { mDeployment.logWarning(getName() + ": " + pMsg); }

  //-------------------------------------
  // Hooks
  //-------------------------------------

  /** true if the thread marks the deployment item as initiated */
  protected abstract boolean getSetInitiatedStatus();

  /** the type of marker (0 repository items, 1 files) the thread handles */
  protected abstract int getMarkerType();

  protected abstract void processMarkerForAddUpdatePhase(RepositoryItem pMarkerItem, DeploymentOptions pOptions)
    throws DistributedDeploymentException;

  protected abstract void processMarkerForReferenceUpdatePhase(RepositoryItem pMarkerItem, DeploymentOptions pOptions)
    throws DistributedDeploymentException;

  /** false if the marker must be tried again later */
  protected abstract boolean processMarkerForDeletePhase(RepositoryItem pMarkerItem, DeploymentOptions pOptions)
    throws DistributedDeploymentException;

  protected void preDeploymentPhase(DeploymentOptions pOptions) { }

  protected void destinationSyncPhase(DeploymentOptions pOptions) { }

  protected void preGetNextSetOfMarkers() { }

  protected void postGetNextSetOfMarkers(MutableRepositoryItem[] pMarkers) throws DistributedDeploymentException { }

  //-------------------------------------
  /**
   * Processes the markers of the thread in its phase, stopping at the first error or when the
   * deployment stops.
   */
  public void run() {
    DeploymentOptions options = mDeployment.getDeploymentOptions();
    List<MutableRepositoryItem> deferred = new ArrayList<MutableRepositoryItem>();
    try {
      preGetNextSetOfMarkers();
      postGetNextSetOfMarkers(mMarkers);
      for (int i = 0; i < mMarkers.length && mDeployment.isAlive(); i++) {
        if (Deployment.ADD_UPDATE_PHASE.equals(mPhase))
          processMarkerForAddUpdatePhase(mMarkers[i], options);
        else if (Deployment.REFERENCE_UPDATE_PHASE.equals(mPhase))
          processMarkerForReferenceUpdatePhase(mMarkers[i], options);
        else if (!processMarkerForDeletePhase(mMarkers[i], options))
          deferred.add(mMarkers[i]);
      }
      while (!deferred.isEmpty() && mDeployment.isAlive()) {
        List<MutableRepositoryItem> retry = deferred;
        deferred = new ArrayList<MutableRepositoryItem>();
        for (MutableRepositoryItem marker : retry) {
          if (!processMarkerForDeletePhase(marker, options))
            deferred.add(marker);
        }
        if (deferred.size() == retry.size()) {
          if (isLoggingWarning())
            logWarning("Markers could not be deleted: " + deferred);
          break;
        }
      }
    }
    catch (Throwable t) {
      mError = t;
      if (mDeployment.isLoggingError())
        mDeployment.logError(t);
      mDeployment.addSystemError(getName(), t, null);
    }
  }
}
