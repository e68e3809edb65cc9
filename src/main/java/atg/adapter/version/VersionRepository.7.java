package atg.adapter.version;

import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.Utils;
import atg.diff.Change;
import atg.diff.SetChangeFinder;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.repository.RepositoryException;
import atg.repository.RepositoryUtils;
import atg.versionmanager.Branch;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.Snapshot;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * GSA repository that keeps versions of its items on branches, workspaces
 * and snapshots of the version manager.
 */
public class VersionRepository extends GSARepository
  implements RepositoryVersionContainer {

  int mBranchingBatchSize = 2000;

  /**
   * Rebuilds the working version of an item in the given workspace on top of
   * the current version on the workspace's parent branch. A new working version
   * is cloned from the existing one, with the parent branch version as its
   * predecessor and with merged values for read-only bidirectional set
   * properties; the previous working version is removed from the wrapped
   * descriptor and change events are sent.
   *
   * @param pVHID the version history id of the item
   * @param pType the item descriptor name
   * @param pWorkspace the workspace holding the working version
   * @return the new working version
   * @throws RepositoryException if there is no working version in the workspace,
   * no version on the parent branch, or anything else goes wrong
   */
  public RepositoryWorkingVersionItem resolve (String pVHID, String pType,
                                                Workspace pWorkspace)
    throws RepositoryException
  {
    if (isLoggingDebug())
      logDebug(formatMsg("resolve", pType, pVHID, pWorkspace.getName()));
    if (pVHID == null)
      throw new RepositoryException(format("ERR_NULL_ID"));
    VersionItemDescriptor desc = getVersionDescriptor(pType);
    if (desc == null)
      throw new IllegalArgumentException(formatMsg("typeNotVersioned", pType));

    TransactionDemarcation td = new TransactionDemarcation();
    boolean success = false;
    try {
      // Checkout lock is taken inside the transaction and before any version is read, so the
      // working and parent branch versions cannot change under the rebuild.
      td.begin(getTransactionManager(), 3);
      requestCheckOutLock(pVHID, pType);

      GSAId historyId = desc.stringToRawId(pVHID);
      
      // most recent workspace version
      GSAItem ood = desc.getVersionItem(historyId, false, pWorkspace, false, false);
      // Only an editable version in this exact workspace can be rebuilt. An absent one and a
      // non-editable one are both rejected.
      if (ood == null || !isVersionEditable (ood))
        throw new RepositoryException(formatMsg
          ("resolveNoWorkingVersion", pType, pVHID));
      Branch parentBranch;
      try {
        parentBranch = pWorkspace.getParentBranch();
      } catch (VersionException e) {
        throw new RepositoryException(e);
      }
      // ood is the workspace version, hob the version on the parent branch
      GSAItem hob = desc.getVersionItem(historyId, false, parentBranch, false, false);
      if (hob == null)
        throw new RepositoryException(formatMsg
          ("resolveNoHOB", pType, pVHID));
      Integer hobVersion = (Integer)hob.getPropertyValue(getAssetVersionColumnName());
      Boolean hobDeleted = (Boolean)hob.getPropertyValue
        (getVersionDeletedColumnName());
      // The new version takes the next free number in the history, and its id is built from the
      // history id and that number.
      int ver = desc.getNextVersionId(historyId);
      String newId = desc.getVersionId(pVHID, ver);

      GSAItem added = null, working = null;
      // Overwritten from the old working version below; false only holds if cloning fails first.
      Boolean workingDeleted = (Boolean) false;
      try {
        // Clone and merge must read the workspace's view of the item. The finally block always
        // pops the line again, even when the clone or add throws.
        WorkingContext.pushDevelopmentLine(pWorkspace);

        // Computed before the clone. The old working version is still present here and serves as
        // one side of the three-way merge.
        Map mergedReadonlyBidirectionalProperties = getMergedReadonlyBidirectionalProperties(hob, ood, pWorkspace);
        
        desc.getPropertyCheckoutDependencies();
        working = (GSAItem) RepositoryUtils.cloneItem(ood, false, null, null, newId);
        // apply the merged values after the clone so that the cloned values
        // do not overwrite them
        Iterator it = mergedReadonlyBidirectionalProperties.keySet().iterator();
        while (it.hasNext()) {
          GSAPropertyDescriptor prop = (GSAPropertyDescriptor)it.next();
          Object value = mergedReadonlyBidirectionalProperties.get(prop);
          working.setPropertyValue(prop.getName(), value);
        }

        // The old deleted flag is kept aside because the new version is first stored as not
        // deleted. The flag is written back after the change events.
        workingDeleted = (Boolean)ood.getPropertyValue
            (getVersionDeletedColumnName());
        working.setPropertyValue(getWorkspaceColumnName(), pWorkspace.getID());
        working.setPropertyValue(getBranchColumnName(), parentBranch.getID());
        working.setPropertyValue(getIsBranchHeadColumnName(),
          Boolean.FALSE);
        working.setPropertyValue(getVersionEditableColumnName(),Boolean.TRUE);
        working.setPropertyValue(getVersionDeletedColumnName(),
          Boolean.FALSE);
        // The predecessor is now the parent branch version, so the new working version counts as
        // based on the current branch state.
        working.setPropertyValue(getPredecessorColumnName(),hobVersion);
        added = (GSAItem) getWrappedRepository().addItem(working);
      } finally {
        WorkingContext.popDevelopmentLine();
      }


      // The old working version is removed only after the new one has been added. A failure in
      // between rolls back both through the transaction.
      GSAId versionId = (GSAId)ood.getRawRepositoryId();
      // remove the previous working version
      desc.getWrappedDescriptor().
        removeItem((GSAId)versionId, false);
      CurrentVersionItem branchVer=null;
      GSAItem branchVersionItem=null;
      // Both deleted flags are unboxed from here on, so the deleted column must be non-null on the
      // branch and working versions. The branch item is loaded only when it exists undeleted,
      // because only the last case below uses it.
      if(!hobDeleted) {
        try{
          WorkingContext.pushDevelopmentLine(parentBranch);
          branchVer = (CurrentVersionItem)getItem
            (historyId, pType);
          branchVersionItem = branchVer.getVersionItem();
         } finally {
           WorkingContext.popDevelopmentLine();
       }
     }

      // The event type depends on the deleted state on each side. When both sides are deleted, no
      // event is sent.
      if (hobDeleted && !workingDeleted) {
        RepositoryWorkingVersionItem wv = createRepositoryWorkingVersionItem(pVHID, added,
                                                                             desc, pWorkspace);
        desc.sendPropertiesChangedEvent(wv, 2, null);
      }
      else if (!hobDeleted && workingDeleted) {
        RepositoryWorkingVersionItem wv = createRepositoryWorkingVersionItem(pVHID, added,
                                                                             desc, pWorkspace);
        desc.sendPropertiesChangedEvent(wv, 1, null);
      }
      else if (hobDeleted && workingDeleted) {
        // send no events
      }
      else {
        CurrentVersionItem workspaceVer=null;
        try{
          WorkingContext.pushDevelopmentLine(pWorkspace);
          workspaceVer = (CurrentVersionItem)getItem
            (historyId, pType);
         } finally {
           WorkingContext.popDevelopmentLine();
        }
        // The event compares the workspace view against the parent branch version, not against the
        // removed working version.
        workspaceVer.setOldItem(branchVersionItem);
        workspaceVer.setUseCreationContext(true);
        desc.sendPropertiesChangedEvent(workspaceVer,
         0, null);
      }
      // Restores the deleted flag saved above, in workspace context, so a deleted working version
      // stays deleted after the rebuild.
      if (workingDeleted) {
        try {
          WorkingContext.pushDevelopmentLine(pWorkspace);
          added.setPropertyValue(getVersionDeletedColumnName(), workingDeleted);
          getWrappedRepository().updateItem(added);
        } finally {
          WorkingContext.popDevelopmentLine();
        }
      }
      desc.addCurrentLineHead(pWorkspace, pVHID, working);
      // Set only just before returning. Any exception leaves it false, so the finally block rolls
      // the transaction back. Errors while ending the transaction are only logged here.
      success = true;
      return createRepositoryWorkingVersionItem(pVHID, working, desc, pWorkspace);
    } catch (TransactionDemarcationException e) {
      throw new RepositoryException(e);
    }
    finally {
      try {
        td.end(!success);
      } catch (TransactionDemarcationException e) {
        if(isLoggingError()) {
          logError(e);
        }
      }
    }

  }

  /**
   * Three-way merge of the read-only bidirectional set properties: the changes
   * of the checked-in version and of the working version, each against its
   * predecessor, are applied to the working version's value. Returns an empty
   * map when either predecessor is missing.
   */
  private Map getMergedReadonlyBidirectionalProperties(GSAItem pCheckedInVersion,GSAItem pWorkingVersion,Workspace pWorkspace)
                      throws RepositoryException {
    GSAItem predecessorOfCheckedIn = getPredecessorVersionItem(pCheckedInVersion);
    GSAItem checkedInVersion = pCheckedInVersion;
    GSAItem predecessorOfWorking = getPredecessorVersionItem(pWorkingVersion);
    GSAItem workingVersion = pWorkingVersion;
    
    // Without both predecessors there is no common base for a three-way merge. The empty map makes
    // the caller keep the cloned values unchanged.
    if (predecessorOfCheckedIn==null || predecessorOfWorking==null) {
      if(isLoggingDebug())
        logDebug("Bidirectional property management on resolve()." +
                (predecessorOfCheckedIn==null?"Pred version of checked in verison is null.":"Pred version of working verison is null."));
      return Collections.EMPTY_MAP;
    }
    
    VersionItemDescriptor desc = getVersionDescriptor(pWorkingVersion.getItemDescriptor().getItemDescriptorName());
    Collection coll = desc.getPropertyCheckoutDependencies();
    Map properytToNewValueMap = new HashMap();

    if (coll.isEmpty()) {
      if(isLoggingDebug()) {
        logDebug("Bidirectional property management on resolve(). No bidirectional properties to manage.");
      }
    }
    else {
      Iterator iter = coll.iterator();
      while (iter.hasNext()) {
        VersionItemDescriptor.PropertyCheckoutDependency cd = (VersionItemDescriptor.PropertyCheckoutDependency) iter.next();
        GSAPropertyDescriptor prop = cd.getOwnedProperty();
        // Only properties that are read-only to clients, writable internally and referencing
        // another item type are merged.
        if (!prop.isWritable() && prop.isInternallyWritable()
            && Utils.getReferenceItemDescriptor(prop) != null) {
          // only set-valued properties are merged
          if (prop.getDataTypes()[0] == 15) {
            // Changes made on the branch since its predecessor.
            Change changesA = new SetChangeFinder().difference(predecessorOfCheckedIn.getPropertyValue(prop.getName()),
                                                              checkedInVersion.getPropertyValue(prop.getName()));
            
            Object targetPropertyValue;
            WorkingContext.pushDevelopmentLine(pWorkspace);
            try {
              // The working value is copied so that applying changes does not alter the item's own
              // set. The value must be a non-null collection.
              targetPropertyValue = new HashSet((Collection)workingVersion.getPropertyValue(prop.getName()));
            } finally {
              WorkingContext.popDevelopmentLine();
            }
            
            if(isLoggingDebug()) {
              logDebug("Bidirectional property management on resolve(). Property value BEFORE: " + targetPropertyValue);
            }
            // Computed before the branch changes are applied, so this holds only the workspace's
            // own changes. Applying it last lets the workspace side win on conflicts. Example:
            // with base {a,b}, branch {a,b,c} and working {a}, adding c and then removing b gives
            // {a,c}.
            Change changesB = new SetChangeFinder().difference(predecessorOfWorking.getPropertyValue(prop.getName()),targetPropertyValue);
            
            // A null change means there is nothing to apply from that side.
            if (changesA != null) {
              changesA.apply(targetPropertyValue);
            }
            
            if (changesB != null) {
              changesB.apply(targetPropertyValue);
            }
            properytToNewValueMap.put(prop, targetPropertyValue);
            
            if(isLoggingDebug()) {
              
              logDebug("Bidirectional property management on resolve(). Property value AFTER: " + targetPropertyValue);
            }
          } else  {
            // Properties left out of the map keep the value copied by the clone.
            if(isLoggingWarning()) {
              logWarning("Bidirectional property management on resolve(). Not a SET. Leaving it unchanged. This type='" + prop.getPropertyType() + "' Other type='" +
                  cd.getReciprocalProperty().getPropertyType()  + "'");
            }
          }
        }
      }
    }
    return properytToNewValueMap;
  }

  /**
   * Returns the predecessor version of the given version item, or null if it
   * has none.
   */
  GSAItem getPredecessorVersionItem(GSAItem pVersionItem) throws RepositoryException {
    String propname = getPredecessorColumnName();
    // The predecessor column holds a version number, not an id. A version without a predecessor
    // yields null.
    Object predecessorVersionNumber = pVersionItem.getPropertyValue(propname);
    if (predecessorVersionNumber == null)
      return null;

    VersionItemDescriptor desc = getVersionDescriptor(pVersionItem.getItemDescriptor().getItemDescriptorName());
    int ver = ((Integer)predecessorVersionNumber).intValue();
    // The number is looked up within the same version history as the given version.
    String historyIdString = ((GSAId)desc.convertVersionIdToHistoryId(pVersionItem.getRawRepositoryId())).toString();
    return desc.getVersionItem(historyIdString, ver);
  }

  /**
   * Get the versioned item that exists on the given developmentLine.  Returns a
   * RepositoryWorkingVersionItem if the specified line is a Workspace and the
   * version found there is editable.
   * @param pVHID The ID of the item.
   * @param pType The name of the type
   * @param pLine The line to find the versioned line on
   * @return a RepositoryVersionItem (may be a RepositoryWorkingVersionItem), or
   * null if there is none
   * @throws RepositoryException in case of error
   */
  public RepositoryVersionItem getVersionItem (String pVHID,
                                                String pType,
                                                DevelopmentLine pLine)
    throws RepositoryException
  {
    if (pLine == null)
      throw new IllegalArgumentException(formatMsg ("nullLine", null));
    if (isLoggingDebug())
      logDebug(formatMsg("getVersionItem", pType, pVHID, pLine.getName()));
    if (pVHID == null)
      throw new IllegalArgumentException(format("ERR_NULL_ID"));
    VersionItemDescriptor desc = getVersionDescriptor(pType);
    if (desc == null)
      throw new IllegalArgumentException(formatMsg
        ("typeNotVersioned", pType));

    GSAId historyId = desc.stringToRawId(pVHID);
    // Only workspaces search beyond their own line. Branches and snapshots must hold the version
    // themselves.
    boolean recurse = pLine instanceof Workspace;
    GSAItem version =
      desc.getVersionItem(historyId,false, pLine, recurse, false);
    if (version == null)
      return null;
    if (pLine instanceof Workspace) {
      Boolean editable =
        (Boolean)version.getPropertyValue
          (getVersionEditableColumnName());
      // A version found through a workspace may be a non-editable one. Only an editable version
      // becomes a working version item. The editable column must be non-null.
      if (editable.booleanValue()) {
        return createRepositoryWorkingVersionItem(pVHID, version, desc,
                                                  (Workspace)pLine);
      }
    }
    return createRepositoryVersionItem(pVHID, version, desc, pLine);
  }

  /**
   * Retrieve a versioned item at a particular version.
   * </p>
   * The pLine parameter is omitted since a versionNumber can potentially
   * refer to a number of Branch/Snapshot instances.
   */
  public RepositoryVersionItem getVersionItem(
                  String pVHID, String pType, int pVersionNumber)
    throws RepositoryException
  {
    String verString = Integer.toString(pVersionNumber);
    if (isLoggingDebug())
      logDebug(formatMsg("getVersionItemVer", pType, pVHID, verString));
    if (pVHID == null)
      throw new RepositoryException(format("ERR_NULL_ID"));
    VersionItemDescriptor desc = getVersionDescriptor(pType);
    if (desc == null)
      throw new IllegalArgumentException(formatMsg
        ("typeNotVersioned",pType));
    GSAItem version = desc.getVersionItem(pVHID, pVersionNumber);
    if (version == null)
      return null;
    // Only a warning: the version is returned even on a snapshot, because a version number can
    // belong to several lines.
    if (this.getCurrentDevelopmentLine() instanceof Snapshot) {
      if (isLoggingWarning()) {
        String msg = formatMsg("errorSpecificVersionQueriedOnSnapshot",
          this.getCurrentDevelopmentLine().getURI(), pType, pVHID);
        logWarning(msg);
      }
    }
    Boolean editable = (Boolean)version.getPropertyValue(
                        getVersionEditableColumnName());
    // The line of the returned item comes from the version's own columns: the workspace for
    // editable versions, otherwise the branch.
    if (editable.booleanValue()) {
      String wsID = (String)version.getPropertyValue(getWorkspaceColumnName());
      Workspace ws;
      try {
        ws = getVersionManager().getWorkspaceByID(wsID);
      } catch (VersionException exp) {
        throw new RepositoryException(exp);
      }
      return createRepositoryWorkingVersionItem(pVHID, version, desc, ws);
    } else {
      String brID = (String)version.getPropertyValue(
        getBranchColumnName());
      Branch br;
      try {
        br = getVersionManager().getBranchByID(brID);
      } catch (VersionException exp) {
        throw new RepositoryException(exp);
      }
      return createRepositoryVersionItem(pVHID, version, desc, br);
    }
  }

  /**
   * From the given workspace, get the working version of the item, or
   * null if one does not exist. Unlike {@link #resolve(String, String, Workspace)}
   * this does not create a new working version.
   * @param pVHID Identifier of the item whose version is being requested.
   * @param pType The name of the type
   * @param pWorkspace The workspace to look for the item on.
   * @return The version of the working item, or null if none can be found.
   * @throws RepositoryException In case of error.
   */
  public RepositoryWorkingVersionItem getWorkingVersionItem(String pVHID,
                                                    String pType,
                                                    Workspace pWorkspace)
    throws RepositoryException
  {
    if (pVHID == null)
      throw new RepositoryException(format("ERR_NULL_ID"));
    if (isLoggingDebug())
      logDebug(formatMsg("getWorkingVersionItem", pType, pVHID,
                         pWorkspace.getName()));
    VersionItemDescriptor desc = getVersionDescriptor(pType);
    if (desc == null)
      throw new IllegalArgumentException(formatMsg("typeNotVersioned", pType));
    GSAId historyId = desc.stringToRawId(pVHID);
    GSAItem version =
      desc.getVersionItem(historyId,false, pWorkspace, false, false);
    if (version == null)
      return null;
    return createRepositoryWorkingVersionItem(pVHID, version, desc, pWorkspace);
  }

  /**
   * Checks the arguments and logs each top-level versioned item type for the
   * new snapshot; no versions are copied here.
   *
   * @param pSnapshot {@link Snapshot} being created
   * @param pBranch {@link Branch} parent branch from which the snapshot is taken
   * @throws RepositoryException if an argument is null
   */
  public void createSnapshot(Snapshot pSnapshot, Branch pBranch) throws RepositoryException {
    if (pSnapshot == null)
      throw new RepositoryException(formatMsg("nullSnapshot", null));
    if (pBranch == null)
      throw new RepositoryException(formatMsg("nullParentBranch", null));
    if (isLoggingDebug())
      logDebug(formatMsg("createSnapshot", pSnapshot.getName(), pBranch.getName()));

    VersionItemDescriptor[] descriptors = getVersionDescriptors();
    for (int i=0; i < descriptors.length; i++) {
      VersionItemDescriptor vid = descriptors[i];
      // Only top-level descriptors are handled. Subtypes are covered through their parent
      // descriptor.
      if (vid.getParentItemDescriptor() == null) {
        if (isLoggingDebug())
          logDebug(formatMsg("snapshotItemType", vid.getItemDescriptorName(), pSnapshot.getName()));
      }
    }
  }

  /**
   * Creates a branch off the given parent branch by merging every version on
   * the parent into workspaces on the new branch and checking them in, in
   * batches of mBranchingBatchSize items. Nothing is done for the "main" branch.
   */

  public void createBranch(Branch pBranch, Branch pParent)
   throws RepositoryException {
    if (pBranch == null)
     throw new RepositoryException(formatMsg("nullBranch", null));
    // it's the default branch - no problem, no throw
    if (pBranch.getName().equals("main"))
       return;
    if (pParent == null)
     throw new RepositoryException(formatMsg("nullParentBranch", null));

    if (isLoggingDebug())
      logDebug(formatMsg("createBranch", pBranch.getName(), pParent.getName()));
    TransactionDemarcation td = new TransactionDemarcation();
    boolean success = false;
    try {
      td.begin(getTransactionManager(), 3);
      String name = null;
      Workspace ws = getVersionManager().createWorkspace(name, pBranch);

      // work on parent branch
      int cnt = 0;
      Iterator versions = getVersionItemsInLine(pParent);

      // two passes over the parent's versions: merge mode 0, then merge mode 1
      while (versions.hasNext()) {
        // every mBranchingBatchSize items, check in and continue in a new
        // transaction and a new workspace
        if (mBranchingBatchSize > 0 && cnt != 0 && cnt % mBranchingBatchSize == 0) {
          ws.checkInAll("createBranch", pBranch.getName());
          if (td != null) {
            // Each batch is committed on its own. A later failure rolls back only the current
            // batch, and earlier batches stay on the new branch.
            td.end();
          }

          td = new TransactionDemarcation();
          td.begin(getTransactionManager(), 3);

          ws = getVersionManager().createWorkspace(name, pBranch);
        }

        RepositoryVersionItem version = (RepositoryVersionItem)versions.next();
        merge(version, ws, 0);
        cnt++; // counter to allow batching
      }

      // The parent line is read again for the second pass, after all items have gone through mode
      // 0.
      versions = getVersionItemsInLine(pParent);
      while (versions.hasNext()) {
        if (mBranchingBatchSize > 0 && cnt != 0 && cnt % mBranchingBatchSize == 0) {
          ws.checkInAll("createBranch", pBranch.getName());
          if (td != null) {
            td.end();
          }

          td = new TransactionDemarcation();
          td.begin(getTransactionManager(), 3);
          ws = getVersionManager().createWorkspace(name, pBranch);
        }

        RepositoryVersionItem version = (RepositoryVersionItem)versions.next();
        merge(version, ws, 1);
        cnt++; // counter to allow batching
      }

      // Checks in the last, possibly partial, batch.
      ws.checkInAll("createBranch", pBranch.getName());
      success = true;
    } catch (VersionException e) {
      throw new RepositoryException(e);
    } catch (TransactionDemarcationException e) {
      throw new RepositoryException(e);
    } finally {
      try {
        // Ends whichever transaction is current, which after batching is the latest one.
        td.end(!success);
      } catch (TransactionDemarcationException e) {
        throw new RepositoryException(e);
      }
    }
  }

  /**
   * Returns the items added, modified and deleted between two snapshots of the
   * same branch, as an array of three collections of
   * <code>RepositoryVersionItem</code>s. If pFromSnapshot is newer than
   * pToSnapshot, the result is given in the reverse direction.
   *
   * @return added, modified and deleted items
   * @throws IllegalArgumentException if the snapshots are on different branches
   * @throws RepositoryException if anything goes wrong
   */
  public Collection[] getSnapshotDiff(Snapshot pFromSnapshot, Snapshot pToSnapshot) throws RepositoryException {
    if (isLoggingDebug())
      logDebug(formatMsg("snapshotDiff", pFromSnapshot.getName(), pToSnapshot.getName()));
    try {
      if (! pFromSnapshot.getParentBranch().equals(pToSnapshot.getParentBranch()))
        throw new IllegalArgumentException("illegal attempt to diff snapshots on different branches");
    } catch (VersionException e) {
      throw new RepositoryException(e);
    }
    Set added = new HashSet(89);
    Set modified = new HashSet(1111);
    Set deleted = new HashSet(89);
    // The diff is always computed from the older snapshot to the newer one. For a reversed request
    // the result sets are swapped at the end.
    boolean reverse = pFromSnapshot.getDateCreated() > pToSnapshot.getDateCreated();
    Snapshot first, second;
    if (reverse) {
      first = pToSnapshot;
      second = pFromSnapshot;
    } else {
      first = pFromSnapshot;
      second = pToSnapshot;
    }
    TransactionDemarcation td = new TransactionDemarcation();
    boolean success = false;
    try {
      td.begin(getTransactionManager(), 3);
      VersionItemDescriptor[] descriptors = getVersionDescriptors();
      for (int i=0; i < descriptors.length; i++) {
        VersionItemDescriptor vid = descriptors[i];
        if (vid.getParentItemDescriptor() == null) {

          // added
          Map addedTmp = vid.getSnapshotDiffAdded(first, second);
          // modified and deleted
          Map modifiedTmp = vid.getSnapshotDiffModifiedDeleted(first, second);

          Iterator iter = modifiedTmp.values().iterator();
          while (iter.hasNext()) {
            RepositoryVersionItem item = (RepositoryVersionItem)iter.next();
            String id = item.getRepositoryId();
            // An item both added and changed between the snapshots is reported as added with its
            // latest version. If that version is deleted, the item is not reported at all.
            if (addedTmp.containsKey(id)) {
              // added and changed between the snapshots: report as added,
              // or not at all if deleted
              if (item.isDeleted())
                addedTmp.remove(id);
              else
                addedTmp.put(id, item);
              // Removing through the values iterator also removes the entry from the modified map.
              iter.remove();
            } else {
              RepositoryVersionItem parent = item.getPredecessorVersionItem();
              boolean foundMerge = false;
              boolean parentReverted = false;
              // A predecessor number with no version behind it counts as a reverted history.
              if (parent == null && item.getPredecessorVersion() != null)
                parentReverted = true;
              while (! foundMerge && parent != null) {
                 try {
                  // Reaching a predecessor on another branch means the item came in by a merge, so
                  // it is reported as added.
                  if (!areOnSameBranch(parent, item)) {
                  foundMerge = true;
                  // deleted items are not reported
                  if (!item.isDeleted())
                    addedTmp.put(id, item);
                  break;
                  }
                } catch (VersionException e) {
                  throw new RepositoryException(e);
                }
                // walk back while the parent was checked in after the first snapshot
                long parentCheckIn = parent.getCheckInTime();
                // Keeps walking back while the predecessor is not checked in (time 0) or was
                // checked in after the first snapshot. The walk stops at the version that existed
                // when the first snapshot was taken.
                if (parentCheckIn == 0 || parentCheckIn >= first.getDateCreated()) {
                  Integer lastPredVersionNumber = parent.getPredecessorVersion();
                  parent = parent.getPredecessorVersionItem();
                  if (parent == null && lastPredVersionNumber != null)
                    parentReverted = true;
                } else {
                  break;
                }
              }
              if (foundMerge) {
                // nothing - handled earlier
              } else if (parentReverted) {
                // Example: 1 2 3 4 -> 2 (make version 5) : do not enumerate 4, 3
                iter.remove();
                // deleted items are not reported
                if (!item.isDeleted())
                  addedTmp.put(id, item);
              } else if (parent != null && parent.isDeleted() && !item.isDeleted()) {
                // An item deleted at the first snapshot and undeleted since is reported as added.
                addedTmp.put(id, item);
              } else if (item.isDeleted()) {
                deleted.add(item);
              } else {
                modified.add(item);
              }
            }
          }
          added.addAll(addedTmp.values());
        }
      }
      success = true;
    } catch (TransactionDemarcationException e) {
      throw new RepositoryException(e);
    } finally {
      try {
        td.end(!success);
      } catch (TransactionDemarcationException e) {
        throw new RepositoryException(e);
      }
    }
    if (reverse) {
      // Reversed: deleted becomes added and added becomes deleted. Modified and newly added items
      // are looked up again at the older snapshot, so the versions match the requested target.
      Set newModified = new HashSet(modified.size());
      Set newAdded = new HashSet(deleted.size());
      Set newDeleted = added;

      Iterator iter = modified.iterator();
      while (iter.hasNext()) {
        RepositoryVersionItem itemOld = (RepositoryVersionItem)iter.next();
        RepositoryVersionItem
          itemNew = itemOld.getContainer().getVersionItem(itemOld.getRepositoryId(),
                      itemOld.getItemDescriptor().getItemDescriptorName(), first);
        newModified.add(itemNew);
      }

      iter = deleted.iterator();
      while (iter.hasNext()) {
        RepositoryVersionItem itemOld = (RepositoryVersionItem)iter.next();
        RepositoryVersionItem
          itemNew = itemOld.getContainer().getVersionItem(itemOld.getRepositoryId(),
                      itemOld.getItemDescriptor().getItemDescriptorName(), first);
        newAdded.add(itemNew);
      }
      return new Collection[] {newAdded, newModified, newDeleted};
    }
    return new Collection[] {added, modified, deleted};
  }
  

}
