package atg.deployment.repository;

import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.Utils;
import atg.adapter.gsa.invalidator.GSAInvalidator;
import atg.adapter.util.RepositoryUtils;
import atg.adapter.version.VersionUtils;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.StringUtils;
import atg.deployment.Deployment;
import atg.deployment.DeploymentManager;
import atg.deployment.DeploymentOptions;
import atg.deployment.DeploymentWorkerThread;
import atg.deployment.DistributedDeploymentException;
import atg.deployment.repository.custom.CustomDeployProcessor;
import atg.diff.PropertyChangeList;
import atg.diff.versioned.Diff;
import atg.diff.versioned.MultiRepositoryChangeFinder;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.repository.ConcurrentUpdateException;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;
import atg.repository.rql.RqlStatement;
import atg.service.perfmonitor.PerformanceMonitor;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionManager;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.exceptions.VersionException;

import java.net.MalformedURLException;
import java.rmi.ConnectException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;
import javax.transaction.SystemException;

/**
 * Each overridden hook below is called by DeploymentWorkerThread; the maps declared further down
 * belong to this one thread instance, so two threads never share cached repositories, descriptor
 * info or preloaded items.
 */
public class RepositoryWorkerThread extends DeploymentWorkerThread
{
  //-------------------------------------
  // class variables
  //-------------------------------------
  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/repository/RepositoryWorkerThread.java#2 $" +
    "$Change: 651448 $";

  //-------------------------------------
  /**
   * Creates a Deployment worker thread
   * 
   * @param pPhase           - The deployment phase
   * @param pDeployment      - The Deployment component
   * @param pThreadGroup     - Parent thread group
   */
  public RepositoryWorkerThread(String pPhase, Deployment pDeployment, 
                                ThreadGroup pThreadGroup)
  {
    // The phase string and deployment are stored by the base class; this class keeps only its own
    // per-thread caches, which start empty.
    super(pPhase, pDeployment, pThreadGroup);
  } // end of constructor

  //-------------------------------------
  /**
   * Creates a Deployment worker thread for a thread batch.
   * 
   * @param pPhase           - The deployment phase
   * @param pDeployment      - The Deployment component
   * @param pThreadBatch     - The thread batch item
   * @param pThreadGroup     - Parent thread group
   */
  public RepositoryWorkerThread(String pPhase, Deployment pDeployment, 
    RepositoryItem pThreadBatch, ThreadGroup pThreadGroup)
  {
    // Same as the other constructor but tied to a thread batch item, which the base class uses to
    // pick the markers this thread works on.
    super(pPhase, pDeployment, pThreadBatch, pThreadGroup);
  } // end of constructor

  //---------------------------------------------------------------------------
  // property: mSourceRepositories
  //---------------------------------------------------------------------------
  private Map mSourceRepositories = new HashMap(11);

  //---------------------------------------------------------------------------
  // property: mDestRepositories
  //---------------------------------------------------------------------------
  private Map mDestRepositories = new HashMap(11);
  
  /**
   * Map of source repository absolute names to maps of item descriptor
   * names to PropertyDescriptorInfo objects, for add update phase.
   */
  private Map mAddUpdatePropertyDescriptorInfos = new HashMap(11);
  
  /**
   * Map of source repository absolute names to maps of item descriptor
   * names to PropertyDescriptorInfo objects, for reference update phase.
   */
  private Map mReferenceUpdatePropertyDescriptorInfos = new HashMap(11);
  
  /**
   * A temporary cache of items that were loaded in batch mode.
   * Key is the repository name along with the item descriptor
   * name and item id, while the item itself is the value
   */
  private Map mBatchItems = new HashMap();


  /**
   * Overridden - this thread will not be responsible for marking the deployment
   * when it gets processed.
   **/
  @Override
  protected boolean getSetInitiatedStatus()
  {
    // Returning false keeps the base class from setting the deployment's initiated status when
    // this thread starts processing.
    return false;
  }

  @Override
  protected int getMarkerType()
  {
    return 0;
  }

  /**
   * Handles one marker in the add-update pass: it reads the item descriptor name, item id,
   * optional forward development line id and action from the marker, checks that the marker is a
   * repository marker for a non-delete action, resolves both repositories from the marker's
   * deploymentData and hands the work to deployItem. Every failure leaves this method as a
   * DistributedDeploymentException, and the performance operation is cancelled rather than ended.
   */
  @Override
  protected void processMarkerForAddUpdatePhase(RepositoryItem pMarkerItem,
                                                DeploymentOptions pOptions)
    throws DistributedDeploymentException    
  {
    // The whole body sits in the try, so a RepositoryException from getItemDescriptor or an
    // unchecked exception from a missing property is wrapped by the catch below.
    try {
      PerformanceMonitor.startOperation("Process marker for add-update phase", 
                                        Thread.currentThread().getName());
  
      Deployment dep = getDeployment();
  
      String itemDescriptorName = 
        (String)pMarkerItem.getPropertyValue("itemDescriptorName");
      String itemId = 
        (String)pMarkerItem.getPropertyValue("itemId");
      // When this id is set, deployItem pushes that development line before reading the source
      // item, so the item is read as it exists in that line; null means the current working
      // context is used.
      String sourceDevlineID = (String) pMarkerItem.getPropertyValue("forwardSourceDevelopmentLineID");
      String action = 
        (String)pMarkerItem.getPropertyValue("action");
  
      if (isLoggingItemDebug()) {
        if (sourceDevlineID != null) {
          logDebug("Processing repository item " + itemDescriptorName + ":" + 
                     itemId + " for deployment " + dep.getDeploymentId() + 
                     " in Add-Update Phase, action is " + action + 
                     " Deploying from development line: " + sourceDevlineID);
        } else {
          logDebug("Processing repository item " + itemDescriptorName + ":" + 
                     itemId + " for deployment " + dep.getDeploymentId() + 
                     " in Add-Update Phase, action is " + action);
        }
      }
  
      // Only markers whose item descriptor is "repositoryMarker" describe repository items; any
      // other marker kind is rejected here instead of being deployed.
      if (!pMarkerItem.getItemDescriptor().getItemDescriptorName().
          equals("repositoryMarker")) {
        PerformanceMonitor.cancelOperation("Process marker for add-update phase", 
                                           Thread.currentThread().getName());
        throw new DistributedDeploymentException(RepositoryDeploymentResources.getString("RepositoryWorkerThread.MarkerDoesNotReferencesRepositoryItem"));
      }
  
      // Delete markers are handled only by processMarkerForDeletePhase; reaching one in this pass
      // is an error.
      if (action.equals("Delete")) {
        PerformanceMonitor.cancelOperation("Process marker for add-update phase", 
                                           Thread.currentThread().getName());
        throw new DistributedDeploymentException(RepositoryDeploymentResources.getString("RepositoryWorkerThread.MarkerIsForDeleteOperation"));
      }
  
      // The deploymentData item referenced by the marker carries the component paths of the source
      // and destination repositories for this marker.
      RepositoryItem deploymentData = (RepositoryItem)pMarkerItem.
        getPropertyValue("deploymentData");
      String sourcePath = (String)deploymentData.
        getPropertyValue("source");
      String destPath = (String)deploymentData.
        getPropertyValue("destination");
  
      // Repositories are resolved once per path and then served from mSourceRepositories; a null
      // means the path did not resolve to a component.
      Repository sourceRep = getSourceRepository(sourcePath);
      if (sourceRep == null) {
        PerformanceMonitor.cancelOperation("Process marker for add-update phase", 
                                           Thread.currentThread().getName());
        throw new DistributedDeploymentException(
          RepositoryDeploymentResources.getString("RepositoryWorkerThread.The") +
          sourcePath + RepositoryDeploymentResources.getString("RepositoryWorkerThread.repositoryCannotBeFoundAndItem") + 
          itemDescriptorName + RepositoryDeploymentResources.getString("RepositoryWorkerThread.colon") + 
          itemId + RepositoryDeploymentResources.getString("RepositoryWorkerThread.cannotBeDeployed"));
      }
  
      MutableRepository destRep = getDestinationRepository(destPath);
      if (destRep == null) {
        PerformanceMonitor.cancelOperation("Process marker for add-update phase", 
                                           Thread.currentThread().getName());
        throw new DistributedDeploymentException(
          RepositoryDeploymentResources.getString("RepositoryWorkerThread.The") +
          destPath + RepositoryDeploymentResources.getString("RepositoryWorkerThread.repositoryCannotBeFoundAndItem") + 
          itemDescriptorName + RepositoryDeploymentResources.getString("RepositoryWorkerThread.colon") + 
          itemId + RepositoryDeploymentResources.getString("RepositoryWorkerThread.cannotBeDeployed"));
      }
  
      // deployItem does the actual create-or-fetch and property copy for this phase.
      deployItem(Deployment.ADD_UPDATE_PHASE, sourceRep, destRep, 
                 itemDescriptorName, itemId, sourceDevlineID, action, pOptions);
      
      // endOperation is reached only when deployItem returned normally; every other path cancels
      // the operation instead.
      PerformanceMonitor.endOperation("Process marker for add-update phase", 
                                      Thread.currentThread().getName());
    }
    catch (Throwable t) {
      PerformanceMonitor.cancelOperation("Process marker for add-update phase", 
                                         Thread.currentThread().getName());
      // A DistributedDeploymentException is rethrown as it is so its message is kept; any other
      // Throwable is wrapped so callers only ever see that one checked type.
      if (t instanceof DistributedDeploymentException) 
        throw (DistributedDeploymentException)t;
      else 
        throw new DistributedDeploymentException(t);
    }
  } // processMarkerForAddUpdatePhase

  /**
   * Handles one marker in the reference-update pass in the same way as the add-update handler,
   * then calls deployItem with REFERENCE_UPDATE_PHASE so that only reference properties are
   * copied. Here the marker checks sit in their own try, so a RepositoryException from the
   * descriptor lookup lets processing go on, while the DistributedDeploymentExceptions thrown
   * inside that try leave the method directly.
   */
  @Override
  protected void processMarkerForReferenceUpdatePhase(RepositoryItem pMarkerItem,
                                                      DeploymentOptions pOptions)
    throws DistributedDeploymentException
  {
    PerformanceMonitor.startOperation("Process marker for reference update phase", 
                                      Thread.currentThread().getName());
    
    Deployment dep = getDeployment();

    String itemDescriptorName = 
      (String)pMarkerItem.getPropertyValue("itemDescriptorName");
    String itemId = 
      (String)pMarkerItem.getPropertyValue("itemId");
    String sourceDevlineID = (String) pMarkerItem.getPropertyValue("forwardSourceDevelopmentLineID");
    String action = 
      (String)pMarkerItem.getPropertyValue("action");

    if (isLoggingItemDebug()) {
      if (sourceDevlineID != null) {
        logDebug("Processing repository item " + itemDescriptorName + ":" + 
            itemId + " for deployment " + dep.getDeploymentId() + 
            " in Add-Update Phase, action is " + action + 
            " Deploying from development line: " + sourceDevlineID);
      } else {
        logDebug("Processing repository item " + itemDescriptorName + ":" + 
            itemId + " for deployment " + dep.getDeploymentId() + 
            " in Reference Update Phase, action is " + action);
      }

    }

    // Only RepositoryException is caught by this try, so the two exceptions thrown inside it
    // propagate to the caller unchanged.
    try {
      if (!pMarkerItem.getItemDescriptor().getItemDescriptorName().
          equals("repositoryMarker")) {
        PerformanceMonitor.cancelOperation("Process marker for reference update phase", 
                                           Thread.currentThread().getName());
        throw new DistributedDeploymentException(RepositoryDeploymentResources.getString("RepositoryWorkerThread.MarkerDoesNotReferencesRepositoryItem"));
      }

      if (action.equals("Delete")) {
        PerformanceMonitor.cancelOperation("Process marker for reference update phase", 
                                           Thread.currentThread().getName());
        throw new DistributedDeploymentException(RepositoryDeploymentResources.getString("RepositoryWorkerThread.MarkerIsForDeleteOperation"));
      }
    }
    catch (RepositoryException re) {
      // a failed item descriptor lookup is ignored here
    }

    RepositoryItem deploymentData = (RepositoryItem)pMarkerItem.
      getPropertyValue("deploymentData");
    String sourcePath = (String)deploymentData.
      getPropertyValue("source");
    String destPath = (String)deploymentData.
      getPropertyValue("destination");

    // Repository resolution happens outside any try; the explicit throws below are the only
    // failures reported from this part.
    Repository sourceRep = getSourceRepository(sourcePath);
    if (sourceRep == null) {
      PerformanceMonitor.cancelOperation("Process marker for reference update phase", 
                                         Thread.currentThread().getName());
        throw new DistributedDeploymentException(
          RepositoryDeploymentResources.getString("RepositoryWorkerThread.The") +
          sourcePath + RepositoryDeploymentResources.getString("RepositoryWorkerThread.repositoryCannotBeFoundAndItem") +   
          itemDescriptorName + RepositoryDeploymentResources.getString("RepositoryWorkerThread.colon") + 
          itemId + RepositoryDeploymentResources.getString("RepositoryWorkerThread.cannotBeDeployed"));
    }

    MutableRepository destRep = getDestinationRepository(destPath);
    if (destRep == null) {
        PerformanceMonitor.cancelOperation("Process marker for reference update phase", 
                                           Thread.currentThread().getName());
        throw new DistributedDeploymentException(
          RepositoryDeploymentResources.getString("RepositoryWorkerThread.The") +
          destPath + RepositoryDeploymentResources.getString("RepositoryWorkerThread.repositoryCannotBeFoundAndItem") +
          itemDescriptorName + RepositoryDeploymentResources.getString("RepositoryWorkerThread.colon") + 
          itemId + RepositoryDeploymentResources.getString("RepositoryWorkerThread.cannotBeDeployed"));
    }

    // Only failures from deployItem are wrapped here; the operation is ended on success and
    // cancelled on failure.
    try {
      deployItem(Deployment.REFERENCE_UPDATE_PHASE, sourceRep, destRep, itemDescriptorName,
          itemId, sourceDevlineID, action, pOptions);

      PerformanceMonitor.endOperation("Process marker for reference update phase", 
                                      Thread.currentThread().getName());
    }
    catch (Throwable t) {
      PerformanceMonitor.cancelOperation("Process marker for reference update phase", 
                                         Thread.currentThread().getName());
      if (t instanceof DistributedDeploymentException) 
        throw (DistributedDeploymentException)t;
      else 
        throw new DistributedDeploymentException(t);
    }
  } // end of processMarkerForReferenceUpdatePhase()

  /**
   * Change finder shared by every validation diff this thread runs in the reference-update pass;
   * it is created once per thread instead of once per item.
   */
  MultiRepositoryChangeFinder mChangeFinder = new MultiRepositoryChangeFinder();

  /**
   * Handles one marker in the delete pass: it checks that the marker is a repository marker with
   * action "Delete", resolves only the destination repository and removes the item there. It
   * returns true when the item was removed or was already missing, and false, without throwing,
   * when the repository refused the removal.
   */
  @Override
  protected boolean processMarkerForDeletePhase(RepositoryItem pMarkerItem,
                                             DeploymentOptions pOptions)
    throws DistributedDeploymentException
  {
    PerformanceMonitor.startOperation("Process marker for delete phase", 
                                      Thread.currentThread().getName());

    Deployment dep = getDeployment();

    String itemDescriptorName = 
      (String)pMarkerItem.getPropertyValue("itemDescriptorName");
    String itemId = 
      (String)pMarkerItem.getPropertyValue("itemId");
    String action = 
      (String)pMarkerItem.getPropertyValue("action");

    if (isLoggingItemDebug())
      logDebug("Processing repository item " + itemDescriptorName + ":" + 
               itemId + " for deployment " + dep.getDeploymentId() + 
               " in Delete Phase, action is " + action);

    try {
      if (!pMarkerItem.getItemDescriptor().getItemDescriptorName().
          equals("repositoryMarker")) {
        PerformanceMonitor.cancelOperation("Process marker for delete phase", 
                                           Thread.currentThread().getName());
        // The resource keys used for these messages differ from those of the other two passes, but
        // the checks match: the marker kind first, then the action.
        throw new DistributedDeploymentException(RepositoryDeploymentResources.getString("RepositoryWorkerThread.67"));
      }

      // The opposite test from the other passes: only "Delete" markers are valid in this pass.
      if (!action.equals("Delete")) {
        PerformanceMonitor.cancelOperation("Process marker for delete phase", 
                                           Thread.currentThread().getName());
        throw new DistributedDeploymentException(RepositoryDeploymentResources.getString("RepositoryWorkerThread.69"));
      }
    }
    catch (RepositoryException re) {
      // a failed item descriptor lookup is ignored here
    }

    // A delete needs no source item, so the source path of the deploymentData is never read.
    RepositoryItem deploymentData = (RepositoryItem)pMarkerItem.
      getPropertyValue("deploymentData");
    String destPath = (String)deploymentData.
      getPropertyValue("destination");

    MutableRepository destRep = getDestinationRepository(destPath);
    if(destRep == null) {
      PerformanceMonitor.cancelOperation("Process marker for delete phase", 
                                         Thread.currentThread().getName());
      throw new DistributedDeploymentException(RepositoryDeploymentResources.getString("RepositoryWorkerThread.73") +
          destPath + RepositoryDeploymentResources.getString("RepositoryWorkerThread.74") +
          itemDescriptorName + RepositoryDeploymentResources.getString("RepositoryWorkerThread.75") + 
          itemId + RepositoryDeploymentResources.getString("RepositoryWorkerThread.76"));
    }

    try {
      // A null result means the item is not in the destination; that case only logs a warning and
      // still counts as success.
      RepositoryItem item = destRep.getItem(itemId, itemDescriptorName);
      if(item != null) {
        // References held by other items are removed before the item itself, so the removal is not
        // blocked by items that still point at it.
        RepositoryUtils.removeReferencesToItem(item);
        destRep.removeItem(itemId, itemDescriptorName);
      }
      else {
        if(getDeploymentManager().isLoggingWarning())
          getDeploymentManager().logWarning(RepositoryDeploymentResources.getString("RepositoryWorkerThread.174") +
              itemDescriptorName + ":" + itemId + RepositoryDeploymentResources.getString("RepositoryWorkerThread.175"));
      }
    }
    catch (RepositoryException re) {
      // this could be a foreign reference violation - do not do anything
      // will self-correct in next iteration
      if (isLoggingThreadDebug())
        logDebug("Got error removing item likely due to foreign reference. Will be removed on next iteration." + 
          re.toString());
      // The performance operation is left open on this path, and the false result tells the caller
      // that this marker was not completed.
      return false;
    }
    catch (Throwable t) {
      // Unchecked failures and anything other than RepositoryException cancel the operation and
      // are rethrown as DistributedDeploymentException.
      PerformanceMonitor.cancelOperation("Process marker for delete phase", 
                                         Thread.currentThread().getName());
      if (t instanceof DistributedDeploymentException) 
        throw (DistributedDeploymentException)t;
      else 
        throw new DistributedDeploymentException(t);
    }
    PerformanceMonitor.endOperation("Process marker for delete phase", 
                                    Thread.currentThread().getName());
    return true;
  } // processMarkerForDeletePhase()
  
  /**
   * This method will check the source repository deployable attribute of
   * all item descriptors and compare it with the deployable attribute
   * for the target repository's corresponding item descriptors. It will
   * throw an exception if it finds a mismatch.
   * @throws RepositoryException if it finds any of the deployable attributes
   * of item descriptors in the source and target repositories not to match
   **/
  protected void validateSourceAndTargetDeployableAttribute() throws RepositoryException, TransactionDemarcationException
  {
    // The deployment options map each source repository path to its target path; that mapping
    // decides which target repository is compared against each source.
    Map mappings = getDeployment().getDeploymentOptions().getRepositoryMappings();
    Set sources = getDeployment().getSourceRepositories();
    Iterator iter = sources.iterator();
    // Mismatches are collected across all repositories and descriptors first, so one exception
    // reports every problem rather than just the first.
    boolean foundProblem = false;
    List badItemsList = new ArrayList();
    
    while ( iter.hasNext() ) 
    {
      String source = (String) iter.next();
      String target = (String) mappings.get(source);
      
      Repository sourceRep = (Repository) Nucleus.getGlobalNucleus().resolveName(source);
      Repository targetRep = (Repository) Nucleus.getGlobalNucleus().resolveName(target);

      // A source whose mapped target does not resolve is skipped instead of counted as a mismatch.
      if (targetRep == null)
        continue;

      // The target's descriptor names drive the loop, so descriptors that exist only in the source
      // are never compared.
      String[] descNames = targetRep.getItemDescriptorNames();
      if (descNames == null) {
	continue;
      }

      for ( int i=0; i < descNames.length; i++) 
      {
        RepositoryItemDescriptor sourceItemDesc = sourceRep.getItemDescriptor(descNames[i]);
        RepositoryItemDescriptor targetItemDesc = targetRep.getItemDescriptor(descNames[i]);
        // Each pair must agree: both deployable or both not. For example a descriptor that is
        // deployable in the source but not in the target adds one line to badItemsList.
        if (VersionUtils.itemDeployable(sourceItemDesc) != VersionUtils.itemDeployable(targetItemDesc))
        {
          foundProblem = true;
          badItemsList.add("source repository=" + source + " target repository=" + target + " item descriptor=" + descNames[i]);
        }
      }
    }
    
    if (foundProblem) {
      // The message ends with every collected entry on its own line, built by listToString.
      throw new RepositoryException("Not all deployable attributes for source and target repositories match. " + listToString(badItemsList));
    }
         
  }
  
  /**
   * returns the list elements as a string, each preceded by a newline
   **/
  private String listToString(List pList) {
    // Each element is written after a newline, so an empty list gives an empty string and ["a",
    // "b"] gives "\na\nb".
    Iterator iter = pList.iterator();
    StringBuffer sb = new StringBuffer();
    while (iter.hasNext()) {
      sb.append("\n" + iter.next());
    }
      
    return sb.toString();
  }

  /**
   * Runs once before markers are processed, in a fixed order: for a full deployment it validates
   * deployable attributes and wipes the destinations, then it disables the destination item
   * caches, then it creates the dummy reference items. A RepositoryException, SystemException or
   * TransactionDemarcationException is not rethrown; it is logged, the deployment status is set to
   * FAILURE_RUNNING and a system error is recorded.
   */
  @Override
  protected void preDeploymentPhase(DeploymentOptions pOptions)
  {
    Deployment deployment = getDeployment();
    Throwable throwable = null;

    if (isLoggingThreadDebug())
      logDebug("Processing pre-deployment phase for repositories");

    try {
      Object fullDep = pOptions.getOption("Full Deployment");
      // The wipe runs only when the deployment is still alive, the "Full Deployment" option is
      // present with any value and the resume type is not 0.
      if (deployment.isAlive() && fullDep != null && 
	  deployment.getResumeType() != 0)
	{
	  // Validation comes before the wipe, so a deployable-attribute mismatch stops the deployment
	  // before any destination data is deleted.
	  validateSourceAndTargetDeployableAttribute();
	  prepareFullDeployment(pOptions);
	}
      
      // Caches are disabled whether or not the deployment is full.
      disableDestinationRepositoryCaches();

      // The generator made here is later used by getDummyReferenceItem to fill required references
      // during the add-update pass, and its items are deleted again in destinationSyncPhase.
      if (deployment.isAlive())
        deployment.setReferenceGenerator(ReferenceItemGenerator.
                                         generateDummyItems(deployment));
    }
    catch (RepositoryException re) {
      throwable = re;
    }
    catch (SystemException se) {
      throwable = se;
    }
    catch (TransactionDemarcationException te) {
      throwable = te;
    }
    finally {
      // Only the three caught exception types are recorded here; an unchecked exception leaves the
      // method without the status change or the system error.
      if (throwable != null) {
        if (deployment.isLoggingError())
          deployment.logError(throwable);
        deployment.getDeploymentItem().setPropertyValue("status", 
                                                        Deployment.FAILURE_RUNNING);
        deployment.
          addSystemError(RepositoryDeploymentResources.getString("RepositoryWorkerThread.ErrorDuringPredeployment"), 
          throwable, null);
      }
    }
  }

  /**
   * Runs after the marker passes: it deletes the dummy reference items made in preDeploymentPhase
   * and then asks a remote invalidator service, if one is configured, to invalidate caches.
   * Failures are recorded on the deployment in the same way as in preDeploymentPhase rather than
   * rethrown.
   */
  @Override
  protected void destinationSyncPhase(DeploymentOptions pOptions)
  {
    Deployment deployment = getDeployment();
    Throwable throwable = null;

    if (isLoggingThreadDebug())
      logDebug("Processing destination sync phase for repositories");

    try {
      // By this point the reference-update pass has replaced the dummy values on required
      // references with real ones, so the dummy items are no longer needed.
      getDeployment().getReferenceGenerator().
        deleteDummyReferenceItems(getDeployment().getDeploymentId(),
                                  getDeploymentManager());
      
      invalidateRemoteRepositoryCaches(pOptions);
    }
    catch (RepositoryException re) {
      throwable = re;
    }
    catch (ConnectException ce) {
      // ConnectException is a subclass of RemoteException, so Java requires its catch to come
      // before the RemoteException catch below.
      throwable = ce;
    }
    catch (MalformedURLException me) {
      throwable = me;
    }
    catch (NotBoundException ne) {
      throwable = ne;
    }
    catch (RemoteException re) {
      throwable = re;
    }
    finally {
      if (throwable != null) {
        if (deployment.isLoggingError())
          deployment.logError(throwable);
        deployment.getDeploymentItem().setPropertyValue("status", 
                                                        Deployment.FAILURE_RUNNING);
        deployment.
          addSystemError(RepositoryDeploymentResources.getString("RepositoryWorkerThread.ErrorDuringDestSyncPhase"), 
          throwable, null);
      }
    }
  }

  
  /**
   * Wipes every destination repository of this deployment: it queries the deploymentData items
   * that belong to the deployment id, collects the distinct destination components of entries
   * whose type is "Repository", deletes all of their items in one call and then notifies
   * deployment listeners with DELETE_ALL_COMPLETE.
   */
  private void prepareFullDeployment(DeploymentOptions pOptions) 
    throws RepositoryException, SystemException, TransactionDemarcationException
  {
    if (getDeployment().isLoggingDebug())
      logDebug("Deployment is marked as a full deployment. " +
	       "Removing all data in destinations.");

    // The ?0 placeholder is bound to the deployment id passed in the parameter array of
    // executeQuery below.
    RqlStatement statement = 
      RqlStatement.parseRqlStatement("deployment = ?0", true);
    
    RepositoryItem[] depDatas = statement.
      executeQuery(getDeploymentManager().
		   getDeploymentRepository().getView("deploymentData"),
		   new String[] { getDeployment().getDeploymentId() });
    
    if (depDatas != null)
      {
	List destReps = new ArrayList(depDatas.length);
	for (int i = 0; i < depDatas.length; i++)
	  {
	    String ddType = (String) depDatas[i].
	      getPropertyValue("type");
	    // deploymentData entries of any other type name non-repository destinations and are
	    // ignored here.
	    if (ddType.equals("Repository"))
	      {
		String dest = (String) depDatas[i].
		  getPropertyValue("destination");
		Object repository = getDeploymentManager().resolveName(dest);
		// Several deploymentData entries can share one destination; the contains check keeps each
		// repository once, so two entries naming the same destination give a list of size one.
		if (!destReps.contains(repository))
		  destReps.add(repository);
	      }
	  }

	// Listeners are notified only when something was actually wiped.
	if (destReps.size() > 0)
	  {
	    Utils.deleteAllItems(destReps);
	    getDeploymentManager().
              notifyDeploymentListeners(getDeployment().getDeploymentId(), 
                                        Deployment.DELETE_ALL_COMPLETE);
	  }
      }
  }

  /**
   * Turns off the item cache of every item descriptor in every destination repository named by the
   * deployment. Each destination must resolve to a GSARepository, otherwise the cast fails with
   * ClassCastException; a null set of names makes this a no-op.
   */
  private void disableDestinationRepositoryCaches() 
    throws RepositoryException
  {
    DeploymentManager dm = getDeploymentManager();
    Set reps = getDeployment().getDestinationRepositories();

    if (reps != null)
      {
	Iterator iter = reps.iterator();
	while (iter.hasNext()) 
	  {
	    GSARepository rep = 
	      (GSARepository) dm.resolveName((String) iter.next());

	    String[] descNames = rep.getItemDescriptorNames();
	    for (int i = 0; i < descNames.length; i++) 
	      {
		GSAItemDescriptor desc = 
		  (GSAItemDescriptor) rep.getItemDescriptor(descNames[i]);
		desc.disableItemCache();
	      }
	  }
      }
  }

  private void invalidateRemoteRepositoryCaches(DeploymentOptions pOptions) 
    throws RepositoryException, NotBoundException, ConnectException, 
           MalformedURLException, RemoteException
  {
    String host = pOptions.getOption("Remote RMI Service Host");
    
    if (StringUtils.isBlank(host))
      return;

    String port = pOptions.getOption("Remote RMI Service Port");

    if (StringUtils.isBlank(port))
      port = "8860";
    
    String serviceURI = "rmi://" + host + ":" + port + 
      "/atg/dynamo/service/GSAInvalidatorService";
    
    GSAInvalidator invalidator = (GSAInvalidator) Naming.lookup(serviceURI);
    
    // The source repository names are passed to the invalidator, each with both remaining
    // arguments null.
    Set reps = getDeployment().getSourceRepositories();
    Iterator iter = reps.iterator();
    while (iter.hasNext()) 
      invalidator.invalidate((String) iter.next(), null, null);
  }

  @Override
  protected void preGetNextSetOfMarkers()
  {
    // Clearing before each fetch keeps mBatchItems limited to the batch about to be processed, so
    // items from an earlier batch are never served.
    mBatchItems.clear();
  }

  /**
   * Preloads the source items of the whole marker batch so deployItem can skip per-item loads.
   * Three SQL queries over the deployment tables find, for this deployment and the batch's index
   * range, the deploymentData ids with their source paths, the item descriptor names per
   * deploymentData, and the item ids with their forward development line per descriptor. Ids are
   * then loaded through id-matching repository queries and stored in mBatchItems. A
   * RepositoryException or SQLException empties the cache, so every item of the batch is then
   * loaded singly by getSourceItem.
   */
  @Override
  protected void postGetNextSetOfMarkers(MutableRepositoryItem[] pMarkers)
    throws DistributedDeploymentException
  {
    // With no markers nothing is preloaded and the cache stays as preGetNextSetOfMarkers left it.
    if (pMarkers == null || pMarkers.length == 0)
      return;

    PerformanceMonitor.startOperation("Post get next set of Markers", 
                                         Thread.currentThread().getName());
      DeploymentManager dm = getDeploymentManager();
      GSARepository gsaRep = 
        (GSARepository) dm.getDeploymentRepository();
      DataSource ds = gsaRep.getDataSource();
      Connection c = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      Map reps    = null;
      Map itemDescs = null;

      // The first and last markers give the index range used in every query, so the range covers
      // exactly this batch only when the markers arrive in ascending index order.
      long lowMarkerIndex  = ((Long) pMarkers[0].
                                    getPropertyValue("index")).longValue();
      long highMarkerIndex = ((Long) pMarkers[pMarkers.length-1].
                                    getPropertyValue("index")).longValue();

      try {
        c = ds.getConnection();

        stmt = c.prepareStatement
          ("SELECT DISTINCT d.deploy_data_id, d.source " +
           "FROM das_deploy_data d, das_deploy_mark m " +
           "WHERE d.deploy_data_id=m.deployment_data AND " +
           "d.deployment=? AND " +
           "m.index_number>=? AND m.index_number<=?");
        stmt.setString(1, getDeployment().getDeploymentId());
        stmt.setLong(2, lowMarkerIndex);
        stmt.setLong(3, highMarkerIndex);
        rs = stmt.executeQuery();
        // Maps each deploymentData id to its resolved source repository; DISTINCT keeps one row
        // per id even when many markers share it.
        reps = new HashMap(11);
        while(rs.next())
          reps.put(rs.getObject(1), dm.resolveName(rs.getString(2)));
        if(rs != null) {
          rs.close();
          rs = null;
        }

        
        Iterator iter = reps.keySet().iterator();
        itemDescs = new HashMap(11);
        while(iter.hasNext())
        {
          Object ddId = iter.next();
          // The previous statement is closed before the next one is prepared, so at most one
          // statement is open on the connection at a time.
          if (stmt != null) stmt.close();
          stmt = c.prepareStatement("SELECT DISTINCT r.item_desc_name " +
                                    "FROM das_rep_mark r, das_deploy_mark d " +
                                    "WHERE d.deployment_data=? AND " +
                                    "r.rep_marker_id=d.marker_id AND " +
                                    "d.index_number>=? AND d.index_number<=?");
          stmt.setObject(1, ddId);
          stmt.setLong(2, lowMarkerIndex);
          stmt.setLong(3, highMarkerIndex);
          rs = stmt.executeQuery();
          while(rs.next())
          {
            List list = (List)itemDescs.get(ddId);
            if(list == null) {
              list = new ArrayList(20);
              itemDescs.put(ddId, list);
            }

            list.add(rs.getString(1));
          }
          if(rs != null) {
            rs.close();
            rs = null;
          }
        }
  
        iter = itemDescs.keySet().iterator();
        while(iter.hasNext())
        {
          String ddId = (String)iter.next();
          Repository r = (Repository)reps.get(ddId);
          List descNameList = (List)itemDescs.get(ddId);
          Iterator descIter = descNameList.iterator();

          while(descIter.hasNext())
          {
            String descName = (String)descIter.next();
            RepositoryView rv = null;
            QueryBuilder qb = null;
            Query q = null;
            RepositoryItem items[] = null;
            if (stmt != null) stmt.close();
            stmt = c.prepareStatement("SELECT DISTINCT r.item_id, " + 
                "d.f_src_devline_id " +
              "FROM das_rep_mark r, das_deploy_mark d " + 
              "WHERE d.deployment_data=? AND " + 
              "r.rep_marker_id=d.marker_id AND " + 
              "r.item_desc_name=? AND " +
              "d.index_number>=? AND " +
              "d.index_number<=? ");
            stmt.setString(1, ddId);
            stmt.setString(2, descName);
            stmt.setLong(3, lowMarkerIndex);
            stmt.setLong(4, highMarkerIndex);
            rs = stmt.executeQuery();
            // Rows without a development line are grouped under this sentinel; the LinkedHashMap
            // keeps the groups in the order they were first seen.
            String devlineNullIndicator = "NULL";
            Map devlineToIDsMap = new LinkedHashMap();
            while(rs.next())
            {
            	String id = rs.getString(1);
            	String devlineID = rs.getString(2);
            	if (devlineID == null) {
            		devlineID = devlineNullIndicator;
            	}
            	// A new list is created on the first id of a group; putting the list back on every
            	// row is harmless because it is the same list.
            	List idColl = (List)devlineToIDsMap.get(devlineID);
            	if (idColl == null) {
            		idColl = new ArrayList();
            	}
            	idColl.add(id);
            	devlineToIDsMap.put(devlineID, idColl);
            }
            if(rs != null) {
              rs.close();
              rs = null;
            }
            rv = r.getView(descName);
            // A source repository without a view for the descriptor cannot be queried, so the
            // preload stops with an error naming the descriptor and the repository.
            if (rv == null) {
               throw new DistributedDeploymentException(MessageFormat.
                   format(RepositoryDeploymentResources.getString("RepositoryWorkerThread.ErrorIncorrectDatasource"), 
                   descName, ((GenericService) r).getAbsoluteName()));
             }
            qb = rv.getQueryBuilder();
            Iterator iterator = devlineToIDsMap.keySet().iterator();
            while (iterator.hasNext()) {
            	DevelopmentLine currentLine = null;
            	String devlineID = (String)iterator.next();
            	List itemIds = (List)devlineToIDsMap.get(devlineID);
            	
            	int startIndex = 0;
            	// Ids are queried in chunks of at most 250. For 600 ids the loop below uses
            	// sublists [0,250), [250,500) and [500,600); after that start and end are both
            	// 600, the sublist is empty and the loop ends.
            	int endIndex = Math.min(250, itemIds.size());
            	List queryIds = itemIds.subList(startIndex, endIndex);
            	
            	// For a named development line the line is looked up first; when no version
            	// manager is configured or the lookup fails, the group is skipped with a warning
            	// and its items are later loaded one by one in deployItem.
            	if (!devlineID.equals(devlineNullIndicator)) {
            		Deployment dep = getDeployment();
            		VersionManager vm = dep.getDeploymentManager().getVersionManager();
            		if (vm == null) {
            			if (isLoggingWarning()) {
            				logWarning("An item marker specified a development " +
            						"line id but a version manager is not configured with" +
            						" the deployment manager." +
            						"Development line ID: " + devlineID);
            			}
            			continue;
            		}
            		try {
            			currentLine = vm.getLineByID(devlineID);
            		} catch (VersionException ve) {
            			if (isLoggingWarning()) {
            				logWarning("An item marker specified a development " +
            						"line which could not be read successfully. This can " +
            						"cause error during deployment of individual assets. " +
            						"Development line ID: " + devlineID);
            			}
            			continue;
            		}
            		
            	}
                // query the ids in chunks of at most 250
                while (!queryIds.isEmpty() ) {
                	// Push and pop sit in try/finally so the WorkingContext stays balanced even
                	// when the query throws.
                	try { 
                       if (currentLine != null) {
                    	   WorkingContext.pushDevelopmentLine(currentLine);
                       }
	                   // The array passed to toArray has exactly the chunk's length, endIndex
	                   // minus startIndex.
	                   q = qb.createIdMatchingQuery((String[])queryIds.toArray(new String[endIndex - startIndex]));
	                   items = rv.executeQuery(q); 
	                   if (items != null) {
	                    	 
		                	 for (int i = 0; i < items.length; i++) {
		                		 if (items[i] != null) {
		                			 // The key must match the one built in getSourceItem:
		                			 // repository absolute name, descriptor name and item id
		                			 // joined by colons, for example "/a/Repo:product:p1".
		                			 mBatchItems.put(((GenericService) r).getAbsoluteName() + ":" +
				                              descName + ":" +
				                              items[i].getRepositoryId(), items[i]);
		                		 } else if (isLoggingWarning()) {
		                			 logWarning("A null item was found when populating " +
		                					 "mBatchItems cache map: " + descName + ":" +
		                					 queryIds.get(i) + " in repository " + 
		                					 ((GenericService) r).getAbsoluteName());
		                		 }
		                	 }
	                    }
                	} finally {
                		if (currentLine != null) {
                			WorkingContext.popDevelopmentLine();
                		}
                	}
                	startIndex = endIndex;
                	endIndex = Math.min(endIndex + 250, itemIds.size());
                	queryIds = itemIds.subList(startIndex, endIndex);
                }
            }
            items = null;
          }
        }

        if (isLoggingThreadDebug())
          logDebug("Preloaded " + mBatchItems.size() + " items");
      }
      catch (RepositoryException re) {
        PerformanceMonitor.cancelOperation("Post get next set of Markers", 
                                           Thread.currentThread().getName());
        // Partial results are dropped, so a failed preload never leaves only part of the batch in
        // the cache.
        mBatchItems.clear();
        if (isLoggingThreadDebug())
          logDebug("Got exception when preloading source items. " +
               "Will load source items individually. Preloaded " + 
               mBatchItems.size() + " items out of " + 
               ((Integer)getDeployment().getDeploymentItem().
                getPropertyValue("threadBatchSize")).toString() + 
               " before exception occurred. " + re.getMessage());
      }
      catch (SQLException sqle) {
        PerformanceMonitor.cancelOperation("Post get next set of Markers", 
                                           Thread.currentThread().getName());
        mBatchItems.clear();
        if (isLoggingThreadDebug())
          logDebug("Got exception when preloading source items. " + 
               "Will load source items individually. Preloaded " + 
               mBatchItems.size() + " items out of " + 
               ((Integer)getDeployment().getDeploymentItem().
                getPropertyValue("threadBatchSize")).toString() + 
               " before exception occurred. " + sqle.getMessage());
      }
      finally {
        // Each close has its own try so a failure closing one resource does not stop the others
        // from being closed.
        try {
          if (rs != null) rs.close();
        } catch (SQLException se) { rs = null; }

        try {
          if (stmt != null) stmt.close();
        } catch (SQLException se) { stmt = null; }

        try {
          if (c != null) c.close();
        } catch (SQLException se) { c = null; }
        PerformanceMonitor.endOperation("Post get next set of Markers", 
                                        Thread.currentThread().getName());
      }
  }

  /**
   * Returns the source item from the preloaded batch when present; otherwise it loads it from the
   * repository in the current WorkingContext, which deployItem has already set to the marker's
   * development line when one was given.
   */
  private RepositoryItem getSourceItem(Repository pRep, String pItemDescName, String pItemId)
    throws RepositoryException, DistributedDeploymentException
  {
    // See if the source item is in the preloaded set of batch items
    if (!mBatchItems.isEmpty()) {
      // The lookup key uses the same absolute-name, descriptor and id format that
      // postGetNextSetOfMarkers stores under.
      RepositoryItem item = (RepositoryItem)mBatchItems.get(
           ((GenericService) pRep).getAbsoluteName() + 
           ":" + pItemDescName + ":" + pItemId);
      if (item != null) {
        if (isLoggingItemDebug())
          logDebug("Source item found in preloaded set of items (mBatchItems): " + item);
        return item;
      }
    }

    if (isLoggingItemDebug())
      logDebug("Source item NOT found in preloaded set of items (mBatchItems): " + 
           pRep.getRepositoryName() + ":" + pItemDescName + ":" + pItemId);

    // Have to query it individually
    return pRep.getItem(pItemId, pItemDescName);
  }

  /**
   * Deploys the item referenced by a marker
   **/

  protected void deployItem(String pPhase, Repository pSourceRep, MutableRepository pDestRep, String pItemDescName,
                            String pItemId, String pSourceDevelopmentLineID, String pAction,
                            DeploymentOptions pOptions)
    throws RepositoryException, DistributedDeploymentException
  {
    // Deploys one item for the given phase: it pushes the marker's development line if one is
    // given, loads the source item, skips non-deployable descriptors, finds or creates the
    // destination item, copies the properties chosen for this phase, then adds or updates the
    // destination item and, in the reference pass, optionally validates it. The pushed line is
    // popped in the finally block whatever happens.
    boolean linePushed = false;
    try {
      
      if (pSourceDevelopmentLineID != null) {            
        // getNonNullDevline throws instead of returning null, so a line that cannot be found stops
        // the deployment of this item before anything is read.
        DevelopmentLine line = getNonNullDevline(pSourceDevelopmentLineID);
        WorkingContext.pushDevelopmentLine(line);
        linePushed = true;
      }
      
      RepositoryItem sourceItem = getSourceItem(pSourceRep, pItemDescName, pItemId);
      // A missing source item is an error in both passes; nothing is written to the destination.
      if (sourceItem == null) {
        throw new DistributedDeploymentException(
          RepositoryDeploymentResources.getString("RepositoryWorkerThread.66") +
          pItemDescName +
          RepositoryDeploymentResources.getString("RepositoryWorkerThread.137") +
          pItemId + RepositoryDeploymentResources.getString("RepositoryWorkerThread.138") +
          ((GenericService) pSourceRep).getAbsoluteName() +
          RepositoryDeploymentResources.getString("RepositoryWorkerThread.139"));
      }
  
      RepositoryItemDescriptor sourceItemDesc = sourceItem.getItemDescriptor();
  
      // Items of non-deployable descriptors return quietly without touching the destination.
      if (!VersionUtils.itemDeployable(sourceItemDesc))
      {
        if (isLoggingItemDebug())
          logDebug("Item descriptor " + pItemDescName + " in the " + ((GenericService) pSourceRep).getAbsoluteName() +
              " repository is marked as non-deployable. Skipping deployment of this item with id " + pItemId);
        return;  // drop out now
      }
  
      MutableRepositoryItem destItem = null;
      String strictString = pOptions.getOption("strictRepositoryOperations");
      // Strict mode is on only when the option is exactly "true"; a missing option or any other
      // value means non-strict.
      boolean strict = ((strictString != null) && (strictString.equals("true")));
      boolean shouldCreateItem = false;
  
      // Cases for the add-update pass: Update with an existing item reuses it; Update with a
      // missing item throws when strict and creates it when not; Add without strict reuses an
      // existing item or creates a missing one; Add with strict always creates. Any other action
      // leaves destItem null, which fails below.
      if (Deployment.ADD_UPDATE_PHASE.equals(pPhase)) {
        /*
         * Now we need to ensure the destination item exists.  The Strict repository operations option
         * controls the behavior of this operation.
         */
        if ("Update".equals(pAction)) {
          // If it's an update, get the item
          destItem = (MutableRepositoryItem)pDestRep.getItem(pItemId, pItemDescName);  
          // If strict operations is on and the item doesn't exist, throw an exception
          if ((destItem == null)) {
            if (strict) {
              throw new DistributedDeploymentException(RepositoryDeploymentResources.getString("RepositoryWorkerThread.65") +
              sourceItem.getRepositoryId() + RepositoryDeploymentResources.getString("RepositoryWorkerThread.142") +
              ((GenericService) pDestRep).getAbsoluteName());
            } else {
              // Otherwise we're going to try to create the item.
              shouldCreateItem = true;
            }
          }
        } else if ("Add".equals(pAction)) {
          // The action can be add when the destination object already exists.
          if (!strict) {
            // If strict is not turned on we'll see if the item exists, and if
            // it does, then we get it and move on.
            destItem = (MutableRepositoryItem)pDestRep.getItem(pItemId, pItemDescName);     
            // If we couldn't find the item, then we're going to need to create it.
            if (destItem == null) {
              shouldCreateItem = true;
            }      
          } else {
            // Otherwise, we're going to need to attempt to Create it, regardless of whether it
            // already exists.
            shouldCreateItem = true;
          }
        }
        if (shouldCreateItem) {
            if (isLoggingItemDebug())
              logDebug("Creating item " + pItemDescName + ":" + pItemId + " in destination repository " + ((GenericService) pDestRep).getAbsoluteName());
            // createItem gives a transient item that is not stored until addItem is called further
            // down.
            destItem = pDestRep.createItem(pItemId, pItemDescName);
        }
      } // end phase == add-update
      else { // reference phase
        // The destination item must already exist.
        destItem = (MutableRepositoryItem)pDestRep.getItem(pItemId, pItemDescName);   
      }
      
      // Get the property descriptors
      PropertyDescriptorInfo pdi = getPropertyDescriptorInfo(pPhase, pSourceRep, pDestRep, pItemDescName);
  
      if (sourceItem == null)
        throw new DistributedDeploymentException(
          RepositoryDeploymentResources.getString("RepositoryWorkerThread.64") +
          pItemDescName + RepositoryDeploymentResources.getString("RepositoryWorkerThread.147") + pItemId + 
          RepositoryDeploymentResources.getString("RepositoryWorkerThread.148"));
  
      // Reached when the action matched no case or the reference pass found no destination item.
      if (destItem == null)
        throw new DistributedDeploymentException(
          RepositoryDeploymentResources.getString("RepositoryWorkerThread.149") +
          pItemDescName + RepositoryDeploymentResources.getString("RepositoryWorkerThread.150") + pItemId + 
          RepositoryDeploymentResources.getString("RepositoryWorkerThread.151"));
  
      DevelopmentLine sourceDevline = pSourceDevelopmentLineID == null ? null : getNonNullDevline(pSourceDevelopmentLineID);
      // The phase's cached descriptor lists decide which properties are copied: the required list
      // is filled only for the add-update pass.
      copyRepositoryItemProperties(sourceItem, destItem, pdi.getDestinationPropertyDescriptors(), 
                                   pdi.getRequiredPropertyDescriptors(), sourceDevline);

      // If destination item is transient (just created) then call add item.
      // Else if its persistent then call update item.
      if (destItem.isTransient() && pPhase.equals(Deployment.ADD_UPDATE_PHASE))
      {
        // Only a transient item in the add-update pass is added; a reused item, or any item in the
        // reference pass, goes through updateItem instead.
        if (isLoggingItemDebug())
          logDebug("Adding item " + pItemDescName + ":" + pItemId + " to destination repository " + ((GenericService) pDestRep).getAbsoluteName());
        pDestRep.addItem(destItem);
      }
      else
      {
        // For non-GSA items the saved value defaults to true; it is only restored on GSAItem
        // instances, so the default is never applied.
        boolean oldUpdateReferencesFlag = true;
        
        if (destItem instanceof GSAItem)
          oldUpdateReferencesFlag = ((GSAItem) destItem).getUpdateReferencesFlag();
          
        try {
          // The update-references flag is turned off for this single update and restored in the
          // finally block, even when updateItem throws.
          if (destItem instanceof GSAItem)
          {
            // make sure you are not updating references
            ((GSAItem) destItem).setUpdateReferencesFlag(false);
          }
          pDestRep.updateItem(destItem);
        }
        catch(ConcurrentUpdateException e)
        {
          // A concurrent update is logged with the item id and rethrown unchanged, so the caller's
          // marker handler wraps it.
          Deployment dep = getDeployment();
          if(dep.isLoggingError())
            dep.logError(RepositoryDeploymentResources.getString("RepositoryWorkerThread.ConcurrentUpdateExceptionWhileUpdatingItem") + destItem.getRepositoryId(), e);
          throw e;
        }
        finally {
          if (destItem instanceof GSAItem)
            ((GSAItem) destItem).setUpdateReferencesFlag(oldUpdateReferencesFlag);
        }
      }
  
      // Validation runs only in the reference pass and only when the "validate" option is exactly
      // "true"; any difference between source and destination item fails the item, with the
      // differences in the message.
      if (Deployment.REFERENCE_UPDATE_PHASE.equals(pPhase) && pOptions != null) {
        String validate = pOptions.getOption("validate");
  
        if (validate != null && validate.equals("true")) {
          PropertyChangeList diffs = Diff.getDifferences(mChangeFinder, sourceItem, destItem);
          if (diffs != null && !diffs.isEmpty())
            throw new DistributedDeploymentException(
              RepositoryDeploymentResources.getString("RepositoryWorkerThread.156") + 
              diffs);
        }
      }
    } finally {
      // pop out the development line.
      if (linePushed) {
        // Popped only when this call pushed, so a context set by the caller is never removed here.
        WorkingContext.popDevelopmentLine();
      }
    }
  } // end of deployItem

  /**
   * Copies the property values of the source item to the destination item
   * @param pDestItem - destination item, needs to be of type MutableRepositoryItem.
   *
   **/
  private void copyRepositoryItemProperties(RepositoryItem pSrcItem, 
                                            MutableRepositoryItem pDestItem,
                                            Collection pDestPropDescs,
                                            Collection pReqDestPropDescs,
                                            DevelopmentLine pDevline)
    throws RepositoryException
  {
    // Copies properties in two passes. First each required single-reference property is set to a
    // dummy item from the reference generator, because the item must hold a value for those before
    // it can be inserted. Then the phase's normal properties are copied: multivalued references
    // through copyMultivaluedReferenceProperty, multivalued primitives through
    // copyMultivaluedPrimitiveProperty, single references by looking up the same id in the
    // destination, and scalars as they are. In the reference pass the required list is empty, so
    // only the second loop runs.
    if (isLoggingItemDebug())
      logDebug("Copying properties for item " + pSrcItem.getItemDescriptor().getItemDescriptorName() + ":" + pSrcItem.getRepositoryId());
  
    Object value = null;
  
    Iterator iter = pReqDestPropDescs.iterator();
    while (iter.hasNext())
    {
      RepositoryPropertyDescriptor destPropDesc = (RepositoryPropertyDescriptor)iter.next();
      String name = destPropDesc.getName();
      // Required properties must be set before other properties for insert to work.
      // Set to a dummy reference.
      if (destPropDesc.getPropertyType() == RepositoryItem.class)
      {
        // The dummy is taken from the repository and descriptor the destination property points
        // to, not from the source side.
        RepositoryItemDescriptor referencedItemDesc = destPropDesc.getPropertyItemDescriptor();
        // get the dummy reference item
        value = getDummyReferenceItem((MutableRepository)referencedItemDesc.getRepository(),
                                          referencedItemDesc.getItemDescriptorName(),
                                          (GSAPropertyDescriptor) destPropDesc);
        if (isLoggingPropertyDebug())
          logDebug("Setting required property to dummy item: " + name + 
            " value: " + (value == null ? "null" : value.toString()));
        pDestItem.setPropertyValue(name, value);
      }
    } // end for - required properties
  
    iter = pDestPropDescs.iterator();
    // Process the rest of the properties
    while (iter.hasNext())
    {
      RepositoryPropertyDescriptor destPropDesc = (RepositoryPropertyDescriptor)iter.next();
      String name = destPropDesc.getName();
  
      if (destPropDesc.isMultiValued())
      {
        if (destPropDesc.getComponentPropertyType() == RepositoryItem.class)
        {
          // The helper returns the new value; array results come back as RepositoryItem[], while a
          // null means the source value was null or of an unhandled type, and null is then set on
          // the destination.
          value = copyMultivaluedReferenceProperty(pSrcItem, pDestItem, name, destPropDesc);
          if (value != null && value.getClass().isArray())
            pDestItem.setPropertyValue(name, (RepositoryItem[])value);
          else
            pDestItem.setPropertyValue(name, value);
        }
        else
        {
          // Multivalued primitive types set the destination directly.
          copyMultivaluedPrimitiveProperty(pSrcItem, pDestItem, name);
        }
      }
      else
      {
        // Type is a reference, set to the actual value.
        if (destPropDesc.getPropertyType() == RepositoryItem.class) {
          // A single reference is copied by id: the item with the same repository id is looked up
          // in the repository of the destination property's item descriptor.
          RepositoryItem refItem = (RepositoryItem)getSourceItemPropertyValue(pSrcItem,
                                                       destPropDesc.getName());
  
          if (refItem == null)
            value = null;
          else
          {
            // There's an item value, we need to find it in destination rep
            Repository destRep = destPropDesc.getPropertyItemDescriptor().getRepository();
            // If the referenced item has not yet been deployed, getItem gives null and the
            // property is set to null.
            value = destRep.getItem(refItem.getRepositoryId(), 
                      destPropDesc.getPropertyItemDescriptor().getItemDescriptorName());
          }
  
          // If not found for a required property, log an error.
          if ((value == null) && destPropDesc.isRequired() && getDeploymentManager().isLoggingError())
          {
            // A missing target for a required reference is only logged; the null value is still
            // written.
            getDeploymentManager().logError(RepositoryDeploymentResources.getString("RepositoryWorkerThread.165") + destPropDesc.getName() + RepositoryDeploymentResources.getString("RepositoryWorkerThread.166") + 
                                 pDestItem.getItemDescriptor().getItemDescriptorName() + RepositoryDeploymentResources.getString("RepositoryWorkerThread.167") + pSrcItem.getRepositoryId() + 
                                 RepositoryDeploymentResources.getString("RepositoryWorkerThread.168") + destPropDesc.getPropertyItemDescriptor().getItemDescriptorName() + 
                                 RepositoryDeploymentResources.getString("RepositoryWorkerThread.169") + pDestItem.getRepositoryId());
          }
        } // end of "the property type is a repository item".
        else {
          // Non-reference scalars are set to the source value as it is, including null.
          value = getSourceItemPropertyValue(pSrcItem, name);
        }
        
        if (isLoggingPropertyDebug())
          logDebug("Copying property: " + name + " value: " + (value == null ? "null" : value.toString()));
        pDestItem.setPropertyValue(name, value);
      }
    } // end for each dest prop descriptor
  } // end of copyRepositoryItemProperties

  private Object getSourceItemPropertyValue(RepositoryItem pSrcItem, String name) {
    
    // All reads of source property values pass through this one method.
    return pSrcItem.getPropertyValue(name);
    
  }
  
  /**
   * copies a "multivalued" primitive value that may be contained as concrete
   * collections or an array
   * @param pSrcItem source item, to read the data from
   * @param pDestItem destination item, to set the data in
   * @param pPropertyName name of property to copy
   */
  private void copyMultivaluedPrimitiveProperty(RepositoryItem pSrcItem, MutableRepositoryItem pDestItem, String pPropertyName)
    throws RepositoryException {
    // A null source value returns without touching the destination property. Lists, maps and sets
    // are copied into a new ArrayList, HashMap or HashSet, so the destination never holds the
    // source's own collection instance.
    Object srcValue = getSourceItemPropertyValue(pSrcItem, pPropertyName);
    if (srcValue == null)
      return;
    Object destValue = null;
    if (srcValue instanceof List)
    {
      List srcList = (List)srcValue;
      destValue = new ArrayList(srcList.size());
      ((List)destValue).addAll(srcList);
      pDestItem.setPropertyValue(pPropertyName, destValue);
    }
    else if (srcValue instanceof Map)
    {
      // copy the map entries into a new map
      Map srcMap = (Map)srcValue;
      destValue = new HashMap();
      ((Map)destValue).putAll(srcMap);
      pDestItem.setPropertyValue(pPropertyName, destValue);
    }
    else if (srcValue instanceof Set)
    { // copy into another set
      Set srcSet = (Set)srcValue;
      destValue = new HashSet();
      ((Set)destValue).addAll(srcSet);
      pDestItem.setPropertyValue(pPropertyName, destValue);
    }
    else if (srcValue.getClass().isArray()) {
      // copy an array
      Object[] srcArray = (Object[]) srcValue;
      // An existing destination array of the same length is reused and overwritten in place;
      // otherwise a new array is made below.
      destValue = (Object[])pDestItem.getPropertyValue(pPropertyName);
      // compare the arrays. if their lengths aren't the
      // same, we'll need to assign a new array
      if (destValue == null || ((Object[]) destValue).length != srcArray.length) {
        // destValue is null or else not equal lengths; assign
        // based on the destination prop descriptor
        RepositoryPropertyDescriptor pDesc = (RepositoryPropertyDescriptor)
                   pDestItem.getItemDescriptor().getPropertyDescriptor(pPropertyName);
        // The component type of the destination property picks the array class, so a String
        // component with three source elements gives new String[3]; unlisted types get an Object
        // array.
        Class componentType = pDesc.getComponentPropertyType();
        // instanciate some object equivalent
        if (componentType == String.class)
          destValue = new String[srcArray.length];
        else if (componentType == Integer.class)
          destValue = new Integer[srcArray.length];
        else if (componentType == Long.class)
          destValue = new Long[srcArray.length];
        else if (componentType == Short.class)
          destValue = new Short[srcArray.length];
        else if (componentType == Character.class)
          destValue = new Character[srcArray.length];
        else if (componentType == Byte.class)
          destValue = new Byte[srcArray.length];
        else if (componentType == Boolean.class)
          destValue = new Boolean[srcArray.length];
        else if (componentType == Double.class)
          destValue = new Double[srcArray.length];
        else if (componentType == Float.class)
          destValue = new Float[srcArray.length];
        else if (componentType == Timestamp.class)
          destValue = new Timestamp[srcArray.length];
        else if (componentType == Date.class)
          destValue = new Date[srcArray.length];
        else if (componentType == java.util.Date.class)
          destValue = new java.util.Date[srcArray.length];
        else
          // in the end, if the type is just an Object (primitive)
          // then declare the array as an array of Objects
          destValue = new Object[srcArray.length];
      }
      // copy the array
      System.arraycopy(srcArray, 0, destValue, 0, srcArray.length);
      // set the property value
      pDestItem.setPropertyValue(pPropertyName, destValue);
    }
  }

  /**
   * builds the destination value of a "multivalued" reference property that
   * may be contained as concrete collections or an array
   * @param pSrcItem source item, to read the data from
   * @param pDestItem destination item the value is built for
   * @param pPropertyName name of property to copy
   * @param pDestPropDesc The property descriptor from the *DESTINATION* item being copied
   * @return the value for the destination property, or null if the source value is null
   */
  private Object copyMultivaluedReferenceProperty(RepositoryItem pSrcItem, 
                                                  MutableRepositoryItem pDestItem,
                                                  String pPropertyName, 
                                                  RepositoryPropertyDescriptor pDestPropDesc)
    throws RepositoryException
  {
    // Strict mode is read from the deployment's own options rather than from the options passed to
    // deployItem.
    Deployment deployment = getDeployment();
    String strictString = deployment.getDeploymentOptions().getOption("strictRepositoryOperations");
    boolean strict = ((strictString != null) && (strictString.equals("true")));
    Object srcValue = getSourceItemPropertyValue(pSrcItem, pPropertyName);

    // Returns the value to set on the destination, with each referenced element replaced by the
    // item of the same id in the destination repository. A missing element is logged; in
    // non-strict mode it is left out, in strict mode a null takes its place. For a list [A, B]
    // with B missing, non-strict gives [A'] and strict gives [A', null]. Values of a type other
    // than List, Map, Set or array give null.
    if (srcValue == null)
      return null;

    Object value = null;
    // Both the element descriptor name and the repository to search come from the destination
    // property, so elements are looked up where the destination expects them.
    String componentItemDescName = pDestPropDesc.getComponentItemDescriptor().getItemDescriptorName();
    MutableRepository destRep = (MutableRepository)
                                pDestPropDesc.getComponentItemDescriptor().getRepository();

    if (srcValue instanceof List)
    {
      List list = (List) srcValue;

      // For multivalued, get the items from the destination repository
      value = new ArrayList(list.size());
      List listValue = (List)value;
      Iterator iter = list.iterator();
      while (iter.hasNext()) {
        RepositoryItem item = (RepositoryItem)iter.next();
        RepositoryItem e = destRep.getItem(item.getRepositoryId(), componentItemDescName);

         // So if we had something to get, but didn't get anything, log a warning 
         if ( item != null && e == null ) {
           logReferenceWarning(item.getRepositoryId(), pPropertyName, pDestItem.getRepositoryId());

             if (!strict) 
               continue; // only continue if we're not strict  
         }
         if (isLoggingPropertyDebug())
           logDebug("Copying element in list property " + 
                    pPropertyName + " with id " + item.getRepositoryId() + 
                    " and item type " + componentItemDescName + " from source item " +
                    pSrcItem.getItemDescriptor().getItemDescriptorName() + 
                    ":" + pSrcItem.getRepositoryId() + " to destination item " + 
                    pDestItem.getItemDescriptor().getItemDescriptorName() + ":" +
                    pDestItem.getRepositoryId());
         listValue.add(e);
       }
    }
    else if (srcValue instanceof Map)
    {
      // A map property can name a CustomDeployProcessor class in its source descriptor attribute
      // "customDeployProcessor"; the class is created with its no-argument constructor on every
      // call, and its result replaces the whole value.
      boolean customDeployProcessorCalculated = false;
      Map map = (Map)srcValue;
      value = new HashMap();
      Map mapValue = (Map)value;
      // Look to see if it is a custom deploy process calculated property
      Object customDeployProcessorString = 
          pSrcItem.getItemDescriptor().getPropertyDescriptor( pPropertyName ).getValue( "customDeployProcessor" );
      if ( customDeployProcessorString != null) {
        try {
          Class clazz = Class.forName( (String)customDeployProcessorString );
          CustomDeployProcessor customDeployProcessor = (CustomDeployProcessor)clazz.newInstance();
          
          value = customDeployProcessor.processValue( pSrcItem, pDestItem, pPropertyName,  pDestPropDesc, (Map) srcValue );
          customDeployProcessorCalculated = true;
        } catch (ClassNotFoundException cnfe) {
          // If the class cannot be loaded or created, the warning is logged and the default
          // element-by-element copy below runs instead.
          if( isLoggingWarning() ) {
              logWarning( "Attempt to process with custom deployment failed with ClassNotFoundException:" + customDeployProcessorString);
          }
        } catch (InstantiationException ie) {
          if( isLoggingWarning() ) {
            logWarning( "Attempt to process with custom deployment failed with InstantiationException:" + customDeployProcessorString);
          }
        } catch (IllegalAccessException iae) {
          if( isLoggingWarning() ) {
            logWarning( "Attempt to process with custom deployment failed with IllegalAccessException:" + customDeployProcessorString);
          }
        }
      } 
      // The default map copy keeps each key and replaces only the value with its destination item.
      if( customDeployProcessorCalculated  == false ) {
        Iterator iter = map.keySet().iterator();
        while (iter.hasNext())
        {
         Object key = iter.next();
         // get the corresponding item 
         RepositoryItem item = (RepositoryItem) map.get(key);
         RepositoryItem element = destRep.getItem(item.getRepositoryId(), componentItemDescName);

         // So if we had something to get, but didn't get anything, log a warning 
        if ( item != null && element == null ) {
          logReferenceWarning(item.getRepositoryId(), pPropertyName, pDestItem.getRepositoryId());
            if (!strict) 
              continue; // only continue if we're not strict  
        }

        if (isLoggingPropertyDebug())
          logDebug("Copying element in map property " + 
                   pPropertyName + " with key " + key + " and with id " + 
                   item.getRepositoryId() + " and item type " + 
                   componentItemDescName + " from source item " +
                   pSrcItem.getItemDescriptor().getItemDescriptorName() + ":" + 
                   pSrcItem.getRepositoryId() + " to destination item " + 
                   pDestItem.getItemDescriptor().getItemDescriptorName() + ":" + 
                   pDestItem.getRepositoryId());
        mapValue.put(key, element);
        }
      }
    }
    else if (srcValue instanceof Set)
    {
      // For multivalued, get the items from the destination repository
      Set set = (Set)srcValue;
      value = new HashSet(set.size());
      Set setValue = (Set)value;
      Iterator iter = set.iterator();
      while (iter.hasNext())
      { 
        RepositoryItem item = (RepositoryItem)iter.next();
        RepositoryItem e = destRep.getItem(item.getRepositoryId(), componentItemDescName);

         // So if we had something to get, but didn't get anything, log a warning 
        if ( item != null && e == null ) {
          logReferenceWarning(item.getRepositoryId(), pPropertyName, pDestItem.getRepositoryId());
            if (!strict) 
              continue; // only continue if we're not strict  
        }

        if (isLoggingPropertyDebug())
          logDebug("Copying element in set property " + 
                   pPropertyName + " with id " + item.getRepositoryId() + 
                   " and item type " + componentItemDescName + " from source item " + 
                   pSrcItem.getItemDescriptor().getItemDescriptorName() + ":" + 
                   pSrcItem.getRepositoryId() + " to destination item " + 
                   pDestItem.getItemDescriptor().getItemDescriptorName() + ":" + 
                   pDestItem.getRepositoryId());
        setValue.add(e);
      }
    }
    else if (srcValue.getClass().isArray()) {
      // Elements are gathered in a list so skipped ones shrink the result: three elements with one
      // missing in non-strict mode give an array of length two.
      RepositoryItem[] array = (RepositoryItem[])srcValue;
      List valueList = new ArrayList(array.length);

      // Do it this way so that valueList's size can be less than array's length
      for (int i = 0; i < array.length; i++) {
        RepositoryItem item = array[i];
        RepositoryItem e = destRep.getItem(item.getRepositoryId(), componentItemDescName);

         // So if we had something to get, but didn't get anything, log a warning 
        if ( item != null && e == null ) {
          logReferenceWarning(item.getRepositoryId(), pPropertyName, pDestItem.getRepositoryId());
            if (!strict) 
              continue; // only continue if we're not strict  
        }

        if (isLoggingPropertyDebug())
          logDebug("Copying element in array property " + 
                   pPropertyName + " with id " + item.getRepositoryId() + 
                   " and item type " + componentItemDescName + " from source item " +
                   pSrcItem.getItemDescriptor().getItemDescriptorName() + ":" + 
                   pSrcItem.getRepositoryId() + " to destination item " + 
                   pDestItem.getItemDescriptor().getItemDescriptorName() + ":" + 
                   pDestItem.getRepositoryId());
        valueList.add(e);
      }

      value = (RepositoryItem[]) valueList.toArray(new RepositoryItem[valueList.size()]);
    }

    return value;
  } // end of copyMultivaluedReferenceProperty

  /**
   * Get a non null dev line
   * 
   * @param pSourceDevelopmentLineID the id of the development line to look up
   *
   * @return the development line with that id
   *
   * @throws DistributedDeploymentException if no version manager is configured,
   * the line cannot be read or no line exists for the id
   */
  private DevelopmentLine getNonNullDevline(String pSourceDevelopmentLineID) throws DistributedDeploymentException
  {
    // Never returns null: a missing version manager, a failed lookup or an unknown id all throw
    // DistributedDeploymentException, and a null id throws IllegalArgumentException. Both callers
    // only call it with a non-null id.
    if (pSourceDevelopmentLineID != null) {
      Deployment dep = getDeployment();
      VersionManager vm = dep.getDeploymentManager().getVersionManager();
      
      if (vm == null) {
        throw new DistributedDeploymentException("An item marker specified a development " +
                "line id but a version manager is not configured with" +
                " the deployment manager." +
                "Development line ID: " + pSourceDevelopmentLineID);
      }
      DevelopmentLine currentLine;
      try {
        currentLine = vm.getLineByID(pSourceDevelopmentLineID);
        if (currentLine == null) {
          throw new DistributedDeploymentException("An item marker specified a development " +
            "line ID but a development line for that ID was not found." +
            "Development line ID: " + pSourceDevelopmentLineID);
        } else {
          return currentLine;
        }
      }catch (VersionException ve) {
        throw new DistributedDeploymentException(ve);
      }
    } else {
      throw new IllegalArgumentException("pSourceDevelopmentLineID cannot be null.");  
    }
  }
  
  private void logReferenceWarning(String pReferencedId, String pPropertyName, String pReferencingId) {
    // The resource pattern gets the referenced id as {0}, the property name as {1} and the
    // referencing item's id as {2}.
    String format = RepositoryDeploymentResources.getString("RepositoryWorkerThread.MissingTargetItemInDeployedList");
    Object[] args = { pReferencedId, pPropertyName, pReferencingId };
    String warning = MessageFormat.format(format, args);
    Deployment deployment = getDeployment();
    // Logged on the deployment's logger, and only when its warning level is enabled.
    if (deployment.isLoggingWarning()) {
      deployment.logWarning(warning);
    }
  }

  /**
   * Returns the cached property descriptor info for the source repository
   * and item descriptor of the given phase. If it is not cached yet, it is
   * gathered from the source and destination item descriptors and cached.
   *
   */
  private PropertyDescriptorInfo getPropertyDescriptorInfo(String pPhase, Repository pSourceRep,
                              Repository pDestRep, String pItemDescriptorName)
    throws RepositoryException
  {
    // Two-level cache per phase: source repository absolute name, then item descriptor name, then
    // the computed info. The destination repository is not part of the key, so the first
    // destination seen for a given source and descriptor decides what is cached for that pair.
    Map itemDescNameMap;

    if (pPhase.equals(Deployment.ADD_UPDATE_PHASE))
      itemDescNameMap = (Map)mAddUpdatePropertyDescriptorInfos.
        get(((GenericService) pSourceRep).getAbsoluteName());
    else
      itemDescNameMap = (Map)mReferenceUpdatePropertyDescriptorInfos.
        get(((GenericService) pSourceRep).getAbsoluteName());

    if (itemDescNameMap != null)
    {
      // Good, found a map for the source repository
      PropertyDescriptorInfo info = 
        (PropertyDescriptorInfo)itemDescNameMap.get(pItemDescriptorName);

      if (info != null)
        // Good, found info for that item descriptor name in that repository mapping
        return info;
    }

    // If we got here, we haven't found the property descriptor info last recorded,
    // So we have to set it.


    // Get the source and destination item descriptors
    RepositoryItemDescriptor srcDesc = pSourceRep.getItemDescriptor(pItemDescriptorName);

    // Both descriptors must exist; a missing one throws before anything is cached, so the next
    // call tries again.
    if (srcDesc == null)
      throw new RepositoryException(
        RepositoryDeploymentResources.getString("RepositoryWorkerThread.170") + 
        pItemDescriptorName + RepositoryDeploymentResources.getString("RepositoryWorkerThread.171"));

    RepositoryItemDescriptor destDesc = pDestRep.getItemDescriptor(pItemDescriptorName);

    if (destDesc == null)
      throw new RepositoryException(
        RepositoryDeploymentResources.getString("RepositoryWorkerThread.172") + 
        pItemDescriptorName + RepositoryDeploymentResources.getString("RepositoryWorkerThread.173"));

    // Now generate the collection of property descriptors
    PropertyDescriptorInfo info = gatherPropertyDescriptors(pPhase, srcDesc, destDesc);
    // The inner map for a source repository is created on first use and stored in the map for the
    // current phase.
    if (itemDescNameMap == null)
    {
      itemDescNameMap = new HashMap(11);
      if (pPhase.equals(Deployment.ADD_UPDATE_PHASE))
        mAddUpdatePropertyDescriptorInfos.put(
          ((GenericService) pSourceRep).getAbsoluteName(), itemDescNameMap);
      else
        mReferenceUpdatePropertyDescriptorInfos.put(
           ((GenericService) pSourceRep).getAbsoluteName(), itemDescNameMap);
    }
    itemDescNameMap.put(pItemDescriptorName, info);
    return info;
  } // end of getPropertyDescriptorInfo

  private PropertyDescriptorInfo gatherPropertyDescriptors(String pPhase, 
    RepositoryItemDescriptor srcDesc, RepositoryItemDescriptor destDesc)
  {
    // Filters the destination descriptor's properties into the lists copied during one phase. A
    // property is skipped when the source has no property of that name, when the source marks it
    // non-deployable, or when it is derived, not persistent, not writable, not readable, or the
    // id, version or subtype property of a GSA descriptor. For example with name (string), parent
    // (required reference), children (list of references) and tags (list of strings), add-update
    // gives copy [name, tags] and required [parent]; reference update gives copy [parent,
    // children].
    DynamicPropertyDescriptor[] allPropDescs = 
                                destDesc.getPropertyDescriptors();

    Collection destPropDescs = new ArrayList(allPropDescs.length);
    Collection reqDestPropDescs = new ArrayList(allPropDescs.length);
    
    for (int i = 0; i < allPropDescs.length; i++)
    {
      String name = allPropDescs[i].getName();

      DynamicPropertyDescriptor srcPropDesc = srcDesc.getPropertyDescriptor(name);
      if (srcPropDesc == null)
      {
        if (isLoggingPropertyDebug())
          logDebug("Property " + name + " does not exist in source descriptor, skipping copy for all items");
        continue;
      }

      // if propDesc with same name from source descriptor has deployable=false, then skip it
      Object ddo = srcPropDesc.getValue( "deployable" );
      String deploy = null;
      // The "deployable" attribute may be a Boolean or a String; false in either form, in any
      // letter case for the string, excludes the property.
      if (ddo instanceof Boolean) {
        deploy = ((Boolean)ddo).booleanValue() ? "true" : "false";
      } else
        deploy = (String)ddo;
      
      if (deploy != null && deploy.equalsIgnoreCase("false"))
      {
        if (isLoggingPropertyDebug())
          logDebug("Property " + name + " is marked as not deployable, skipping for all items");
        continue;
      }

      // If the pdesc is an "isDerived" property, skip it.  Source items shouldn't have derived values
      // that get stuck into a destination.
      if (((RepositoryPropertyDescriptor)allPropDescs[i]).isDerived()) {
        if (isLoggingPropertyDebug())
          logDebug("Property " + name + " is derived, skipping copy for all items");
        continue;
      }

      // If the pdesc is NOT persistent, skip it.
      if (!((RepositoryPropertyDescriptor)allPropDescs[i]).isPersistent()) {
        if (isLoggingPropertyDebug())
          logDebug("Property " + name + " is not persistent, skipping copy for all items");
        continue;
      }

      // Skip properties that aren't writable
      if (!allPropDescs[i].isWritable()) {
        if (isLoggingPropertyDebug())
          logDebug("Property " + name + " is not writable, skipping copy for all items");
        continue;
      }

      // Skip properties that aren't readable
      if (!allPropDescs[i].isReadable()) {
        if (isLoggingPropertyDebug())
          logDebug("Property " + name + " is not readable, skipping copy for all items");
        continue;
      }

      // A GSA item descriptor has a few additional properties to disregard:
      // 1) ID property 2) Version property 3) SubType Property
      if (destDesc instanceof GSAItemDescriptor) 
      {
          GSAItemDescriptor gsaDestDesc = (GSAItemDescriptor) destDesc;
          // Identity comparison: only the very descriptor object the GSA descriptor reports as its
          // id property is skipped.
          if (gsaDestDesc.getIdProperty() == allPropDescs[i])
          {
              if (isLoggingPropertyDebug())
                logDebug("Property " + name + " is the id property, skipping copy for all items");
              continue;
          }
              
          if (gsaDestDesc.getVersionProperty() == allPropDescs[i])
          {
              if (isLoggingPropertyDebug())
                logDebug("Property " + name + " is a version property, skipping copy for all items");
              continue;
          }

          if (gsaDestDesc.getSubTypeProperty() == allPropDescs[i])
          {
            if (isLoggingPropertyDebug())
              logDebug("Property " + name + " is a subtype property, skipping copy for all items");
            continue;            
          }
      }

      // If we're in the add-update phase, skip references and multivalued references
      // Collect the required properties in the add-update phase
      if (pPhase.equals(Deployment.ADD_UPDATE_PHASE))
      {
        // For required properties, put them to a special list,
        // Since they are required, we must set them now to a dummy item reference.
        // We don't do that in this method as we don't know the destination item
        // that still neds to be created.
        if (((RepositoryPropertyDescriptor)allPropDescs[i]).isRequired()
            && allPropDescs[i].getPropertyType() == RepositoryItem.class)
        {
          if (isLoggingPropertyDebug())
            logDebug("Property " + name + 
              " is required");
          // Required single references go only to the required list; copyRepositoryItemProperties
          // sets them to dummies there, and the reference pass later writes their real value.
          reqDestPropDescs.add(allPropDescs[i]);
          continue;
        }
        
        // In the first phase, never set related items
        if (allPropDescs[i].getPropertyType() == RepositoryItem.class)
        {
          // References are copied in the second phase.
          if (isLoggingPropertyDebug())
            logDebug("Property " + name + 
              " is a reference, skipping copy in first pass");
          continue;
        }

        // If it's multivalued and it's reference type
        // skip it
        if (allPropDescs[i].isMultiValued() &&
            allPropDescs[i].getComponentPropertyType() == RepositoryItem.class)
        {
          if (isLoggingPropertyDebug())
            logDebug("Property " + name + 
              " is multivalued reference, skipping copy in first pass");
          continue;
        }
      }
      else
      if (pPhase.equals(Deployment.REFERENCE_UPDATE_PHASE))
      {
        // If it multivalued but of primitive type
        // skip it
        if (allPropDescs[i].isMultiValued())
        {
          // In the reference pass only multivalued properties whose elements are repository items
          // are kept.
          if (allPropDescs[i].getComponentPropertyType() != RepositoryItem.class)
          {
            if (isLoggingPropertyDebug())
              logDebug("Property " + name + 
                " is multivalued primitive, skipping copy in second pass");
            continue;
          }
        }
        else
        if (allPropDescs[i].getPropertyType() != RepositoryItem.class)
        {
          if (isLoggingPropertyDebug())
            logDebug("Property " + name + " is not a reference" +
              ", skipping copy in second pass");
          continue;
        }
      } // end for reference update phase
      
      // If we got here, it's a property to copy in this phase
      destPropDescs.add(allPropDescs[i]);
    }

   // The required list stays empty outside the add-update pass, because only that branch adds to
   // it.
   return new PropertyDescriptorInfo(destPropDescs, reqDestPropDescs);
  } // end of gatherPropertyDescriptors

  protected RepositoryItem getDummyReferenceItem(MutableRepository pRep, String pItemDescName,
                                        GSAPropertyDescriptor pPropDesc)
    throws RepositoryException
  {
    // Uses the generator created in preDeploymentPhase; called before that phase it would have no
    // generator to ask.
    return getDeployment().getReferenceGenerator().
      findDummyReferenceItem(pRep, pItemDescName, getDeployment(), pPropDesc);
  }

  private Repository getSourceRepository(String pSourcePath)
  {
    // Served from the per-thread cache when possible; a path that does not resolve is not cached
    // and is looked up again on each call, and null is returned for the caller to report.
    Repository sourceRep = (Repository)mSourceRepositories.get(pSourcePath);

    if (sourceRep != null)
      return sourceRep;

    sourceRep = (Repository)getDeploymentManager().resolveName(pSourcePath);
    if (sourceRep != null)
    {
      mSourceRepositories.put(pSourcePath, sourceRep);
      return sourceRep;
    }

    return null;
  } // end of getSourceRepository

  private MutableRepository getDestinationRepository(String pDestPath)
  {
    // Same cache pattern as getSourceRepository; the resolved component must be a
    // MutableRepository, otherwise the cast fails.
    MutableRepository destRep = (MutableRepository)mDestRepositories.get(pDestPath);

    if (destRep != null)
      return destRep;    

    destRep = (MutableRepository)getDeploymentManager().resolveName(pDestPath);
    if (destRep != null)
    {
      mDestRepositories.put(pDestPath, destRep);
      return destRep;
    }

    return null;
  } // end of getDestinationRepository
} // end of RepositoryWorkerThread
