package atg.adapter.version;
import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.core.jdbc.JDBCUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;
import atg.repository.ConcurrentUpdateException;
import atg.repository.RepositoryException;
import atg.service.idgen.SQLIdGenerator;
import atg.versionmanager.Branch;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import javax.transaction.RollbackException;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

/**
 * This class is an extension of GSARepository. It provides functionality for
 * checking in a Development Line.
 */

public class VersionRepository extends GSARepository implements RepositoryVersionContainer
{
  //-------------------------------------
  /**
   * Holds the names of deployable repository item types.
   */
  List mDeployableTypeNames;

  // ---------------------------------------
  /**
   * This synchronization object is used to release the checkout locks
   * after the enclosing transaction has been completed.
   */
  class CheckOutLockReleaserSynchronization implements Synchronization {
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/version/VersionRepository.java#4 $$Change: 657677 $";

    /**
     * Nothing is done before completion; the checkout locks stay held until the outcome of the
     * transaction is final.
     */
    public void beforeCompletion () {
    } // end of beforeCompletion()

    // ---------------------------------------
    /** 
     * Release the checkout locks for this transaction in afterCompletion
     * callback.
     * @param status the status of the completion. 
     */
    public void afterCompletion (int status) {

      try {
        Collection c = getLocksHandedOut(false);
        if (c != null) {
          if (isLoggingDebug()) {
            logDebug("CheckOutLockReleaserSynchronization.afterCompletion():" +
                    " Releasing checkout locks in afterCompletion(). " +
                    "Lock Keys : " + c);
          }
          releaseCheckOutLocks(c);
          // Emptying the thread's set lets the next transaction on this thread register a fresh
          // synchronization.
          c.clear();
        }
      }
      catch (Throwable exp) {
        if (isLoggingError())
          logError(exp);
      }

    } // end of afterCompletion()

  } // end of class CheckOutLockReleaserSynchronization

  /**
   * Sets the simulateTextSearchQueriesMatchingOperation property on this and the wrapped repository
   * @param pSimulateTextSearchQueriesMatchingOperation the new value
   */
  public void setSimulateTextSearchQueriesMatchingOperation(int pSimulateTextSearchQueriesMatchingOperation) {
    super.setSimulateTextSearchQueriesMatchingOperation(pSimulateTextSearchQueriesMatchingOperation);
    // The wrapped repository exists only once doStartService has run. Before that, the value is
    // set on this repository alone.
    GSARepository rep = (GSARepository)getWrappedRepository();
    if(rep != null) {
      rep.setSimulateTextSearchQueriesMatchingOperation(pSimulateTextSearchQueriesMatchingOperation);
    }
  }

  /**
   * Sets wildcardEscapeCharacter property
   * @param pWildcardEscapeCharacter The new wildcardEscapeCharacter value
   */
  public void setWildcardEscapeCharacter(char pWildcardEscapeCharacter) {
    super.setWildcardEscapeCharacter(pWildcardEscapeCharacter);
    GSARepository rep = (GSARepository)getWrappedRepository();
    if(rep != null) {
      rep.setWildcardEscapeCharacter(pWildcardEscapeCharacter);
    }
  }

  /**
   * Set the property useTransactionsForCachedReads
   * @param pUseTransactionsForCachedReads if true, use transactions for cached read operations
   */
  public void setUseTransactionsForCachedReads(boolean pUseTransactionsForCachedReads) {
    super.setUseTransactionsForCachedReads(pUseTransactionsForCachedReads);
    GSARepository rep = (GSARepository)getWrappedRepository();
    if(rep != null) {
      rep.setUseTransactionsForCachedReads(pUseTransactionsForCachedReads);
    }
  }

  /**
   * Keeps the wrapped repository's maximum table name length in step with this one when it exists.
   */
  public void setMaxTableNameLength(int pLength) {
    super.setMaxTableNameLength(pLength);
    GSARepository rep = (GSARepository)getWrappedRepository();
    if(rep != null) {
      rep.setMaxTableNameLength(pLength);
    }
  }

  //-------------------------------------
  /**
   * Startup this service.
   **/
  public void doStartService ()
  {
    // Startup is deferred, and no wrapped repository is created on this call. Until a later start,
    // getWrappedRepository() stays unset.
    if (isStartBeforeSwitchingDataSource())
      {
        mWaitFor_START_SERVICE_Event = true;
        return;
      }

    GSARepository container = new GSARepository();
    setWrappedRepository(container);
    container.copyFromOtherRepository(this);
    // The wrapped repository is named after this one, e.g. "Foo" becomes "Foo-ver", and is bound
    // under that name in the name context.
    String name = getRepositoryName()+"-ver";
    container.setRepositoryName(name);
    container.setExposedRepository(this);

    // Schema info cache updates are turned off for both repositories.
    container.setUpdateSchemaInfoCache(false);
    setUpdateSchemaInfoCache(false);

    // Both repositories store transient items.
    container.setStoreTransientItems (true);
    this.setStoreTransientItems (true);

    // Register the wrapped repository and give it its own SQL id generator.
    if (getNameContext() != null) getNameContext().putElement(name, container);
    if (getNucleus() != null) container.setNucleus(getNucleus());
    container.updateInvalidationAbsoluteName();

    // The wrapped repository gets its own id generator. It reuses the transaction manager, data
    // source and XML tools of this repository's SQLIdGenerator when there is one, or else this
    // repository's own.
    SQLIdGenerator idGen = new SQLIdGenerator();
    if (getIdGenerator() instanceof SQLIdGenerator) {
      SQLIdGenerator tmp = (SQLIdGenerator) getIdGenerator();
      idGen.setTransactionManager(tmp.getTransactionManager());
      idGen.setDataSource(tmp.getDataSource());
      idGen.setXMLToolsFactory(tmp.getXMLToolsFactory());
    }
    else {
      idGen.setTransactionManager(getTransactionManager());
      idGen.setDataSource(getDataSource());
      idGen.setXMLToolsFactory(getXMLToolsFactory());
    }
    ServiceEvent ev = new ServiceEvent (this, idGen, getNucleus(), null);
    // A start failure is only logged, and the generator is still set on the wrapped repository.
    try { idGen.startService(ev); }
    catch (ServiceException exc) {
      if (isLoggingError())
        logError("Failed to start SQL IdGenerator: " + exc);
    }
    container.setIdGenerator(idGen);

    container.setParsedFirstPass(true);
    container.setDisableRepositoryGroupsCache(isDisableRepositoryGroupsCache());

    // Group container, group properties and the ascii stream flag are copied after this repository
    // has started, so the wrapped repository receives the values held after startup.
    super.doStartService();
    container.setGroupContainer(getGroupContainer());
    container.setGroupProperties(getGroupProperties());
    container.setUseSetAsciiStream(isUseSetAsciiStream());

    // Prime the absolute name for caching
    getAbsoluteName();
  }

  public void doStopService ()
  {
    super.doStopService();
    getWrappedRepository().doStopService();
    // reset the deployable type names
    mDeployableTypeNames = null;
  }

  /**
   * Sets the value of loggingInfo. As an extension to {@link atg.service.logging.Logging}, also
   * sets the value of the wrapped repository's loggingInfo
   */
  public void setLoggingInfo(boolean pLogging)
  {
    super.setLoggingInfo(pLogging);
    GSARepository rep = (GSARepository)getWrappedRepository();
    if (rep != null) {
      rep.setLoggingInfo(pLogging);
    }
  }

  //-------------------------------------
  /**
   * Sets the value of loggingWarning. As an extension to {@link atg.service.logging.Logging}, also
   * sets the value of the wrapped repository's loggingWarning
   **/
  public void setLoggingWarning(boolean pLogging)
  {
    super.setLoggingWarning(pLogging);
    GSARepository rep = (GSARepository)getWrappedRepository();
    if (rep != null) {
      rep.setLoggingWarning(pLogging);
    }
  }

  //-------------------------------------
  /**
   * Sets the value of loggingError. As an extension to {@link atg.service.logging.Logging}, also
   * sets the value of the wrapped repository's loggingError
   **/
  public void setLoggingError(boolean pLogging)
  {
    super.setLoggingError(pLogging);
    GSARepository rep = (GSARepository)getWrappedRepository();
    if (rep != null) {
      rep.setLoggingError(pLogging);
    }
  }

  //-------------------------------------
  /**
   * Sets the value of loggingDebug. As an extension to {@link atg.service.logging.Logging}, also
   * sets the value of the wrapped repository's loggingDebug
   **/
  public void setLoggingDebug(boolean pLogging)
  {
    super.setLoggingDebug(pLogging);
    GSARepository rep = (GSARepository)getWrappedRepository();
    if (rep != null) {
      rep.setLoggingDebug(pLogging);
    }
  }

  /**
   * Sets the value of debugLevel. As an extension to {@link atg.service.logging.Logging}, also
   * sets the value of the wrapped repository's debugLevel
   **/
  public void setDebugLevel(int pDebugLevel)
  {
    super.setDebugLevel(pDebugLevel);
    GSARepository rep = (GSARepository)getWrappedRepository();
    if (rep != null) {
      rep.setDebugLevel(pDebugLevel);
    }
  }

  /**
  * <p>Checkins a specific workspace back into the virtual repository.</p>
  * <p>This method wraps the {@link #checkIn(Workspace, int) checkIn(Workspace, int)}
  * method obtaining the current number of assets versions in the workspace
  * using the {@link Workspace#getAllAssetVersionsCount}.</p>
  * @param pWorkspace Workspace to checkin.
  **/

  public void checkIn(Workspace pWorkspace)
    throws RepositoryException
  {
    // Get the number of asset versions in the workspace.
    int assetVersionCount = pWorkspace.getAllAssetVersionsCount();

    checkIn(pWorkspace, assetVersionCount);
  }

  /**
   * <p>Checkins a specific workspace back into the virtual repository.</p>
   * <p>Depending on the number of asset versions and the database, the work is done
   * by {@link #checkInInternal(Workspace) checkInInternal} or
   * {@link #checkInInternalOptimized(Workspace) checkInInternalOptimized};
   * afterwards the branch head count is optionally asserted.</p>
   * @param pWorkspace Workspace to checkin.
   * @param pWorkspaceAllAsetVersionsCount Number of asset versions in the workspace.
   **/
  public void checkIn (Workspace pWorkspace, int pWorkspaceAllAsetVersionsCount)
    throws RepositoryException
  {
    // Below the optimization threshold, or on MySQL, each item is checked in
    // individually; otherwise the optimized per-type checkin is used.
    if (pWorkspaceAllAsetVersionsCount >= 0
      && pWorkspaceAllAsetVersionsCount < getVersionManager()
        .getWorkspaceOptimizationThresholdAssetCount()
      || JDBCUtils.isMySQL(getDatabaseName()))
      checkInInternal(pWorkspace);
    else
      checkInInternalOptimized(pWorkspace);

    Branch parentBranch;
    try {
      parentBranch = pWorkspace.getParentBranch();
    } catch (VersionException ex) {
      throw new RepositoryException(ex);
    }

    // This check runs after the checkin transaction has already ended. On a failed assertion, both
    // the version and wrapped descriptor caches are invalidated before throwing.
    if (getAssertBranchHeadCount()) {
      for (int i = 0; i < getVersionDescriptors().length; i++) {
        VersionItemDescriptor vid = getVersionDescriptors()[i];
        if (vid.assertBranchHeadCount(parentBranch.getID(), pWorkspace.getID()) == Boolean.FALSE.booleanValue()) {
          vid.invalidateCaches(vid.isDistributedCacheMode());
          vid.getWrappedDescriptor().invalidateCaches(vid.getWrappedDescriptor().isDistributedCacheMode());
          throw new RepositoryException(formatMsg("checkinDuplicateHeadVersions", getAbsoluteName(), vid.getItemDescriptorName(), parentBranch.getID()));
        }
      }
    }
  }


  /**
   * This version of the checkin operation does not check each
   * individual item, but works per top-level item type: it fails if
   * any version of the type is out of date, then updates the branch heads,
   * marks the workspace versions checked in and invalidates the caches.
   */
  void checkInInternalOptimized(Workspace pWorkspace) throws RepositoryException {

    if (pWorkspace == null)
      throw new IllegalArgumentException(formatMsg("nullWorkspace",null));

    if (isLoggingDebug())
      logDebug(formatMsg("checkinRepository",pWorkspace.getName()));


    TransactionDemarcation td = new TransactionDemarcation();
    boolean success = false;
    try
      {
        //startTransaction
        td.begin(getTransactionManager(), 3);

        Branch targetBranch = pWorkspace.getParentBranch();
        String workspaceID = pWorkspace.getID();
        String branchID = targetBranch.getID();

        VersionItemDescriptor[] descriptors = getVersionDescriptors();
        for (int i =0;i<descriptors.length;i++) {
          VersionItemDescriptor vid = descriptors[i];
          String type = vid.getItemDescriptorName();
          // Subtype descriptors are skipped here. Their caches are invalidated through the wrapped
          // top-level descriptor below.
          if (vid.getParentItemDescriptor() != null) {
            continue;
          }

          if (isLoggingDebug())
            logDebug(formatMsg("checkinType",type,pWorkspace.getName()));

          // Fail if any version of this type is out of date with the branch.
          if (vid.isAnyOutOfDate(branchID, workspaceID)) {
            throw new RepositoryException(formatMsg("workverOfTypeOutOfDate",vid.getItemDescriptorName()));
          }

          // Unset the current heads of the branch that this workspace replaces.
          vid.unsetCurrentHeadsOfBranch(branchID,workspaceID);

          vid.markCheckedIn(workspaceID);

          // Invalidate the cache for line data (get version IDs, etc).
          vid.invalidateLineData(pWorkspace);

          // Invalidate the caches of the wrapped descriptor.
          GSAItemDescriptor wrapped = vid.getWrappedDescriptor();
          if (wrapped.isDistributedCacheMode()) {
            wrapped.invalidateCaches(true);
          }
          else {
            wrapped.invalidateCaches(false);
          }

          // Invalidate subtype caches as well
          GSAItemDescriptor[] subTypeDescs = wrapped.getSubTypeDescriptors();
          for( int j = 0; subTypeDescs != null && j < subTypeDescs.length; j++ ) {
            GSAItemDescriptor subDesc = subTypeDescs[j];
            if (subDesc.isDistributedCacheMode()) {
              subDesc.invalidateCaches(true);
            }
            else {
              subDesc.invalidateCaches(false);
            }
          }
        }

        // Send version batch events for the checked in versions.
        for (int i =0;i<descriptors.length;i++) {
          VersionItemDescriptor vid = descriptors[i];
          if (vid.getVersionBatchEventListeners() != null && vid.getParentItemDescriptor() == null) {
            Collection targetGSAIDs = vid.getWorkspaceVersionIDs(pWorkspace,false,false);
            // only send notifications if there are any ids to send
            if(!targetGSAIDs.isEmpty())
              vid.sendVersionBatchEvent(Collections.EMPTY_LIST,targetGSAIDs,pWorkspace,pWorkspace,0);
          }
        }
        success = true;
      }
    catch (VersionException ve) {
      throw new RepositoryException(formatMsg("checkinFailedWorkspace",pWorkspace.getName()),ve);
    }
    catch (TransactionDemarcationException e)
      {
        throw new RepositoryException(e);
      }
    finally
      {
        try
          {
            td.end(!success);
          }
        catch (TransactionDemarcationException e)
          {
            if (isLoggingError())
              logError(e);
          }
      }
  }

  /**
   * Reports whether the workspace provided is up to date with respect to the
   * workspaces parent branch.
   */
  public boolean isUpToDate(Workspace pWorkspace)
    throws RepositoryException {

    if (pWorkspace == null)
      throw new IllegalArgumentException(formatMsg("nullWorkspace",null));

    TransactionDemarcation td = new TransactionDemarcation();
    boolean success = false;
    try
      {
        //startTransaction
        td.begin(getTransactionManager(), 3);

        Branch targetBranch = pWorkspace.getParentBranch();
        String workspaceID = pWorkspace.getID();
        String branchID = targetBranch.getID();

        VersionItemDescriptor[] descriptors = getVersionDescriptors();
        for (int i =0;i<descriptors.length;i++) {
          VersionItemDescriptor vid = descriptors[i];
          if (vid.getParentItemDescriptor() != null) {
            continue;
          }

          int versionIDCount = vid.getCountOfVersionIDsInLine(pWorkspace,false,false);

          // Types with no versions in the workspace line cannot be out of date, so they are not
          // queried.
          if (versionIDCount <= 0)
            continue;

          // Types with versions in the workspace must not be out of date with the branch.
          if (vid.isAnyOutOfDate(branchID, workspaceID)) {
            // success is set before returning, so the finally block ends the read-only transaction
            // without rollback.
            success = true;
            return false;
          }
        }
        success = true;
      }
    catch (VersionException ve) {
      throw new RepositoryException(ve);
    }
    catch (TransactionDemarcationException e)
      {
        throw new RepositoryException(e);
      }
    finally
      {
        try
          {
            td.end(!success);
          }
        catch (TransactionDemarcationException e)
          {
            if (isLoggingError())
              logError(e);
          }
      }

    return true;
  }

  /**
   * Checks in the data in the passed in workspace item by item,
   * checking each item against the head of the parent branch.
   */
  void checkInInternal(Workspace pWorkspace) throws RepositoryException {

    if (pWorkspace == null)
      throw new IllegalArgumentException(formatMsg("nullWorkspace",null));

    if (isLoggingDebug())
      logDebug(formatMsg("checkinRepository",pWorkspace.getName()));

    //Push line prop for version manager
    WorkingContext.pushDevelopmentLine(pWorkspace);

    TransactionDemarcation td = new TransactionDemarcation();
    boolean success = false;
    try
      {
        //startTransaction
        td.begin(getTransactionManager(), 3);

        Branch targetBranch = pWorkspace.getParentBranch();

        Iterator items = getVersionItemsInLine(pWorkspace,false);

        while (items.hasNext()) {
          RepositoryWorkingVersionItem versionWorkingItem = (RepositoryWorkingVersionItem)items.next();

          String vhid = versionWorkingItem.getRepositoryId();
          String type = versionWorkingItem.getItemDescriptor().getItemDescriptorName();

          VersionItemDescriptor vid =  (VersionItemDescriptor)versionWorkingItem.getItemDescriptor(); 
          GSAId historyId = vid.stringToRawId(vhid);
          GSAItem workingItem = vid.getVersionItem(historyId, false, pWorkspace, false, false);
          boolean concurrentSuccess = false;
          int retryCount = 0;
          // A ConcurrentUpdateException is retried up to 10 times (retryCount++ < 10 allows counts
          // 0 to 9), giving at most 11 attempts per item. Any other RepositoryException, or the
          // 11th failure, is rethrown.
          while(!concurrentSuccess) {
            try {
              // On a retry the item is reloaded for update from the wrapped repository, so the
              // next attempt works on current data.
              if(retryCount > 0) {
                workingItem = (GSAItem) getWrappedRepository().getItemForUpdate(
                    workingItem.getRawRepositoryId(), 
                    workingItem.getItemDescriptor().getItemDescriptorName());
              }

              RepositoryWorkingVersionItem working = createRepositoryWorkingVersionItem(null,
                  workingItem,
                  vid,
                  pWorkspace);

              String id = working.getRepositoryId();

              if (isLoggingDebug())
                logDebug(formatMsg("checkin",type,id,pWorkspace.getName()));

              RepositoryVersionItem parent = working.getPredecessorVersionItem();
              RepositoryVersionItem hob    = getVersionItem(id,type,targetBranch);

              // Compare working item's predecessor against the hob for that history.
              if (parent == null && hob != null) {
                throw new RepositoryException(formatMsg("workverOutOfDate","null",hob.getVersion(),working.toString()));
              }

              if (parent != null)
                {
                  // When the predecessor is on the target branch, that branch must have a head for
                  // this history.
                  if (hob == null) {
                    if (parent.getBranch().equals(targetBranch)) {
                      throw new RepositoryException(formatMsg("checkinNoHOB",type,id));
                    }
                  }
                  else {
                    // A deleted head may be replaced even when its version differs from the
                    // predecessor.
                    if (!hob.getVersion().equals(parent.getVersion()) && !hob.isDeleted()) {
                      throw new RepositoryException(formatMsg("workverOutOfDate",
                                                              parent.getVersion(),
                                                              hob.getVersion(),
                                                              working.toString()));
                    }
                    // Only a head on the target branch itself loses its head flag. A head found on
                    // another branch is left as it is.
                    if (hob.getBranch().equals(targetBranch)) {
                      // All good.  Set current head to false for current head of branch id.
                      GSAItem hobItem = ((RepositoryVersionItemImpl)hob).getVersionItem();
                      hobItem.setPropertyValue(getIsBranchHeadColumnName(),Boolean.FALSE);
                      getWrappedRepository().updateItem(hobItem);
                    }
                  }
                }

              // mark new object as current head
              workingItem.setPropertyValue(getIsBranchHeadColumnName(),Boolean.TRUE);
              Timestamp checkinDate = new Timestamp(System.currentTimeMillis());
              workingItem.setPropertyValue(getCheckinDateColumnName(),checkinDate);
              workingItem.setPropertyValue(getVersionEditableColumnName(), Boolean.FALSE);

              getWrappedRepository().updateItem(workingItem);

              // Move the line head from the workspace to the target branch
              vid.removeCurrentLineHead(pWorkspace, id);
              vid.addCurrentLineHead(targetBranch, id, workingItem);
              
              concurrentSuccess=true;
            }catch(RepositoryException e){
              if(e instanceof ConcurrentUpdateException && retryCount++ < 10) {
                if(isLoggingDebug()) {
                  logDebug("ConcurrentCheckoutException caught during checkin of workspace: "
                    + pWorkspace + " WorkingItem: " + workingItem + " Checkin retry count: " + retryCount);
                }
                continue;
              }
              throw e;
            }
          }
        }
        success = true;
      }
    catch (VersionException ve) {
      throw new RepositoryException(formatMsg("checkinFailedWorkspace",pWorkspace.getName()),ve);
    }
    catch (TransactionDemarcationException e)
      {
        throw new RepositoryException(e);
      }
    finally
      {
        try
          {
            td.end(!success);
          }
        catch (TransactionDemarcationException e)
          {
            if (isLoggingError())
              logError(e);
          }
        finally {
          WorkingContext.popDevelopmentLine();
        }
      }
  }

  /**
   * Checks out the specified asset on the development line represented
   * by the given workspace, passing -1 as the version number.
   **/
  public RepositoryWorkingVersionItem checkOut(String pVHID, String pType,Workspace pWorkspace)
   throws RepositoryException {
     return checkOut(pVHID, pType, -1, pWorkspace);
  } // end checkout()

  /**
   * Holds a "type+historyId" key for every checkout lock currently held by any thread.
   */
  Set mCheckOutLock = new HashSet(128);

  /**
   * This is per thread and per repository instance. It holds the keys that the current thread's
   * transaction has taken from mCheckOutLock.
   */
  private ThreadLocal sThreadLocal = new ThreadLocal ();

  /**
   * Gets a set of lock-keys for checkout locks that are handed out
   * for this transaction.
   * @param pCreate Whether to create the set if it does not exist.
   * @return a set of lock-keys
   */
  Collection getLocksHandedOut (boolean pCreate) {
    // This set holds the lock-keys that are handed out
    // some time during this transaction. The checkout locks
    // are released after the transaction completes (afterCompletion()).
    Collection lockKeys = (Collection) sThreadLocal.get();
    if ((lockKeys == null) && (pCreate)) {
      lockKeys = new HashSet (89);
      sThreadLocal.set(lockKeys);
    }
    return lockKeys;
  } // end of getLocksHandedOut()

  /**
   * Tries to get the checkout lock for the history-id represented
   * by the lock-key. If a lock is acquired, the key is added to the lock collection
   * that is handed out to this transaction. A synchronization object is also registered
   * to release the lock after the transaction completes.
   * If a checkout lock is already handed out to this tranasaction
   * then this method returns immediately without trying to get the lock again.
   * If the lock could not be acquired, this method retries for a fixed number of 
   * times with a fixed wait between two retries. If the lock could not be acquired
   * even after the maximum retry tries, this method gives up and throws
   * a ConcurrentCheckoutException.
   * @param pVHID history-id to check out
   * @param pType history-type to check out
   * @return true once the lock is held, or when there is no transaction to hold it
   */
  boolean requestCheckOutLock (String pVHID, String pType) throws RepositoryException {
    // The key joins type and history id, e.g. type "a" and id "b" give "a+b". The same history id
    // under two types therefore locks separately.
    String key = pType+'+'+pVHID;
    // retry some time
    int retryCount = 0;
    boolean success = false;
    while (true) {
      // The loop makes 10 attempts with a one-second sleep after each failed one, so a caller
      // gives up after about 10 seconds. At that point retryCount is 10, and the sleep has already
      // run for the last attempt.
      if( retryCount == 10 )
        throw new ConcurrentCheckoutException( formatMsg( "checkoutInProcess", pVHID, pType ) );

      // mCheckOutLock is shared by every thread using this repository. All reads and writes of it
      // happen while holding its own monitor, including the removal in releaseCheckOutLocks.
      synchronized (mCheckOutLock) {
        boolean noException = false;
        try {
          success = mCheckOutLock.add(key);
          Collection locksHanded = getLocksHandedOut(true);
          if (success) {
            // Add a synchronization object so that the checkout locks
            // are released after this transaction completes.
            if (locksHanded.isEmpty()) {
              try {
                Transaction currentTransaction = getTransactionManager().getTransaction();
                // Without a transaction the lock is not kept.
                if(currentTransaction == null) {
                  if(isLoggingWarning()) {
                    String msg = formatMsg("errorNoTransactionDuringLockRequest", key);
                    logWarning(msg);
                  }
                  mCheckOutLock.remove(key);
                  return true;
                }
                CheckOutLockReleaserSynchronization synchronization =
                  new CheckOutLockReleaserSynchronization ();
                currentTransaction.registerSynchronization(synchronization);
              }
              catch (IllegalStateException e1) {
                throw new RepositoryException (e1);
              }
              catch (SystemException e1) {
                throw new RepositoryException(e1);
              }
              catch (RollbackException e1) {
                // The transaction is already marked for rollback.
                throw new RepositoryException(e1);
              }
            } // end if (locksHanded.isEmpty())
            locksHanded.add(key);
            noException = true;
            return true;
          } // end if (success)
          // add() fails both when another thread holds the key and when this thread already holds
          // it. Only the second case counts as re-entrant success.
          if (locksHanded.contains(key)) {
            // The data key for the requested item is already locked
            noException = true;
            return true;
          }
          // could not get a lock, retry
          noException = true;
        } finally {
          // This runs only if the key was added but the block left by an exception, for example a
          // RepositoryException from registerSynchronization. Removing the key then stops it from
          // staying locked with no synchronization to free it.
          if (!noException && success) {
            // There was an unexpected runtime exception in this block
            // after adding the key
            mCheckOutLock.remove(key);
          } 
        } // end try/finally
      } // end synchronized

      // The sleep is outside the synchronized block, so other threads can release or take locks
      // meanwhile. An interrupt does not end the retries.
      try {
        Thread.sleep( 1000 );
      } catch (InterruptedException e) {
        // do nothing, we want to retry anyway
      }
      retryCount++;
    } // end while (true)

  } // end of requestCheckOutLock()

  /**
   * Releases the checkout locks for the lock-keys provided in the collection.
   * @param pKeys collection of checkout lock-keys to release
   * @return true if the release succeeded
   */
  boolean releaseCheckOutLocks (Collection pKeys) {
    boolean removeAll;
    synchronized(mCheckOutLock) {
      removeAll = mCheckOutLock.removeAll(pKeys);
    }

    return removeAll;
  } // end of releaseCheckOutLocks()

  boolean mFastPropertyCloningEnabled = false;

} // end of class VersionRepository
