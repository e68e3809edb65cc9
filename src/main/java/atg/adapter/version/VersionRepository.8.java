package atg.adapter.version;
import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.Utils;
import atg.adapter.gsa.query.Builder;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.jdbc.JDBCUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.repository.Query;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;
import atg.versionmanager.Branch;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.Snapshot;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A GSARepository for versioned items. Most operations here iterate over the version descriptors
 * and act only on root descriptors, leaving subtypes to cache invalidation or ID trimming.
 */
public class VersionRepository extends GSARepository
  implements RepositoryVersionContainer
{

 /**
  * Returns true if pItem's branch was created from a snapshot taken at or after
  * pParent was checked in, or if both items are on the same branch --
  * false otherwise.
  * @param pParent - the earlier version item.
  * @param pItem - the version item to compare against pParent.
  **/
 private boolean areOnSameBranch(RepositoryVersionItem pParent,
                                 RepositoryVersionItem pItem)
   throws RepositoryException, VersionException {
   // A zero check-in time is not compared with the snapshot date, so such a parent is only treated
   // as matching when both items share a branch.
   if ((pItem.getBranch().getParentLine() != null) &&
       (pItem.getBranch().getParentLine() instanceof Snapshot) &&
       pParent.getCheckInTime() != 0 &&
       (pItem.getBranch().getParentLine().getDateCreated() >= pParent.getCheckInTime())) {
      return true;
    }
    // Without a snapshot parent line created at or after the check-in, only an identical branch
    // counts.
    return pParent.getBranch().equals(pItem.getBranch());
 }

   /**
   * Remove pSnapshot from the version repository.
   *
   * <p> Throws RepositoryException if pSnapshot is null.
   *
   * @param pSnapshot
   * @exception RepositoryException
   */
   public void removeSnapshot(Snapshot pSnapshot)
     throws RepositoryException {
     // Verify args
     if (pSnapshot == null) {
        throw new RepositoryException(formatMsg("nullSnapshot", null));
    }

     if (isLoggingDebug()) {
        logDebug(formatMsg("removeSnapshot", pSnapshot.getName()));
    }

     // Only cached line data is invalidated here; this method removes no version rows.
     invalidateLineData(pSnapshot);
  }

   /**
   * Remove pBranch from the version repository.
   * If pDryRun is true then this method WILL NOT actually remove pBranch. Instead
   * the Map returned will include key/value pairs where,
   * 	key: the name property of the item type that would be affected by the removal of
   * 	     pBranch. e.g., "content"
   * 	value: the count of the number of items of that type that will be removed
   * 	       as a result of the removal of pBranch.
   * If pDryRun is false then the Map returned will include key/value pairs where,
   * 	key: the name property of the item type that was affected by the removal of
   * 	     pBranch. e.g., "content"
   * 	value: the count of the number of items of that type that were removed
   * 	       as a result of the removal of pBranch.
   *
   * <p> Throws RepositoryException if pBranch is null or is the "main" branch.
   *
   * @param pBranch
   * @param pDryRun
   * @exception RepositoryException
   */
   public Map removeBranch(Branch pBranch,
			    boolean    pDryRun)
     throws RepositoryException {
     // Verify args
     if (pBranch == null) {
        throw new RepositoryException(formatMsg("nullBranch", null));
    }

    if (isLoggingDebug()) {
        logDebug(formatMsg("removeBranch", pBranch.getName()));
    }

    // Can't allow the "main" branch to be removed.
    if ("main".equals(pBranch.getName())) {
        throw new RepositoryException(formatMsg("errRemoveBranchIsMain", null));
    }

    VersionItemDescriptor[] descriptors = getVersionDescriptors();
    Map results =
      new HashMap(descriptors == null ? 0 : descriptors.length);
    VersionItemDescriptor vid = null;
    for (int i = 0; i < descriptors.length; i++) {
      vid = descriptors[i];
      // Only root descriptors are processed; subtype descriptors are reached through the subtype
      // cache invalidation below.
      if (vid.getParentItemDescriptor() == null) {
        // If this version item descriptor has BatchEventListeners then we have overhead
        // in getting the candidateIDs. Cull this logic out if there are no batch listeners or
        // if this is a dry run.
        if (!pDryRun && (vid.getVersionBatchEventListeners() != null) && !vid.getVersionBatchEventListeners().isEmpty()) {
          // Candidates are collected and announced before vid.removeBranch runs, so listeners are
          // told before the rows change.
          Collection candidateGSAIDs = vid.getRemoveBranchCandidateIDs(pBranch);
          if (!candidateGSAIDs.isEmpty()) {
            // The candidate IDs are passed both as the old and the new versions.
            // 4 is the remove-branch event type.
            vid.sendVersionBatchEvent(candidateGSAIDs, candidateGSAIDs, pBranch, pBranch, 4);
          }
        }

        int count = vid.removeBranch(pBranch.getID(), pDryRun);
        results.put(vid.getItemDescriptorName(), new Integer(count));
        // A dry run only reports counts; caches and line data are left alone.
        if (! pDryRun) {
          invalidateLineData(pBranch);
	  GSAItemDescriptor wrapped = vid.getWrappedDescriptor();
          if (wrapped.isDistributedCacheMode()) {
            wrapped.invalidateCaches(true);
          } else {
            wrapped.invalidateCaches(false);
          }
          // Subtype descriptors hold their own caches, so each one is invalidated too, following
          // its own distributed cache mode.
          GSAItemDescriptor subTypeDescs[] = wrapped.getSubTypeDescriptors();
	  for (int j = 0; (subTypeDescs != null) && (j < subTypeDescs.length); j++) {
	    GSAItemDescriptor subDesc = subTypeDescs[j];
	    if (subDesc.isDistributedCacheMode()) {
	      subDesc.invalidateCaches(true);
	    } else {
	      subDesc.invalidateCaches(false);
	    }
	  }
	}
      }
    }
    return results;
  }

   /**
   * Report on and/or purge old versions of asset. If pDryRun is true then
   * this method WILL NOT actually remove old versions. Instead the Map
   * returned will include key/value pairs where,
   * 	key: the name property of the item type that would be affected by the purge.
   * 		 e.g., "content"
   * 	value: the count of the number of items of that type that would be purged.
   * If pDryRun is false then the Map returned will include key/value pairs where,
   * 	key: the name property of the item type that was affected by the purge.
   * 		 e.g., "content"
   * 	value: the count of the number of items of that type that were purged.
   *
   * <p> Throws RepositoryException if pBranch is null.
   *
   * <p> Throws UnsupportedOperationException if this repository does not
   * support purge.
   *
   * <p> Throws RepositoryException if the caller is trying to perform
   * an actual purge (i.e., pDryRun == false) on a MySQL database.
   *
   * <p> Throws IllegalArgumentException if pDryRun is false and
   * pIgnorableChildBranches is neither null nor empty.
   *
   * @param pBranch - the branch that will be operated upon.
   * @param pCutoffTime - This is used to determine which items should be purged.
   *                      Any item who's effective date is earlier than this time will be purged.
   * @param pDryRun - When true no actual purge takes place.
   * @param pIgnorableChildBranches - Only allowed when pDryRun is true -- otherwise it must be
   *                                  null or empty. This is a Collection of either Branch or String
   *                                  instances. Any of these Branch/String child branches that
   *                                  have a parent line of pBranch WILL NOT cause this
   *                                  branch to be skipped in any purge operation.
   * @exception RepositoryException
   * @return Map where key - the name property of the item type that was affected by the purge.
   *     e.g., "content", value - the count of the number of items of that type that were purged.
   */
   public Map purge(Branch     pBranch,
                     long       pCutoffTime,
                     boolean    pDryRun,
                     Collection pIgnorableChildBranches)
     throws RepositoryException {
     // This is checked before the arguments, so an unsupported repository throws even when pBranch
     // is null.
     if (!isPurgeSupported()) {
        throw new UnsupportedOperationException("Purge is not supported for this repository.");
    }
     // Verify args
     if (pBranch == null) {
        throw new RepositoryException(formatMsg("nullBranch", null));
    }
    // MySQL blocks only a real purge; dry runs are still allowed there.
    if (!pDryRun && JDBCUtils.isMySQL(getDatabaseName())) {
      throw new RepositoryException(formatMsg("errDBNotSupportedForPurge", getDatabaseName()));
    }
    if (!pDryRun && pIgnorableChildBranches != null && !pIgnorableChildBranches.isEmpty()) {
       throw new IllegalArgumentException("pIgnorableChildBranches must be null or empty when pDryRun is false. Cannot do an actual purge with child branch exclusion.");
    }
    // pCutoffTime is taken as milliseconds since the epoch.
    Timestamp             timestamp   = new Timestamp(pCutoffTime);

    if (isLoggingDebug()) {
        logDebug(formatMsg("purgeVersions", pBranch.getName(), timestamp));
    }

    VersionItemDescriptor[] descriptors = getVersionDescriptors();
    Map results =
      new HashMap(descriptors == null ? 0 : descriptors.length);
    VersionItemDescriptor vid = null;
    // If enableProtectivePurge is true then:
    //   We need to verify that the purge process did indeed successfully remove those
    //   items that should have been deleted and did not accidentally delete items that
    //   should have been left untouched.
    // We gather the before purge metric here and then compare after the purge.
    boolean verify = getVersionManager().isEnableProtectivePurge();
    // Metrics for all root descriptors are taken before any descriptor is purged, so each
    // comparison is against the state before the whole operation.
    Map descriptorToPrePurgeMetric = new HashMap(0);
    for (int i = 0; !pDryRun && verify && (descriptors != null) && (i < descriptors.length); i++) {
      vid = descriptors[i];
      if (vid.getParentItemDescriptor() == null) {
        PurgeVerificationMetric prePurgeMetric =
            vid.generatePurgeVerificationMetric(pBranch, timestamp);
        descriptorToPrePurgeMetric.put(vid, prePurgeMetric);
      }
    }

    for (int j = 0; (descriptors != null) && (j < descriptors.length); j++) {
      vid = descriptors[j];
      if (vid.getParentItemDescriptor() == null) {
        // If this version item descriptor has BatchEventListeners then we have overhead
        // in getting the candidateIDs. Never do this for a dry run.
        if ((vid.getVersionBatchEventListeners() != null) && !vid.getVersionBatchEventListeners().isEmpty()
                 && !pDryRun) {
            // pIgnorableChildBranches is always null or empty here, because a non-empty collection
            // is rejected above for real purges.
            Collection candidateGSAIDs = vid.getPurgeCandidateIDs(pBranch, pIgnorableChildBranches, timestamp);
            if (!candidateGSAIDs.isEmpty()) {
                // The candidate IDs are passed both as the old and the new versions.
                // 2 is the purge event type.
                vid.sendVersionBatchEvent(candidateGSAIDs, candidateGSAIDs, pBranch, pBranch, 2);
            }
        }
        
        int count = vid.purge(pBranch, timestamp, pDryRun, pIgnorableChildBranches);
        results.put(vid.getItemDescriptorName(), new Integer(count));
        if (! pDryRun) {
          if (verify) {
            PurgeVerificationMetric prePurgeMetric =
                (PurgeVerificationMetric)descriptorToPrePurgeMetric.get(vid);
            PurgeVerificationMetric postPurgeMetric =
                vid.generatePurgeVerificationMetric(pBranch, timestamp);
            // A correct purge must leave the metric unchanged, so any difference counts as a
            // failed purge.
            if (!prePurgeMetric.equals(postPurgeMetric)) {
              if (isLoggingError()) {
                logError("Post purge verification failed. Purge Cutoff = '" +
                        new Timestamp(pCutoffTime) + "'" +
                        " Diffs follow =" + prePurgeMetric.getDiffString(postPurgeMetric));
              }
              // Throwing stops the loop, so later descriptors are neither purged nor invalidated.
              throw new RepositoryException(
                      "Post purge verification failed. Purge has been rolled back. See log for details.");
            }
          }
          // Invalidate both our cache(s) and the subtype cache(s).
          invalidateLineData(pBranch);
	  GSAItemDescriptor wrapped = vid.getWrappedDescriptor();
          if (wrapped.isDistributedCacheMode()) {
            wrapped.invalidateCaches(true);
          } else {
            wrapped.invalidateCaches(false);
          }
          GSAItemDescriptor subTypeDescs[] = wrapped.getSubTypeDescriptors();
	  for (int k = 0; (subTypeDescs != null) && (k < subTypeDescs.length); k++) {
	    GSAItemDescriptor subDesc = subTypeDescs[k];
	    if (subDesc.isDistributedCacheMode()) {
	      subDesc.invalidateCaches(true);
	    } else {
	      subDesc.invalidateCaches(false);
	    }
	  }
        }
      }
    }
    return results;
  }

   
   
   /**
   * Query versions repository for all history of the given version ID.  The given vhid 
   * may be the ID of any variant of the asset (that is, in any line), so work backwards 
   * and fill in the history of this id. But it needs to be returned as a list of the actual 
   * vhid.
   *
   * @param pVHID - the version hid for which the history is requested.
   * @param pType - the name of the versioned item type of the asset.
   * @exception RepositoryException 
   *    Throws if the ID is null or incomplete or if there was a problem in
   *    retrieving the list of items.
   * @return the RepositoryVersionItems which represent the history of this 
   *   asset, ordered by ascending asset version.
   */
  public List getVersionHistory(String pVHID, String pType)
   throws RepositoryException {
    if (isLoggingDebug())
      logDebug(formatMsg("getHistory", pType, pVHID));
    
    if (pVHID == null) {
        throw new RepositoryException(format("ERR_NULL_ID"));
    }
    VersionItemDescriptor desc = getVersionDescriptor(pType);
    if (desc == null)  {
    	throw new IllegalArgumentException(formatMsg("typeNotVersioned", pType));
    }
    // Converts the string into the raw ID form the history query uses; an incomplete ID is
    // rejected with the same message as a null one.
    GSAId historyId = desc.stringToRawId(pVHID);
    if (historyId == null || Utils.isIncompleteId(historyId)) {
        throw new RepositoryException(format("ERR_NULL_ID"));
    } else {
        /*
         * Perform the search for the history in one transaction.  
         */
      Query q = desc.getHistoryIdFilter(historyId);
      /*
       * Sort the list of versions in ascending order so the list starts 
       * at the oldest version and goes upwards.
       */
      SortDirectives sds = new SortDirectives();
      SortDirective sd = new SortDirective(getAssetVersionColumnName(), 
        				     1); // ascending
      sds.addDirective(sd);

      TransactionDemarcation td = new TransactionDemarcation();
      boolean success = false;
      try {
        td.begin(getTransactionManager(), 3);
        GSAItem[] items = (GSAItem[]) desc.getWrappedView().
				executeQuery(q, 0, -1, sds);
        if (VersionUtils.isEmpty(items)) {
          // success is set before returning, so the finally block ends the transaction without
          // rolling back.
          success = true;
          return new ArrayList(0);
        }
        RepositoryVersionItem rvi = null;
        List answer = new ArrayList(items.length);
        for (int i = 0; i < items.length; i++) {
          // Every item is built with the requested pVHID, so the whole history is reported under
          // the ID the caller asked for.
          if (isVersionEditable(items[i]))
              rvi = createRepositoryWorkingVersionItem(pVHID, items[i], desc, null);
          else {
              rvi = createRepositoryVersionItem(pVHID, items[i], desc, null);
          }
              
          answer.add(rvi);
        }
        success = true;
        return answer;
      } catch (TransactionDemarcationException e) {
        throw new RepositoryException(e);
      } finally {
        try {
          td.end(!success);
        } catch (TransactionDemarcationException er) {
          // A failure to end the transaction is only logged, so it does not replace the result or
          // an exception already thrown.
          if (isLoggingError())
            logError(er);
        }
      }
    }
  }

   
  /**
   * Query for all Workspace version items in the given line.
   *
   * @param pWorkspace - the Workspace in which the VersionItems must be returned.
   * @exception RepositoryException if there was a problem retrieving data.
   * @return Iterator over all items in the given workspace, or an empty
   *   Iterator if the workspace is checked in.
   */
  public Iterator getWorkingVersions(Workspace pWorkspace)
    throws RepositoryException {
    if (pWorkspace == null)  {
        throw new RepositoryException(formatMsg("gwvNoWorkspace", null));
    }
    if (isLoggingDebug())
      logDebug(formatMsg("getWorkingVersions", pWorkspace.getName()));

    // A checked-in workspace has no working versions, so an empty iterator is returned with a
    // warning.
    if (pWorkspace.isCheckedIn()) {
      if (isLoggingWarning()) {
        logWarning(formatMsg("gwvCheckedIn", pWorkspace.getName()));
      }
      return (new ArrayList(0)).iterator();
    }
    // Deleted items are included, because this overload does not filter them.
    return getVersionItemsInLine(pWorkspace);
    
  }  // End getWorkingVersions

  /**
   * Query for all Workspace version items in the given line.
   *
   * @param pWorkspace - the Workspace in which the VersionItems must be returned.
   * @param pFilterOption - the status of the version items that the request pertains to
   * @exception RepositoryException if there was a problem retrieving data.
   * @return List of all items in the given workspace that match pFilterOption.
   */
  public List getWorkingVersions(Workspace pWorkspace,
                                 int pFilterOption)
    throws RepositoryException {
    if (pWorkspace == null)  {
      throw new RepositoryException(formatMsg("nullWorkspace", null));
    }

    if (isLoggingDebug())
      logDebug(formatMsg("getWorkingVersionsStatus", pWorkspace.getName(),
          Integer.toString(pFilterOption)));

    List versionItems = new ArrayList();

    // Get the versionIDs w/ display prop values based on the filter option.
    Map IDMap = getVersionIDsInWorkspace(pWorkspace, pFilterOption, true);
    // Convert the version IDs to working version items
    // IDMap has the key(VID) value(VID,DPV)

    Iterator keyIter = IDMap.keySet().iterator();
    while (keyIter.hasNext()) {
      VersionItemDescriptor desc = (VersionItemDescriptor)keyIter.next();
      // Each entry maps a GSAId to its display value, which may be null and is then passed on as
      // null.
      Map IDs = (Map)IDMap.get(desc);

      Set IDEntries = IDs.entrySet();
      Iterator IDiter = IDEntries.iterator();
      while (IDiter.hasNext()) {
        Map.Entry IDEntry = (Map.Entry)IDiter.next();
        GSAId gsaId = (GSAId)IDEntry.getKey();
        Object displayName = IDEntry.getValue();
        versionItems.add(
          createRepositoryWorkingVersionItem(
		          gsaId.toString(),
		          desc,
		          pWorkspace,
				                            true,
				                            (displayName != null) ? displayName.toString() : null
			  ));
      }
    }

    // Callers get a read-only list.
    return Collections.unmodifiableList(versionItems);
  }  // End getWorkingVersions


	/**
	 * Current items are those left after deleted ones are filtered out.
	 */
	public Iterator getCurrentVersionItemsInLine(DevelopmentLine pLine) throws RepositoryException {
		return (getVersionItemsInLine(pLine, true));
	}

  /**
   * Get a count of all Version items in the given line (main or snapshot).
   * 
   * @return a count of the items
   * @param pLine
   * @exception RepositoryException 
   */
  public int getVersionItemCountInLine(DevelopmentLine pLine)
    throws RepositoryException {
      if (pLine == null) {
        throw new RepositoryException(formatMsg("nullLine", null));
      }

      if (isLoggingDebug()) {
        logDebug(formatMsg("getCountAllVersionsInLine", pLine.getName()));
      }

      boolean getWorking = false;
      if (pLine instanceof Workspace) {
        // A checked-in workspace is counted by its checked-in versions, not working ones.
        getWorking = !((Workspace)pLine).isCheckedIn();
      }

      VersionItemDescriptor[] descriptors = getVersionDescriptors();
      int countOfIDs = 0;
      VersionItemDescriptor vi = null;
      for (int i = 0; i < descriptors.length; i++) {
        vi = descriptors[i];
        // Only root descriptors are summed. As getVersionIDsInLine shows, a parent's IDs also
        // include its subtypes' IDs, so adding the subtypes would count those assets twice.
        if (vi.getParentItemDescriptor() == null) {
          if (pLine instanceof Workspace) {
            countOfIDs += vi.getCountOfWorkspaceVersionIDs((Workspace)pLine,
                                                           getWorking,
                                                           false, // no deleted items
                                                           false);// exclude orphans
          } else {
            countOfIDs += vi.getCountOfVersionIDsInLine(pLine,
                                                        false, // no deleted items
                                                        false);// exclude orphans
          }
        }
      }

      return countOfIDs;
    }

    /**
     * Get a count of all Version assets
     *
     * @return - an int that is the count of all assets
     * @exception RepositoryException 
     */
    public int getCountOfAllAssetVersions()
    throws RepositoryException {
      int count = 0;
      VersionItemDescriptor[] descriptors = getVersionDescriptors();
      VersionItemDescriptor vid = null;
      for (int i = 0; (descriptors != null) && (i < descriptors.length); i++) {
        vid = descriptors[i];
        if (vid.getParentItemDescriptor() == null) {
          count += vid.getCountOfAllAssetVersions();
        }
      }

      return count;
    }

    /**
     * Get a count of all "original" Version assets -- those that can be versioned but not actually versioned.
     *
     * @return - an int that is the count of all assets
     * @exception RepositoryException 
     */
    public int getCountOfAllAssets()
    throws RepositoryException {
      int count = 0;
      VersionItemDescriptor[] descriptors = getVersionDescriptors();
      VersionItemDescriptor vid = null;
      for (int i = 0; (descriptors != null) && (i < descriptors.length); i++) {
        vid = descriptors[i];
        if (vid.getParentItemDescriptor() == null) {
          count += vid.getCountOfAllAssets();
        }
      }

      return count;
    }

    /**
     * Get all versions in the given line, including deleted ones.
     * 
     * @param pLine - the line within which the VersionItems exist.
     * @return Iterator that iterates over the versions in the given line
     * @exception RepositoryException 
     */
    public Iterator getVersionItemsInLine(DevelopmentLine pLine)
     throws RepositoryException {
    	
	 return getVersionItemsInLine(pLine, false);
    }

    /**
     * Get the currently versioned assets in this line. If deleted
     * items are filtered then you get the current state of the line.
     * For a workspace that is not checked in, RepositoryWorkingVersionItem
     * items are returned, marked with their added and deleted status.
     *
     * @param pLine - the line within which the VersionItems exist.
     * @param pFilterDeleted - whether or not to exclude deleted assets
     * @return Iterator that iterates over the asset versions in the line
     * @exception RepositoryException 
     * @see RepositoryVersionItem
     */
    public Iterator getVersionItemsInLine(DevelopmentLine pLine, boolean pFilterDeleted)
     throws RepositoryException {
      return (getVersionItemsInLine(pLine, pFilterDeleted, false));
     }
     public Iterator getVersionItemsInLine(DevelopmentLine pLine, 
        boolean pFilterDeleted, 
        boolean pPreLoadItems)
        
    throws RepositoryException {
        if (pLine == null)  {
           throw new RepositoryException(formatMsg("nullLine", null));
       }

       if (isLoggingDebug()) 
        logDebug(formatMsg("getAllVersionsInLine", pLine.getName()));

    boolean preloadItemProperties = isPreloadItemTypeProperties();
    boolean getWorking = false;
    if (pLine instanceof Workspace)
      getWorking = !((Workspace)pLine).isCheckedIn();

    Map IDMap = getVersionIDsInLine(pLine, pFilterDeleted);
    // IDMap n = [ItemDescriptor, Collection(IDs);

    Map addedIDMap = new HashMap();
    Map deletedIDMap = new HashMap();
    // The added and deleted maps are filled only for a workspace that is not checked in. Otherwise
    // they stay empty and every lookup below returns null.
    if (getWorking) {
    	// 10 selects added versions, 30 selects deleted versions
    	addedIDMap = getVersionIDsInWorkspace(((Workspace)pLine), 
									    10, 
									    false);
	deletedIDMap = getVersionIDsInWorkspace(((Workspace)pLine), 
									    30, 
									    false);
    }
    
    Iterator keyIter = IDMap.keySet().iterator();
    // A LinkedHashSet keeps the order in which items are added and drops equal items.
    LinkedHashSet versionItems = new LinkedHashSet(89);
    while (keyIter.hasNext()) {

      // The ID map is by Descriptor. Use descriptor to set WorkingVersionItem
      VersionItemDescriptor desc = (VersionItemDescriptor)keyIter.next();
      // now get the IDs
      Collection IDs = (Collection)IDMap.get(desc);
      Map addedIDS = (Map)addedIDMap.get(desc);
      Map deletedIDS = (Map)deletedIDMap.get(desc);

      // Three ways to build items: one lookup per ID, one bulk fetch, or batched ID queries that
      // preload the item-valued properties.
      if (!pPreLoadItems) {

      Iterator IDiter = IDs.iterator(); //IDiter iterates over Collection of IDs
        while (IDiter.hasNext()) {
	        GSAId gsaId = (GSAId)IDiter.next();
        	  if (getWorking) {
		          // Added and deleted flags come from whether the ID is a key in the matching
		          // workspace map.
		          RepositoryWorkingVersionItem workingVersionItem =
		          createRepositoryWorkingVersionItem(
						gsaId.toString(),
						desc,
						((Workspace)pLine),
						    true,
						(addedIDS != null && addedIDS.keySet().contains(gsaId)),
						(deletedIDS != null && deletedIDS.keySet().contains(gsaId))
				);
		versionItems.add(workingVersionItem);
	      } else {
		  versionItems.add(createRepositoryVersionItem(gsaId.toString(), 
									desc, 
									pLine, 
									true));
	      }
        }

      } else {

          // Use BatchQuery retrieval
        if (!preloadItemProperties) {

 
	    // No preloading: just get the items
          Map idToItemMap = desc.getVersionItems(IDs);
          Iterator entryIter = idToItemMap.entrySet().iterator();
          while (entryIter.hasNext()) {
            Map.Entry entry = (Map.Entry)entryIter.next();
	    if (getWorking) {
	      // The ID argument is null, so the item is built from the fetched GSAItem alone.
	      versionItems.add(createRepositoryWorkingVersionItem(null, 
						(GSAItem)entry.getValue(), 
						desc, 
						(Workspace)pLine));
	    } else {
	      versionItems.add(createRepositoryVersionItem(null, 
						(GSAItem)entry.getValue(), 
						desc, 
						pLine));
	    }
	  }
	 
	 
        } else {  // preload item type properties

	  // Use batchQuery of raw ID query to preload the item-valued
	  // properties on each item.
	  String[] propertyNames = desc.getPropertyNames();
	  ArrayList propNamesToQuery = new ArrayList(propertyNames.length);
	  for (int i = 0; i < propertyNames.length; i++) {
	     String name = propertyNames[i];
	     DynamicPropertyDescriptor repProperty = desc.getPropertyDescriptor(name);
	     if (GSAPropertyDescriptor.class.isAssignableFrom(repProperty.getClass())) {
		GSAPropertyDescriptor property = (GSAPropertyDescriptor)repProperty;
		// Only item-valued properties are preloaded: a single-valued property with an item
		// descriptor, or a multi-valued property whose elements are RepositoryItems.
		if (((!property.isMultiValued()) && (property.getItemDescriptor() != null)) ||
		  (property.isMultiValued() && 
		      RepositoryItem.class.isAssignableFrom(property.getComponentPropertyType()))) {
		    propNamesToQuery.add(name);
		}
	    }
	  }
	  QueryOptions propOptions = new QueryOptions(0,
						      -1, 
						      null, 
						      (String[])propNamesToQuery.toArray(new String[propNamesToQuery.size()]));
	  GSAItemDescriptor wrappedDesc = desc.getWrappedDescriptor();
	  RepositoryView wrappedView = desc.getWrappedView();
	  Builder queryBuilder = wrappedDesc.getBuilder();
	  Iterator idIter = IDs.iterator();
	  ArrayList idsToQuery = new ArrayList(getLoadItemBatchSize());
	  int counter = 0;
	  while (idIter.hasNext()) {
	     idsToQuery.add(idIter.next());
	     counter++;
             // Execute the query once a batch is full or the IDs are exhausted
	     if (!(counter%getLoadItemBatchSize() == 0) && idIter.hasNext()) {
	         continue;
	     }
	     GSAId[] ids = (GSAId[])idsToQuery.toArray(new GSAId[idsToQuery.size()]);
	     Query idQuery = queryBuilder.createIdMatchingQuery(ids);
	     RepositoryItem[] results = wrappedView.executeQuery(idQuery, propOptions);
	         //Wrap properly
	     for (int i = 0; i < results.length; i++) {
	        if (getWorking) {
		   versionItems.add(createRepositoryWorkingVersionItem(null, 
				   (GSAItem)results[i], 
				   desc, 
				   (Workspace)pLine));
		} else {
		   versionItems.add(createRepositoryVersionItem(null, 
				(GSAItem)results[i], 
				desc, 
				pLine)); 
		}
	     }
	     // The list is reused for the next batch, so it must be emptied after each query.
	     idsToQuery.clear();
	  }
	}
      }

    }

    // The iterator comes from a read-only view, so remove() throws UnsupportedOperationException.
    return Collections.unmodifiableCollection(versionItems).iterator();
  }

  /**
   * Get the version IDs in this line. Include
   * merged-in objects. These objects came from other branches. If deleted
   * items are filtered then you get the current state of the line.
   *
   * @param pLine - the line within which the VersionItems exist.
   * @param pFilterDeleted - whether or not to exclude deleted objects
   * @return Map where KEY = ItemDescriptor, VALUE = Collection of IDs
   * 			-upstream code knows descriptor and IDs
   * @exception RepositoryException 
   * @see RepositoryVersionItem
   */
  Map getVersionIDsInLine(DevelopmentLine pLine, boolean pFilterDeleted)
      throws RepositoryException {
      if (pLine == null)  {
        throw new RepositoryException(formatMsg("nullLine", null));
      }

      if (isLoggingDebug()) {
        logDebug(formatMsg("getAllVersionsInLine", pLine.getName()));
      }

      boolean getWorking = false;
      if (pLine instanceof Workspace) {
        getWorking = !((Workspace)pLine).isCheckedIn();
      }

      VersionItemDescriptor[] descriptors = getVersionDescriptors();
      // Unlike the counting methods, every descriptor gets an entry here, including subtypes, so
      // the trimming below can move each ID to its most specific type.
      Map IDMap = new HashMap(descriptors.length);
      
      VersionItemDescriptor desc = null;
      for (int i = 0; i < descriptors.length; i++) {
  	desc = descriptors[i];
        if (pLine instanceof Workspace) {
          // Copying into a LinkedHashSet keeps the query order and gives this map its own sets, so
          // the removeAll calls below change only these copies.
          IDMap.put(desc, new LinkedHashSet(desc.getWorkspaceVersionIDs((Workspace)pLine,
                getWorking, 
                pFilterDeleted)));
        } else {
          IDMap.put(desc, new LinkedHashSet(desc.getVersionIDsInLine(pLine, pFilterDeleted,  true)));
        }
      }
      // Remove assets that are not actually in the parentDescriptor, but are in the subType,
      // so that versioned items are not listed twice.
      //Cycle through all the Descriptors that have been entered into the IDMap

      for (int j = 0; j < descriptors.length; j++) {
    	  VersionItemDescriptor child = (VersionItemDescriptor)descriptors[j];
    	  GSAItemDescriptor parent = child.getParentDescriptor();
    	  // For descriptors that have a subtype, get all ancestor descriptors and do the following:
    	  // For each child descriptor, remove the all asset IDs from the parent descriptor
    	  // This effectively removes each superType bean from it's parents IDMap entry.
    	  // Repeat this for all ancestors (not just the immediate parent) of the subType bean
    	  // the parent bean retains its own entry in the IDMap
    	  
    	  // descriptors without a parent are skipped
    	 while (parent != null) {
    	     Collection parentIDs = (Collection)IDMap.get(parent);
             Collection childIDs = (Collection)IDMap.get(child);
             parentIDs.removeAll(childIDs);
             IDMap.put(parent, parentIDs);
             parent = parent.getParentDescriptor();
         }
      }
      return IDMap;
    }

}  // End VersionRepository
