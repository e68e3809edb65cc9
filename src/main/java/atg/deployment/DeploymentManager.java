package atg.deployment;

import atg.adapter.version.VersionUtils;
import atg.deployment.file.DeploymentConfiguration;
import atg.deployment.file.DeploymentSenderActorImpl;
import atg.deployment.file.FileDeploymentCommandImpl;
import atg.deployment.file.FileDeploymentData;
import atg.deployment.repository.RepositoryDeploymentData;
import atg.deployment.repository.RepositoryWorkerThread;
import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.versionmanager.VersionManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

  DeploymentConfiguration mDeploymentConfiguration;
  int mThreadBatchSize = 1000;

  /** the settings of the file deployment protocol */
  public DeploymentConfiguration getDeploymentConfiguration() { return mDeploymentConfiguration; }
  public void setDeploymentConfiguration(DeploymentConfiguration pConfiguration) { mDeploymentConfiguration = pConfiguration; }

  /** the number of markers a worker thread reads at once */
  public int getThreadBatchSize() { return mThreadBatchSize; }
  public void setThreadBatchSize(int pThreadBatchSize) { mThreadBatchSize = pThreadBatchSize; }

  //-------------------------------------
  // Starting deployments
  //-------------------------------------

  /**
   * Deploys every item of the deployable types of each source repository of the options'
   * repository mappings (as seen in the current development line) to its destination: items
   * the destination lacks are added, the others updated, and the destination's items the source
   * lacks deleted. Returns the id of the deployment.
   */
  public String startFullDeployment(DeploymentOptions pOptions) throws DistributedDeploymentException {
    List data = new ArrayList();
    try {
      for (Iterator i = pOptions.getRepositoryMappings().entrySet().iterator(); i.hasNext();) {
        Map.Entry e = (Map.Entry)i.next();
        Repository source = (Repository)resolveName((String)e.getKey());
        MutableRepository destination = (MutableRepository)resolveName((String)e.getValue());
        if (source == null || destination == null)
          throw new DistributedDeploymentException("cannot resolve " + ((source == null) ? e.getKey() : e.getValue()));
        RepositoryDeploymentData d = new RepositoryDeploymentData(source, destination);
        List destinationTypes = Arrays.asList(destination.getItemDescriptorNames());
        String[] types = source.getItemDescriptorNames();
        for (int t = 0; t < types.length; t++) {
          if (!VersionUtils.itemDeployable(source.getItemDescriptor(types[t])) || !destinationTypes.contains(types[t]))
            continue;
          Set ids = new HashSet();
          RepositoryItem[] items = all(source.getView(types[t]));
          for (int j = 0; items != null && j < items.length; j++) {
            String id = items[j].getRepositoryId();
            ids.add(id);
            if (destination.getItem(id, types[t]) != null)
              d.addItemForUpdate(types[t], id);
            else
              d.addNewItem(types[t], id);
          }
          items = all(destination.getView(types[t]));
          for (int j = 0; items != null && j < items.length; j++) {
            if (!ids.contains(items[j].getRepositoryId()))
              d.addItemForDelete(types[t], items[j].getRepositoryId());
          }
        }
        data.add(d);
      }
    }
    catch (RepositoryException e) {
      throw new DistributedDeploymentException(e);
    }
    pOptions.addOption(DeploymentOptions.FULL_DEPLOYMENT, "true");
    return startIncrementalDeployment((DeploymentData[])data.toArray(new DeploymentData[data.size()]), pOptions);
  }

  RepositoryItem[] all(RepositoryView pView) throws RepositoryException {
    return pView.executeQuery(pView.getQueryBuilder().createUnconstrainedQuery());
  }

  /**
   * A full deployment that also compares each deployed item with its source (the "validate"
   * option). Returns the id of the deployment.
   */
  public String startVerifyDeployment(DeploymentOptions pOptions) throws DistributedDeploymentException {
    pOptions.addOption(DeploymentOptions.VALIDATE, "true");
    return startFullDeployment(pOptions);
  }

  /**
   * Deploys the changes of the deployment data: the deployment item, the data and their markers
   * are stored in the deployment repository, then the repository markers go through the worker
   * threads of the add/update, reference update and delete phases, and the file markers are sent
   * to their destination servers. Returns the id of the deployment; its item's status tells
   * whether it succeeded, and the listeners are told.
   */
  public String startIncrementalDeployment(DeploymentData[] pData, DeploymentOptions pOptions)
    throws DistributedDeploymentException
  {
    MutableRepository repository = getDeploymentRepository();
    MutableRepositoryItem item;
    List addUpdate = new ArrayList();
    List deletes = new ArrayList();
    Map files = new LinkedHashMap();
    try {
      item = repository.createItem("deployment");
      item.setPropertyValue("status", Deployment.RUNNING);
      item.setPropertyValue("threadBatchSize", Integer.valueOf(getThreadBatchSize()));
      item = (MutableRepositoryItem)repository.addItem(item);
      pOptions.persist(item);
      repository.updateItem(item);
      long index = 0;
      for (int i = 0; i < pData.length; i++) {
        pData[i].persist(repository, item);
        List fileMarkers = new ArrayList();
        Collection markers = (pData[i].getMarkerCount() == 0) ? new ArrayList()
          : pData[i].getNextSetOfMarkers(0, pData[i].getMarkerCount());
        for (Iterator m = markers.iterator(); m.hasNext();) {
          Marker marker = (Marker)m.next();
          marker.setIndex(index++);
          marker.persist(repository, item);
          if (pData[i] instanceof FileDeploymentData)
            fileMarkers.add(marker.getRepositoryItem());
          else
            ((marker.getAction() == 2) ? deletes : addUpdate).add(marker.getRepositoryItem());
        }
        if (!fileMarkers.isEmpty())
          files.put(pData[i], fileMarkers);
      }
    }
    catch (RepositoryException e) {
      throw new DistributedDeploymentException(e);
    }

    Deployment deployment = new Deployment(this, item, pOptions);
    if (!addUpdate.isEmpty() || !deletes.isEmpty())
      runPhases(deployment, addUpdate, deletes, pOptions);
    for (Iterator i = files.entrySet().iterator(); i.hasNext() && deployment.isAlive();) {
      Map.Entry e = (Map.Entry)i.next();
      sendFiles(deployment, (FileDeploymentData)e.getKey(), (List)e.getValue(), pOptions);
    }

    boolean success = deployment.isAlive();
    try {
      item.setPropertyValue("status", success ? Deployment.SUCCESS : Deployment.FAILURE);
      repository.updateItem(item);
    }
    catch (RepositoryException e) {
      throw new DistributedDeploymentException(e);
    }
    if (!success && isLoggingError())
      logError("deployment " + deployment.getDeploymentId() + " failed: " + errors(deployment));
    notifyDeploymentListeners(deployment.getDeploymentId(), success ? Deployment.COMPLETED : Deployment.FAILED);
    return deployment.getDeploymentId();
  }

  /** the messages of the deployment's system errors */
  static String errors(Deployment pDeployment) {
    StringBuffer sb = new StringBuffer();
    for (Iterator i = pDeployment.getSystemErrors().iterator(); i.hasNext();) {
      Object[] error = (Object[])i.next();
      sb.append(error[0]).append((error[1] == null) ? "" : ": " + error[1]).append(i.hasNext() ? "; " : "");
    }
    return sb.toString();
  }

  /** runs a worker thread for each phase over the repository markers, stopping when one fails */
  void runPhases(Deployment pDeployment, List pAddUpdate, List pDeletes, DeploymentOptions pOptions) {
    ThreadGroup group = new ThreadGroup("Deployment-" + pDeployment.getDeploymentId());
    String[] phases = { Deployment.ADD_UPDATE_PHASE, Deployment.REFERENCE_UPDATE_PHASE, Deployment.DELETE_PHASE };
    for (int i = 0; i < phases.length && pDeployment.isAlive(); i++) {
      List markers = (i == 2) ? pDeletes : pAddUpdate;
      DeploymentWorkerThread worker = new RepositoryWorkerThread(phases[i], pDeployment, group);
      worker.setMarkers((MutableRepositoryItem[])markers.toArray(new MutableRepositoryItem[markers.size()]));
      if (i == 0)
        worker.preDeploymentPhase(pOptions);
      if (!pDeployment.isAlive())
        break;
      worker.start();
      try {
        worker.join();
      }
      catch (InterruptedException e) {
        pDeployment.addSystemError(worker.getName(), e, null);
      }
      if (i == 2 && pDeployment.isAlive())
        worker.destinationSyncPhase(pOptions);
    }
  }

  /** sends the files of the markers to the destination server of the deployment data */
  void sendFiles(Deployment pDeployment, FileDeploymentData pData, List pMarkers, DeploymentOptions pOptions) {
    DeploymentSenderActorImpl sender = new DeploymentSenderActorImpl(pDeployment.getDeploymentId(),
                                                                     getDeploymentConfiguration(), this);
    List commands = new ArrayList();
    for (Iterator i = pMarkers.iterator(); i.hasNext();)
      commands.add(new FileDeploymentCommandImpl(getVersionManager(), (RepositoryItem)i.next(),
                                                 getDeploymentConfiguration(), null, this, pOptions));
    try {
      sender.send(pData.getDestination(), pData.getDestinationFileSystemPath(), commands);
    }
    catch (IOException e) {
      pDeployment.addSystemError("file deployment to " + pData.getDestination(), e, null);
    }
    if (!sender.getErrors().isEmpty())
      pDeployment.addSystemError("file deployment to " + pData.getDestination() + ": " + sender.getErrors(), null, null);
  }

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
