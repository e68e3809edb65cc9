package atg.adapter.version;

import atg.adapter.gsa.GSAContentItem;
import atg.adapter.gsa.GSAFolder;
import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.Table;
import atg.adapter.gsa.Utils;
import atg.adapter.secure.GenericSecuredRepositoryItemDescriptor;
import atg.core.jdbc.JDBCUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.repository.MutableRepository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryUtils;
import atg.versionmanager.Branch;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VersionRepository extends GSARepository implements RepositoryVersionContainer {
  /**
   * Per-thread flags read during versioned access. Deleted filtering defaults to on and is
   * switched off only while merge clones an item.
   */
  static ThreadLocal sFilterDeleted = new ThreadLocal() {
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/version/VersionRepository.java#4 $$Change: 657677 $";

    protected synchronized Object initialValue() {
      return Boolean.TRUE;
    }
  };

  /**
   * Per-thread flag, FALSE by default, that is set to TRUE only inside the single-item merge.
   */
  static ThreadLocal sMergeInProgress = new ThreadLocal() {
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/version/VersionRepository.java#4 $$Change: 657677 $";

    protected synchronized Object initialValue() {
      return Boolean.FALSE;
    }
  };

  /**
   * Per-thread map of item type to property names to skip when checkout clones an item. It is null
   * except during a phase 0 checkout in merge.
   */
  static ThreadLocal sIgnorePropertiesOnCheckoutClone = new ThreadLocal() {
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/version/VersionRepository.java#4 $$Change: 657677 $";

    protected synchronized Object initialValue() {
      return null;
    }
  };

  /**
   * Holds the target workspace for the current thread while merge clones an item. It is cleared
   * after the clone.
   */
  ThreadLocal mCurrentMutableDevelopmentLine = new ThreadLocal<>();

 // Returns the version ids in the workspace per descriptor; ids held by a
 // child descriptor are removed from the maps of its parent descriptors.
Map getVersionIDsInWorkspace(Workspace pWorkspace, int pFilterOption, boolean pSortItemsByDisplayProperty) throws RepositoryException {
  if (pWorkspace == null){
    throw new RepositoryException(formatMsg ("nullLine",null));
  }
  
  if (isLoggingDebug()){
    logDebug(formatMsg("getVersionIdsInWorkspace", pWorkspace.getName(), Integer.toString(pFilterOption)));
  }
  VersionItemDescriptor[] descriptors = getVersionDescriptors();
  Map IDMap = new HashMap(descriptors.length);
  for (int i =0; i < descriptors.length; i++){
    VersionItemDescriptor desc = descriptors[i];
    IDMap.put(desc, desc.getWorkspaceVersionIDs(pWorkspace, pFilterOption, pSortItemsByDisplayProperty));
  }//end of descriptors loop
  
  // Ids held by a subtype are removed from the maps of every ancestor up the chain. For example,
  // with child C under parent P under grandparent G, C's ids leave both P's and G's maps. Each
  // ancestor is expected to have its own entry in IDMap.
  for (int j = 0; j < descriptors.length; j++){
    VersionItemDescriptor child = descriptors[j];
    GSAItemDescriptor parent = child.getParentDescriptor();
    while (parent != null){
      Map parentIDMap = (Map)IDMap.get(parent);
      Map childIDMap = (Map)IDMap.get(child);
      Set childIds = childIDMap.keySet();
      if (childIds != null){
        Iterator itr = childIds.iterator();
        while (itr.hasNext()){
          parentIDMap.remove(itr.next());
        }//end of child ids loop
      }
      IDMap.put(parent, parentIDMap);
      parent = parent.getParentDescriptor();
    }
  }//end of descriptors loop
  return IDMap;
}// end of method
  Boolean mSupportsOptimizedReplication = null;

  /**
   * returns whether optimized asset replication is supported for the
   * underlying database where the asset data is stored.
   **/
  public boolean supportsOptimizedAssetReplication() throws RepositoryException {

    mSupportsOptimizedReplication = null;

    // MySQL always reports false, and other non-Oracle databases report true. On Oracle, any table
    // column of type "long" in any GSA descriptor makes the result false.
    if (mSupportsOptimizedReplication == null) {
      GSARepository r = getWrappedRepository();
      if (JDBCUtils.isMySQL(r.getDatabaseName())) {
        mSupportsOptimizedReplication = Boolean.FALSE;
        return false;
      }

      if (!JDBCUtils.isOracle(r.getDatabaseName())) {
        mSupportsOptimizedReplication = Boolean.TRUE;
      } else {

        // if Oracle database, check all table columns to determine if mapped
        // to "long" database types
        String[] descriptorNames = r.getItemDescriptorNames();
        if (descriptorNames == null) {
          mSupportsOptimizedReplication = Boolean.TRUE;
        } else {
          for (int i = 0; i < descriptorNames.length; i++) {
            String descName = descriptorNames[i];
            RepositoryItemDescriptor d = r.getItemDescriptor(descName);
            if (d instanceof GSAItemDescriptor) {
              GSAItemDescriptor gsaDesc = (GSAItemDescriptor) d;
              Table[] tables = gsaDesc.getTables();
              for (int j = 0; j < tables.length; j++) {
                Table table = tables[j];
                if (table.hasColumnWithDatabaseType("long")) {
                  mSupportsOptimizedReplication = Boolean.FALSE;
                }
              }
            }
          }
        }
      }

      if (mSupportsOptimizedReplication == null) {
        mSupportsOptimizedReplication = Boolean.TRUE;
      }
    }
    return mSupportsOptimizedReplication.booleanValue();
  } // end of method

  /**
   * Merges the changes in a source workspace into the target workspace.
   * Throws IllegalArgumentException if the source or target workspace is null
   * or if the target workspace is checked in.
   **/
  public void merge(Workspace pSource, Workspace pTarget)
    throws  RepositoryException {
    if (pSource == null) {
      throw new IllegalArgumentException(formatMsg("nullWorkspace", null));
    }

    if (pTarget == null) {
      throw new IllegalArgumentException(formatMsg("nullWorkspace", null));
    }

    if (pTarget.isCheckedIn()) {
      throw new IllegalArgumentException(formatMsg("targetWorkspaceNotOpen",
          null));
    }

    // Set<VersionItemDescriptor>
    Set emptyVIDs = new HashSet();

    TransactionDemarcation td = new TransactionDemarcation();
    boolean success = false;

    try {
      // Merging between workspaces of the same parent branch is rejected before any transaction is
      // started.
      if (pSource.getParentBranch().equals(pTarget.getParentBranch())) {
        throw new RepositoryException(formatMsg("mergeSameBranch",
            pSource.getParentBranch().getName()));
      }

      td.begin(getTransactionManager(), 3);

      // Set<String>
      Collection tablesHandled = new HashSet();

      VersionItemDescriptor[] descriptors = getVersionDescriptors();

      // phase 1; descriptors with no ids in the source are skipped later on
      for (int i = 0; i < descriptors.length; i++) {
        VersionItemDescriptor vid = descriptors[i];

        Collection gsaIDs = vid.getWorkspaceVersionIDs(pSource,
            !pSource.isCheckedIn(), false);
        if (gsaIDs.isEmpty()) {
          emptyVIDs.add(vid);
        } else {
          tablesHandled = vid.merge(pSource, pTarget,
              1, tablesHandled);
        }
      }

      // phase 2
      for (int i = 0; i < descriptors.length; i++) {
        VersionItemDescriptor vid = descriptors[i];

        if (!emptyVIDs.contains(vid)) {
          tablesHandled = vid.merge(pSource, pTarget,
              2, tablesHandled);
        }
      }// end of descriptors loop 2

      // phase 3
      for (int i = 0; i < descriptors.length; i++) {
        VersionItemDescriptor vid = descriptors[i];

        if (!emptyVIDs.contains(vid)) {
          tablesHandled = vid.merge(pSource, pTarget,
              3, tablesHandled);
        }
      }

      // phase 3 for the reciprocal descriptors of checkout dependencies
      for (int i = 0; i < descriptors.length; i++) {
        VersionItemDescriptor vid = descriptors[i];
        if (!emptyVIDs.contains(vid)) {
          Collection dependencies = vid.getPropertyCheckoutDependencies();

          Iterator iter = dependencies.iterator();
          while (iter.hasNext()) {

            VersionItemDescriptor.PropertyCheckoutDependency cd = (VersionItemDescriptor.PropertyCheckoutDependency) iter
                .next();
            VersionItemDescriptor otherSide = cd
                .getReciprocalItemDescriptor();

            tablesHandled = otherSide.merge(pSource, pTarget,
                3, tablesHandled);

          }

        }
      }

      // cleanup caches
      for (int i = 0; i < descriptors.length; i++) {
        VersionItemDescriptor vid = descriptors[i];
        // Caches are cleared only for top-level descriptors that took part in the merge. Subtypes
        // are cleared through their wrapped parent below.
        if (vid.getParentItemDescriptor() != null
            || emptyVIDs.contains(vid)) {
          // only clear caches of top-level descriptors
          continue;
        }

        // clear the line data and the caches
        vid.invalidateLineData(pTarget);
        vid.invalidateLineData(pSource);

        GSAItemDescriptor wrapped = vid.getWrappedDescriptor();
        // The invalidation flag follows each descriptor's cache mode, and the same rule applies to
        // the subtypes.
        if (wrapped.isDistributedCacheMode()) {
          wrapped.invalidateCaches(true);
        } else {
          wrapped.invalidateCaches(false);
        }

        // clear sub type
        GSAItemDescriptor[] subTypeDescs = wrapped.getSubTypeDescriptors();
        for (int j = 0; subTypeDescs != null && j < subTypeDescs.length; j++) {
          GSAItemDescriptor subDesc = subTypeDescs[j];
          if (subDesc.isDistributedCacheMode()) {
            subDesc.invalidateCaches(true);
          } else {
            subDesc.invalidateCaches(false);
          }
        }
      }// end of loop

      for (int i = 0; i < descriptors.length; i++) {
        VersionItemDescriptor vid = descriptors[i];

        if (!emptyVIDs.contains(vid)) {
          // Batch events go only to top-level descriptors with listeners. Both id lists are sorted
          // before sending.
          if (vid.getVersionBatchEventListeners() != null
              && vid.getParentItemDescriptor() == null) {

            List sourceGSAIDs = vid.getWorkspaceVersionIDs(pSource,
                !pSource.isCheckedIn(), false);
            Collections.sort(sourceGSAIDs);

            List targetGSAIDs = vid.getWorkspaceVersionIDs(pTarget,
                !pTarget.isCheckedIn(), false);
            Collections.sort(targetGSAIDs);

            vid.sendVersionBatchEvent(sourceGSAIDs, targetGSAIDs, pSource,
                pTarget, 1);

          }
        }
      }

      success = true;
    } catch (VersionException ve) {
      throw new RepositoryException(formatMsg("mergeFailed", pSource.getName(),
          pTarget.getName()), ve);
    } catch (TransactionDemarcationException e) {
      throw new RepositoryException(e);
    } finally {
      try {
        // end(!success) rolls back the transaction on every path that did not reach the success
        // flag, including the same-branch rejection.
        td.end(!success);
      } catch (TransactionDemarcationException e) {
        if (isLoggingError()) {
          logError(e);
        }
      }
    } // end of try-catch-finally block
  } // end of method

  public void merge(RepositoryVersionItem pVersionItem, Workspace pWorkspace,
      int pPhase)  throws RepositoryException {
    if (pVersionItem == null){
      throw new RepositoryException(formatMsg ("mergeNullSourceVersion", null));
    }

    String vhid = pVersionItem.getRepositoryId();
    String type = pVersionItem.getItemDescriptor().getItemDescriptorName();

    RepositoryItemDescriptor descObj = pVersionItem.getItemDescriptor();
    // Secured descriptors are unwrapped to their raw descriptor so the cast to
    // VersionItemDescriptor below sees the underlying type.
    if (GenericSecuredRepositoryItemDescriptor.class.isAssignableFrom(
        descObj.getClass())) {
      descObj = ((GenericSecuredRepositoryItemDescriptor) descObj)
          .getRawItemDescriptor();
    }

    VersionItemDescriptor desc = (VersionItemDescriptor) descObj;
    GSAId historyId = desc.stringToRawId(vhid);

    DevelopmentLine sourceContextLine = null;
    Branch targetBranch = null;

    try {
      Branch sourceBranch = pVersionItem.getWorkspace().getParentBranch();

      // the source item is cloned in the context of its branch by default
      sourceContextLine = sourceBranch;

      targetBranch = pWorkspace.getParentBranch();

      if (sourceBranch.equals(targetBranch)) {
        throw new RepositoryException(formatMsg("mergeSameBranch",
            sourceBranch.getName()));
      }

      // if the source workspace is still open, clone in its context instead

      if (!pVersionItem.getWorkspace().isCheckedIn()) {
        sourceContextLine = pVersionItem.getWorkspace();
      }

    } catch (VersionException e) {
      throw new RepositoryException(e);
    }

    if (this.isLoggingDebug()){
      this.logDebug(formatMsg ("mergeToWorkspace", type, vhid, pWorkspace.getName(),
          targetBranch.getName()));
    }

    // properties to leave out of the clone, keyed by item type
    Map<String, Set<String>> toExclude = new HashMap();
    Collection coll = desc.getPropertyCheckoutDependencies();

    Collection checkoutDependentPropNames = new HashSet();
    Set propNames = new HashSet(1);
    // Phase 0 leaves out the version property and every non-required checkout-dependent property,
    // so those keep the values the target already has. Phase 1 does the reverse and leaves out
    // everything except the writable, non-required checkout-dependent properties. For example,
    // with properties a, b and c where only c qualifies, phase 1 excludes a and b so only c is
    // copied. Any other phase excludes nothing.
    if (pPhase == 0) {

      Iterator iter = coll.iterator();
      while (iter.hasNext()) {

        VersionItemDescriptor.PropertyCheckoutDependency cd = (VersionItemDescriptor.PropertyCheckoutDependency) iter
            .next();
        GSAPropertyDescriptor prop = cd
            .getOwnedProperty();

        if (!prop.isRequired()) {
          checkoutDependentPropNames.add(prop.getName());
        }
      }

      // exclude the version property as well
      RepositoryPropertyDescriptor vp = desc.getVersionProperty();
      if (vp != null) {
        propNames.add(vp.getName());
      }
      propNames.addAll(checkoutDependentPropNames);

    } else if (pPhase == 1) {

      Collection checkoutDependentWritablePropNames = new HashSet();
      Iterator iter = coll.iterator();
      while (iter.hasNext()) {

        VersionItemDescriptor.PropertyCheckoutDependency cd = (VersionItemDescriptor.PropertyCheckoutDependency) iter
            .next();
        GSAPropertyDescriptor prop = cd
            .getOwnedProperty();

        if (prop.isWritable() && !prop.isRequired()) {
          checkoutDependentWritablePropNames.add(prop.getName());
        }
      }

      // Phase 1 has nothing to copy when no property qualifies, so it returns before any
      // transaction or checkout.
      if (checkoutDependentWritablePropNames.isEmpty()) {
        return;
      }

      // exclude every property except the writable checkout-dependent ones
      String[] allPropertyNames = desc.getPropertyNames();
      if (allPropertyNames == null) {
        return;
      }

      Collection list = new ArrayList(Arrays.asList(allPropertyNames));
      list.removeAll(checkoutDependentWritablePropNames);

      propNames.addAll(list);
    }

    toExclude.put(type, propNames);

    // do in context of a transaction
    TransactionDemarcation td = new TransactionDemarcation();
    boolean success = false;
    // The previous value is saved and restored in the outer finally, so a merge nested inside
    // another keeps the outer flag.
    Object previousMergeInProgress = sMergeInProgress.get();
    try {
      td.begin(getTransactionManager(), 3);

      // flag the merge for the duration of this call
      sMergeInProgress.set(Boolean.TRUE);
      GSAItem targetVersion = desc.getVersionItem(historyId, false,
          pWorkspace, true, false);

      Integer predecessor = null;

      // No target version exists in the workspace, so a new version id is taken after the
      // check-out lock is held.
      if (targetVersion == null) {
        // retry until the check-out lock is obtained
        boolean checkedOut = false;
        while (!checkedOut) {
          try {
            requestCheckOutLock(vhid, type);
            checkedOut = true;
          } catch (ConcurrentCheckoutException e1) {
            checkedOut = false;
          }
        }

        int ver = desc.getNextVersionId(historyId);
        String newId = desc.getVersionId(vhid, ver);

        targetVersion = (GSAItem) getWrappedRepository().createItem(newId, type);

        // A new target version records the source's version number as its predecessor. An existing
        // target keeps its own stored predecessor.
        predecessor = pVersionItem.getVersion();
      } else {

        if (pPhase == 0
            && isVersionEditable(targetVersion)) {

          // drop the cached editable flag so it is read again
          targetVersion.removePropertyValueFromCache((RepositoryPropertyDescriptor) desc
              .getWrappedDescriptor().getPropertyDescriptor(
                  getVersionEditableColumnName()));
        }

        if (!isVersionEditable(targetVersion)) {

          boolean checkedOut = false;
          while (!checkedOut) {
            try {
              if (pPhase == 0) {
                // The exclusion map is visible only for the duration of this checkout. The finally
                // block resets it so later checkouts on this thread do not reuse it.
                sIgnorePropertiesOnCheckoutClone.set(toExclude);
              }
              targetVersion = desc.getVersionItem(historyId, true, pWorkspace,
                  true, false);
              checkedOut = true;
            } catch (ConcurrentCheckoutException e1) {
              checkedOut = false;
            } finally {

              if (pPhase == 0) {
                sIgnorePropertiesOnCheckoutClone.set(null);
              }
            }
          }

        }

        if (targetVersion == null) {
          throw new RepositoryException(formatMsg("mergeNullTargetVersion",
              targetBranch.getName()));
        }

        predecessor = (Integer) targetVersion
            .getPropertyValue(getPredecessorColumnName());
      }

      // disable reference updates before clone op
      targetVersion.setUpdateReferencesFlag(false);

      GSAItem sourceVersion = ((RepositoryVersionItemImpl) pVersionItem)
          .getVersionItem();
      try {
        // clone the source item in the context of the source line
        WorkingContext.pushDevelopmentLine(sourceContextLine);
        mCurrentMutableDevelopmentLine.set(pWorkspace);

        // Restored rather than reset to TRUE so that any enclosing setting on this thread survives
        // the clone.
        Object previousFilterDeleted = sFilterDeleted.get();
        try {
          // deleted versions are not filtered out while cloning
          sFilterDeleted.set(Boolean.FALSE);

          targetVersion = (GSAItem) RepositoryUtils.cloneItem(sourceVersion,
              false, null, toExclude, (MutableRepository) targetVersion
                  .getRepository(), targetVersion.getRepositoryId());

        } finally {
          sFilterDeleted.set(previousFilterDeleted);
        }

        // The deleted state is copied from the source, so a deletion merges across as a deleted
        // version.
        Boolean isDeleted = isVersionDeleted(sourceVersion) ? Boolean.TRUE
            : Boolean.FALSE;

        // override some of the properties in the clone

        targetVersion.setPropertyValue(getWorkspaceColumnName(), pWorkspace
            .getID());

        targetVersion.setPropertyValue(getBranchColumnName(), targetBranch
            .getID());

        // The clone is placed in the target workspace and branch, marked editable, and marked as
        // not the branch head.
        targetVersion.setPropertyValue(getIsBranchHeadColumnName(),
            Boolean.FALSE);

        targetVersion.setPropertyValue(getVersionEditableColumnName(),
            Boolean.TRUE);

        targetVersion
            .setPropertyValue(getVersionDeletedColumnName(), isDeleted);

        targetVersion.setPropertyValue(getPredecessorColumnName(), predecessor);

        // Only an item created above for a missing target version is still transient. An existing
        // version is updated in place, and the line head map changes only for new items.
        if (targetVersion.isTransient()) {
          // add the new item to the repository
          try {
            getWrappedRepository().addItem(targetVersion);
          } catch (RepositoryException re) {
            Throwable se = re.getSourceException();

            // An SQLException from the insert is reported as a concurrent checkout, so callers see
            // the same exception type as a lock conflict. Any other repository failure is rethrown
            // unchanged.
            if (se instanceof SQLException) {
              if (isLoggingError()) {
                logError(se);
              }
              throw new ConcurrentCheckoutException(formatMsg(
                  "checkoutInProcess", vhid, type), se);
            } else {
              throw re;
            }
          }
          // update the line head map
          desc.addCurrentLineHead(pWorkspace, vhid, targetVersion);
        } else {
          // update the existing item
          getWrappedRepository().updateItem(targetVersion);
        }

      } finally {
        // remove the current line from the stack
        WorkingContext.popDevelopmentLine();
        mCurrentMutableDevelopmentLine.set(null);
      }
      // reenable reference updates after clone op
      targetVersion.setUpdateReferencesFlag(true);

      success = true;
    } catch (TransactionDemarcationException e) {
      throw new RepositoryException(e);
    } finally {
      try {
        sMergeInProgress.set(previousMergeInProgress);
        td.end(!success);
      } catch (TransactionDemarcationException e) {
        if (isLoggingError()) {
          logError(e);
        }
      }
    }

  } // end of method

  /**
   * returns the names of all the itemDescriptors tied to version controlled
   * types in the repository
   **/
  public List getVersionTypeNames() {
    String[] names = getItemDescriptorNames();

    if (names == null) {
      return new ArrayList(0);
    }

    List descriptors = new ArrayList(names.length);
    for (int i = 0; i < names.length; i++) {
      RepositoryItemDescriptor desc = null;

      // A failed lookup is logged and leaves desc null, so that name is left out of the result.
      try {
        desc = getItemDescriptor(names[i]);
      } catch (RepositoryException re) {
        if (isLoggingError()) {
          logError(re);
        }
      } // end of try catch block
      
      if (desc instanceof VersionItemDescriptor) {
        descriptors.add(names[i]);
      }
    }
    
    return descriptors;
  }

  /**
   * returns the names of all the itemDescriptors not tied to version controlled
   * types in the repository
   **/
  public List getNonVersionTypeNames() {
    String[] names = getItemDescriptorNames();

    if (names == null) {
      return new ArrayList(0);
    }

    List descriptors = new ArrayList(names.length);
    for (int i = 0; i < names.length; i++) {
      RepositoryItemDescriptor desc = null;

      // A failed lookup leaves desc null, and null is not a VersionItemDescriptor, so the name is
      // listed here as non-versioned.
      try {
        desc = getItemDescriptor(names[i]);
      } catch (RepositoryException re) {
        if (isLoggingError()) {
          logError(re);
        }
      } // end of try catch block

      if (!(desc instanceof VersionItemDescriptor)) {
        descriptors.add(names[i]);
      }
    }
    return descriptors;
  }

  public String generateSQL()  throws RepositoryException {
    return getWrappedRepository().generateSQL();
  } // end of method

  public List getDeployableTypeNames() {
    // The result is computed once and reused. An empty descriptor set returns a fresh empty list
    // and is not cached.
    if (mDeployableTypeNames == null) {
      String[] names = getItemDescriptorNames();

      if (names == null) {
        return new ArrayList(0);
      }

      List descriptors = new ArrayList(names.length);
      for (int i = 0; i < names.length; i++) {
        RepositoryItemDescriptor desc = null;

        try {
          desc = getItemDescriptor(names[i]);
        } catch (RepositoryException re) {
          if (isLoggingError()) {
            logError(re);
          }
        } // end of try catch block
        if (Utils.isDeployable(desc)) {
          descriptors.add(names[i]);
        }
      }
      mDeployableTypeNames = descriptors;
    }
    return mDeployableTypeNames;
  }

  List mDeployableTypeNames;

  
  static RepositoryVersionItem createRepositoryVersionItem(String pVHID,
      GSAItem pVersion, VersionItemDescriptor pDescriptor,
      DevelopmentLine pLine) {
    // Without an id, the history id property value is used instead. String.valueOf turns a null
    // value into the text "null".
    if (pVHID == null) {
      Object tmpId = pVersion.getPropertyValue(pDescriptor
          .getHistoryIdProperty());

      pVHID = String.valueOf(tmpId);
    }

    // The folder check comes before the content check, so a folder item always gets the folder
    // wrapper.
    if (pVersion instanceof GSAFolder) {
      return new RepositoryFolderVersionItemImpl(pVHID, pVersion, pDescriptor,
          pLine);
    } else if (pVersion instanceof GSAContentItem) {
      return new RepositoryContentVersionItemImpl(pVHID, pVersion, pDescriptor,
          pLine);
    } else {
      return new RepositoryVersionItemImpl(pVHID, pVersion, pDescriptor, pLine);
    }
  } // end of method

  static RepositoryVersionItem createRepositoryVersionItem(String pRawGSAID,
      VersionItemDescriptor pDescriptor, DevelopmentLine pLine,
      boolean pTrueItemDescriptor) {

    // The type is chosen from the wrapped descriptor, folder first and then content.
    if (pDescriptor.getWrappedDescriptor().isFolder()) {
      return new RepositoryFolderVersionItemImpl(pRawGSAID, pDescriptor, pLine,
          pTrueItemDescriptor);
    } else if (pDescriptor.getWrappedDescriptor().isContent()) {
      return new RepositoryContentVersionItemImpl(pRawGSAID, pDescriptor,
          pLine, pTrueItemDescriptor);
    } else {
      return new RepositoryVersionItemImpl(pRawGSAID, pDescriptor, pLine,
          pTrueItemDescriptor);
    }

  } // end of method

  static RepositoryWorkingVersionItem createRepositoryWorkingVersionItem(
      String pVHID, GSAItem pVersion, VersionItemDescriptor pDescriptor,
      Workspace pWorkspace) {
    if (pVHID == null) {
      Object tmpId = pVersion.getPropertyValue(pDescriptor
          .getHistoryIdProperty());

      pVHID = String.valueOf(tmpId);
    }

    // Same selection as createRepositoryVersionItem, but it builds working-version wrappers bound
    // to a workspace.
    if (pVersion instanceof GSAFolder) {
      return new RepositoryFolderWorkingVersionItemImpl(pVHID, pVersion,
          pDescriptor, pWorkspace);
    } else if (pVersion instanceof GSAContentItem) {
      return new RepositoryContentWorkingVersionItemImpl(pVHID, pVersion,
          pDescriptor, pWorkspace);
    } else {
      return new RepositoryWorkingVersionItemImpl(pVHID, pVersion, pDescriptor,
          pWorkspace);
    }
  } // end of method

} // end of class
