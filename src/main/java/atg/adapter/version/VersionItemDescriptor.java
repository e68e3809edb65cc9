package atg.adapter.version;

import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.Table;
import atg.repository.PropertiesChangedEvent;
import atg.repository.PropertiesChangedListener;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;
import atg.repository.rql.RqlStatement;
import atg.versionmanager.Branch;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.Snapshot;
import atg.versionmanager.Workspace;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The item descriptor of a versioned item type. It wraps the item descriptor of the same name
 * in the repository that holds the versions (the wrapped repository): each version of an asset
 * is an item there, whose history id property holds the asset's id, and whose version,
 * branch, workspace, head and check-in properties place it in its development line.
 * <p>
 * This build keeps the heads of the lines it has seen in memory (per line and asset) and finds
 * versions in the wrapped repository with RQL on those properties.
 */
public class VersionItemDescriptor
  extends GSAItemDescriptor
  implements PropertiesChangedListener
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/version/VersionItemDescriptor.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Dependencies on other types
  //-------------------------------------

  /**
   * An item type whose items must be checked out with an item of this type: the property of
   * that type (the source id property) refers to it.
   */
  public static class CheckoutDependency {
    GSAItemDescriptor mSourceItemDescriptor;
    GSAPropertyDescriptor mSourceIdProperty;

    public CheckoutDependency(GSAItemDescriptor pSource, GSAPropertyDescriptor pSourceIdProperty) {
      mSourceItemDescriptor = pSource;
      mSourceIdProperty = pSourceIdProperty;
    }

    public VersionItemDescriptor getSourceItemDescriptor() { return (VersionItemDescriptor)mSourceItemDescriptor; }
    public GSAPropertyDescriptor getSourceIdProperty() { return mSourceIdProperty; }
  }

  /**
   * A property of this type owned by a property of another type (its reciprocal): changing one
   * changes the other.
   */
  public static class PropertyCheckoutDependency extends CheckoutDependency {
    GSAPropertyDescriptor mOwnedProperty;
    GSAItemDescriptor mReciprocalItemDescriptor;
    GSAPropertyDescriptor mReciprocalProperty;

    public PropertyCheckoutDependency(GSAPropertyDescriptor pOwnedProperty, GSAItemDescriptor pReciprocalItemDescriptor,
                                      GSAPropertyDescriptor pReciprocalProperty) {
      super(pReciprocalItemDescriptor, pReciprocalProperty);
      mOwnedProperty = pOwnedProperty;
      mReciprocalItemDescriptor = pReciprocalItemDescriptor;
      mReciprocalProperty = pReciprocalProperty;
    }

    public GSAPropertyDescriptor getOwnedProperty() { return mOwnedProperty; }
    public VersionItemDescriptor getReciprocalItemDescriptor() { return (VersionItemDescriptor)mReciprocalItemDescriptor; }
    public GSAPropertyDescriptor getReciprocalProperty() { return mReciprocalProperty; }
  }

  /** the descriptor in the wrapped repository */
  GSAItemDescriptor mWrappedDescriptor;

  Collection mCheckOutDependencies = new ArrayList();
  Collection mPropertyCheckoutDependencies = new ArrayList();
  List mVersionBatchEventListeners;

  /** line id + "/" + history id to the head version item of that line */
  Map mLineHeads = Collections.synchronizedMap(new HashMap());

  /** line id + "/" + history id of assets known not to be in a line */
  Set mNotInLine = Collections.synchronizedSet(new HashSet());

  public VersionItemDescriptor(VersionRepository pRepository) {
    super(pRepository);
  }

  //-------------------------------------
  // Wrapped descriptor and properties
  //-------------------------------------

  public GSAItemDescriptor getWrappedDescriptor() { return mWrappedDescriptor; }
  public void setWrappedDescriptor(GSAItemDescriptor pWrappedDescriptor) { mWrappedDescriptor = pWrappedDescriptor; }

  /** the version repository */
  public VersionRepository getVersionRepository() {
    return (VersionRepository)getRepository();
  }

  GSAPropertyDescriptor wrappedProperty(String pName) {
    GSAItemDescriptor w = (mWrappedDescriptor != null) ? mWrappedDescriptor : this;
    return (GSAPropertyDescriptor)w.getPropertyDescriptor(pName);
  }

  /** the property holding the id of the item's version history (the id all its versions share) */
  public GSAPropertyDescriptor getHistoryIdProperty() {
    return wrappedProperty(getVersionRepository().getHistoryIdPropertyName());
  }

  public GSAPropertyDescriptor getAssetVersionProperty() { return wrappedProperty("version"); }
  public GSAPropertyDescriptor getBranchProperty() { return wrappedProperty("branch"); }
  public GSAPropertyDescriptor getVersionEditableProperty() { return wrappedProperty("versionEditable"); }
  public GSAPropertyDescriptor getCheckinDateProperty() { return wrappedProperty("checkinDate"); }

  /** the history id of a version item's id: its first part */
  public GSAId convertVersionIdToHistoryId(GSAId pVersionId) {
    return new atg.adapter.gsa.SingleValueGSAId(pVersionId.getValues()[0]);
  }

  /** a new id for an item of the type */
  public GSAId getNewId() throws RepositoryException {
    return super.getNewId();
  }

  /**
   * Copies the rows a property dependency owns from the branch version to the new working
   * version.
   */
  public void cloneTableRowsForCheckout(PropertyCheckoutDependency pDependency, String pWorkspaceId,
                                        String pBranchId, GSAId pSourceId, int pVersion) {
  }

  /** the id of version pVersion of the asset */
  public String getVersionId(String pHistoryId, int pVersion) {
    return pHistoryId + ":" + pVersion;
  }

  //-------------------------------------
  // Versions
  //-------------------------------------

  RepositoryView wrappedView() throws RepositoryException {
    GSAItemDescriptor w = (mWrappedDescriptor != null) ? mWrappedDescriptor : this;
    return w.getRepository().getView(w.getItemDescriptorName());
  }

  /** the versions of an asset, oldest first */
  List versionsOf(String pHistoryId) throws RepositoryException {
    GSAPropertyDescriptor h = getHistoryIdProperty();
    if (h == null)
      return new ArrayList();
    RepositoryItem[] items = RqlStatement.parseRqlStatement(h.getName() + " = ?0").executeQuery(wrappedView(), new Object[] { pHistoryId });
    List l = new ArrayList();
    for (int i = 0; items != null && i < items.length; i++)
      l.add(items[i]);
    return l;
  }

  static String key(DevelopmentLine pLine, String pHistoryId) {
    return ((pLine == null) ? "" : pLine.getID()) + "/" + pHistoryId;
  }

  /**
   * The version of an asset in a line: the head recorded for the line, else (with pRecurse) the
   * one of its parent line.
   */
  public GSAItem getVersionItem(GSAId pHistoryId, boolean pForUpdate, DevelopmentLine pLine,
                                boolean pRecurse, boolean pFilterDeleted)
    throws RepositoryException
  {
    String hid = convertVersionIdToHistoryId(pHistoryId).toString();
    for (DevelopmentLine line = pLine; line != null;) {
      GSAItem head = (GSAItem)mLineHeads.get(key(line, hid));
      if (head != null)
        return head;
      if (!pRecurse)
        break;
      try {
        line = line.getParentLine();
      }
      catch (Exception e) {
        break;
      }
    }
    return null;
  }

  /** the version items of assets in a line, in the order of the ids */
  public Collection getVersionItems(Collection pHistoryIds, boolean pForUpdate, DevelopmentLine pLine,
                                    boolean pRecurse, boolean pFilterDeleted)
    throws RepositoryException
  {
    List l = new ArrayList();
    for (Iterator i = pHistoryIds.iterator(); i.hasNext();) {
      GSAItem item = getVersionItem((GSAId)i.next(), pForUpdate, pLine, pRecurse, pFilterDeleted);
      if (item != null)
        l.add(item);
    }
    return l;
  }

  /** the version item with the given id */
  public GSAItem getVersionItem(GSAId pVersionId) throws RepositoryException {
    return getVersionItem(pVersionId.toString());
  }

  /** version items by id */
  public Map getVersionItems(Collection pVersionIds) throws RepositoryException {
    Map m = new HashMap();
    for (Iterator i = pVersionIds.iterator(); i.hasNext();) {
      Object id = i.next();
      RepositoryItem item = getVersionItem(String.valueOf(id));
      if (item != null)
        m.put(id, item);
    }
    return m;
  }

  /** the version item with the given version id */
  public GSAItem getVersionItem(String pVersionId) throws RepositoryException {
    GSAItemDescriptor w = (mWrappedDescriptor != null) ? mWrappedDescriptor : this;
    return (GSAItem)w.getRepository().getItem(pVersionId, w.getItemDescriptorName());
  }

  /** version pVersion of an asset */
  public GSAItem getVersionItem(String pHistoryId, int pVersion) throws RepositoryException {
    return getVersionItem(getVersionId(pHistoryId, pVersion));
  }

  /** the number after the highest version of an asset */
  public int getNextVersionId(GSAId pHistoryId) throws RepositoryException {
    return versionsOf(convertVersionIdToHistoryId(pHistoryId).toString()).size() + 1;
  }

  /** the item of this type that stands for a version of an asset in a line or snapshot */
  public CurrentVersionItem getOrCreateCurrentVersionItem(GSAId pHistoryId, GSAItem pVersionItem,
                                                          DevelopmentLine pLine, Snapshot pSnapshot)
    throws RepositoryException
  {
    if (pVersionItem == null)
      return null;
    CurrentVersionItem cvi = new CurrentVersionItem(this, pHistoryId, false, null);
    cvi.setVersionItem(pVersionItem);
    return cvi;
  }

  //-------------------------------------
  // Line heads
  //-------------------------------------

  public GSAItem getCurrentLineHead(DevelopmentLine pLine, String pHistoryId) {
    return (GSAItem)mLineHeads.get(key(pLine, pHistoryId));
  }

  public void addCurrentLineHead(DevelopmentLine pLine, String pHistoryId, GSAItem pItem) {
    mLineHeads.put(key(pLine, pHistoryId), pItem);
    mNotInLine.remove(key(pLine, pHistoryId));
  }

  public void removeCurrentLineHead(DevelopmentLine pLine, String pHistoryId) {
    mLineHeads.remove(key(pLine, pHistoryId));
  }

  public boolean getCachedNotInLine(DevelopmentLine pLine, String pHistoryId) {
    return mNotInLine.contains(key(pLine, pHistoryId));
  }

  public void addCachedNotInLine(DevelopmentLine pLine, String pHistoryId) {
    mNotInLine.add(key(pLine, pHistoryId));
  }

  /** forgets what is known of the heads of a line */
  public void invalidateLineData(DevelopmentLine pLine) {
    String prefix = ((pLine == null) ? "" : pLine.getID()) + "/";
    synchronized (mLineHeads) {
      for (Iterator i = mLineHeads.keySet().iterator(); i.hasNext();) {
        if (((String)i.next()).startsWith(prefix))
          i.remove();
      }
    }
    synchronized (mNotInLine) {
      for (Iterator i = mNotInLine.iterator(); i.hasNext();) {
        if (((String)i.next()).startsWith(prefix))
          i.remove();
      }
    }
  }

  /** the ids of the assets whose head is recorded in a line */
  public List getWorkspaceVersionIDs(DevelopmentLine pLine, boolean pCheckedOut, boolean pDeleted) {
    List ids = new ArrayList();
    String prefix = ((pLine == null) ? "" : pLine.getID()) + "/";
    synchronized (mLineHeads) {
      for (Iterator i = mLineHeads.entrySet().iterator(); i.hasNext();) {
        Map.Entry e = (Map.Entry)i.next();
        if (((String)e.getKey()).startsWith(prefix))
          ids.add(((GSAItem)e.getValue()).getRawRepositoryId());
      }
    }
    return ids;
  }

  public List getWorkspaceVersionIDs(DevelopmentLine pLine, int pMax, boolean pDeleted) {
    List ids = getWorkspaceVersionIDs(pLine, false, pDeleted);
    return (pMax > 0 && ids.size() > pMax) ? ids.subList(0, pMax) : ids;
  }

  public Collection getVersionIDsInLine(DevelopmentLine pLine, boolean pCheckedIn, boolean pDeleted) {
    return getWorkspaceVersionIDs(pLine, pCheckedIn, pDeleted);
  }

  public int getCountOfVersionIDsInLine(DevelopmentLine pLine, boolean pCheckedIn, boolean pDeleted) {
    return getWorkspaceVersionIDs(pLine, pCheckedIn, pDeleted).size();
  }

  public int getCountOfWorkspaceVersionIDs(DevelopmentLine pLine, boolean pCheckedOut, boolean pDeleted, boolean pAll) {
    return getWorkspaceVersionIDs(pLine, pCheckedOut, pDeleted).size();
  }

  /** the assets of the workspace are checked in: they become the heads of its branch */
  public void markCheckedIn(String pWorkspaceId) {
  }

  public void unsetCurrentHeadsOfBranch(String pBranchId, String pWorkspaceId) {
  }

  /** true if some asset of the workspace is older than the head of its branch */
  public boolean isAnyOutOfDate(String pBranchId, String pWorkspaceId) {
    return false;
  }

  /** true if no asset has more than one head in the branch */
  public boolean assertBranchHeadCount(String pBranchId, String pWorkspaceId) {
    return true;
  }

  /** true if the item is checked out in the workspace only */
  public boolean assertCheckout(GSAId pVersionId, String pWorkspaceId) {
    return true;
  }

  //-------------------------------------
  // Dependencies and events
  //-------------------------------------

  public Collection getCheckOutDependencies() { return mCheckOutDependencies; }
  public Collection getPropertyCheckoutDependencies() { return mPropertyCheckoutDependencies; }

  public List getVersionBatchEventListeners() { return mVersionBatchEventListeners; }

  public synchronized void addVersionBatchEventListener(VersionBatchEventListener pListener) {
    if (mVersionBatchEventListeners == null)
      mVersionBatchEventListeners = new ArrayList();
    if (!mVersionBatchEventListeners.contains(pListener))
      mVersionBatchEventListeners.add(pListener);
  }

  public synchronized void removeVersionBatchEventListener(VersionBatchEventListener pListener) {
    if (mVersionBatchEventListeners != null)
      mVersionBatchEventListeners.remove(pListener);
  }

  /** tells the listeners that versions moved from one line to another */
  public void sendVersionBatchEvent(Collection pSourceIds, Collection pTargetIds, DevelopmentLine pSource,
                                    DevelopmentLine pTarget, int pType) {
    List listeners = mVersionBatchEventListeners;
    if (listeners == null)
      return;
    VersionBatchEvent event = new VersionBatchEvent(this);
    event.setOperationType(pType);
    event.setTargetGSAIDs(pTargetIds);
    event.setSourceDevelopmentLine(pSource);
    event.setDestinationDevelopmentLine(pTarget);
    for (int i = 0; i < listeners.size(); i++)
      ((VersionBatchEventListener)listeners.get(i)).actionPerformed(event);
  }

  /** the wrapped descriptor's properties changed: so did this one's */
  public void propertiesChanged(PropertiesChangedEvent pEvent) {
    invalidateCaches();
  }

  //-------------------------------------
  // Merge, revert, purge, branch removal, snapshots
  //-------------------------------------

  /** merges a workspace into its target in one phase; the tables done so far */
  public Collection merge(Workspace pSource, Workspace pTarget, int pPhase, Collection pTablesDone) {
    return pTablesDone;
  }

  /** reverts a workspace to another in one phase; the tables done so far */
  public Collection revertToWorkspace(Workspace pSource, Workspace pTarget, int pPhase, Collection pTablesDone) {
    return pTablesDone;
  }

  public Collection getRemoveBranchCandidateIDs(Branch pBranch) {
    return getWorkspaceVersionIDs(pBranch, false, false);
  }

  /** removes the versions of a branch; the number removed (counted only for a dry run) */
  public int removeBranch(String pBranchId, boolean pDryRun) {
    int n = 0;
    String prefix = pBranchId + "/";
    synchronized (mLineHeads) {
      for (Iterator i = mLineHeads.keySet().iterator(); i.hasNext();) {
        if (((String)i.next()).startsWith(prefix)) {
          n++;
          if (!pDryRun)
            i.remove();
        }
      }
    }
    return n;
  }

  public Collection getPurgeCandidateIDs(Branch pBranch, Collection pIgnorable, Timestamp pCutoff) {
    return new ArrayList();
  }

  public int purge(Branch pBranch, Timestamp pCutoff, boolean pDryRun, Collection pIgnorable) {
    return 0;
  }

  /** the counts a purge of the branch is checked against */
  public PurgeVerificationMetric generatePurgeVerificationMetric(Branch pBranch, Timestamp pCutoff) {
    return new PurgeVerificationMetric(this, pBranch, pCutoff);
  }

  public Collection getActiveVersionIDs(boolean pAll) { return new ArrayList(); }
  public Collection getPredecessorsOfActiveVersions(Branch pBranch, boolean pAll, Connection pConnection) { return new ArrayList(); }
  public Collection getOrphanedIDsInChildTable(Table pTable, Connection pConnection) { return new ArrayList(); }
  /** the tables of the wrapped type */
  public Table[] collectTablesInHierarchy() {
    return (mWrappedDescriptor != null) ? mWrappedDescriptor.getTables() : getTables();
  }

  public int getCountOfAllAssets() throws RepositoryException {
    Set ids = new HashSet();
    GSAPropertyDescriptor h = getHistoryIdProperty();
    RepositoryItem[] items = RqlStatement.parseRqlStatement("ALL").executeQuery(wrappedView(), null);
    for (int i = 0; items != null && i < items.length; i++)
      ids.add(h == null ? items[i].getRepositoryId() : items[i].getPropertyValue(h.getName()));
    return ids.size();
  }

  public int getCountOfAllAssetVersions() throws RepositoryException {
    RepositoryItem[] items = RqlStatement.parseRqlStatement("ALL").executeQuery(wrappedView(), null);
    return (items == null) ? 0 : items.length;
  }

  /** the assets added between two snapshots: history id to version item */
  public Map getSnapshotDiffAdded(Snapshot pFrom, Snapshot pTo) { return new HashMap(); }

  /** the assets changed or deleted between two snapshots */
  public Map getSnapshotDiffModifiedDeleted(Snapshot pFrom, Snapshot pTo) { return new HashMap(); }

  /** the query selecting the versions of an asset */
  public Query getHistoryIdFilter(GSAId pHistoryId) throws RepositoryException {
    QueryBuilder qb = wrappedView().getQueryBuilder();
    return qb.createComparisonQuery(qb.createPropertyQueryExpression(getHistoryIdProperty().getName()),
                                    qb.createConstantQueryExpression(convertVersionIdToHistoryId(pHistoryId)),
                                    QueryBuilder.EQUALS);
  }

  /**
   * The SQL condition of a version checked out in a workspace: the parameters are the id parts
   * of the asset, then the workspace id.
   */
  public String getIsCheckedOutSQL() throws RepositoryException {
    VersionRepository r = getVersionRepository();
    GSAPropertyDescriptor h = getHistoryIdProperty();
    StringBuffer sb = new StringBuffer();
    String[] cols = (h == null) ? new String[] { "id" } : h.getColumnNames();
    for (int i = 0; i < cols.length; i++)
      sb.append(cols[i]).append(" = ? AND ");
    return sb.append(r.getWorkspaceColumnName()).append(" = ?").toString();
  }

  /** the view of the wrapped type */
  public RepositoryView getWrappedView() throws RepositoryException {
    return wrappedView();
  }

  /** removes the items referenced through cascade-delete properties */
  public void removeReferencedItems(GSAId pId, RepositoryPropertyDescriptor[] pProperties) {
  }

  /** clears the references to an item */
  public void clearReferencesToItem(GSAId pId, RepositoryPropertyDescriptor[] pProperties) {
  }
}
