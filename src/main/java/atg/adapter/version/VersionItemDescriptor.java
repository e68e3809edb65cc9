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
import atg.versionmanager.exceptions.VersionException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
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

  public GSAPropertyDescriptor getAssetVersionProperty() { return wrappedProperty(getVersionRepository().getAssetVersionColumnName()); }
  public GSAPropertyDescriptor getBranchProperty() { return wrappedProperty(getVersionRepository().getBranchColumnName()); }
  public GSAPropertyDescriptor getVersionEditableProperty() { return wrappedProperty(getVersionRepository().getVersionEditableColumnName()); }
  public GSAPropertyDescriptor getCheckinDateProperty() { return wrappedProperty(getVersionRepository().getCheckinDateColumnName()); }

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
                                        String pBranchId, GSAId pSourceId, int pVersion)
    throws RepositoryException
  {
    Table t = pDependency.getOwnedProperty().getTable();
    String ver = getVersionRepository().getAssetVersionColumnName();
    Set cols = new java.util.TreeSet(String.CASE_INSENSITIVE_ORDER);
    cols.addAll(Arrays.asList(t.getIdColumnNames()));
    if (t.getMultiColumnName() != null)
      cols.add(t.getMultiColumnName());
    GSAPropertyDescriptor[] pds = t.getPropertyDescriptors();
    for (int i = 0; i < pds.length; i++) {
      if (pds[i].getColumnNames() != null)
        cols.addAll(Arrays.asList(pds[i].getColumnNames()));
    }
    StringBuffer into = new StringBuffer(), select = new StringBuffer(), where = new StringBuffer();
    for (Iterator i = cols.iterator(); i.hasNext();) {
      String c = (String)i.next();
      into.append((into.length() == 0) ? "" : ", ").append(c);
      select.append((select.length() == 0) ? "" : ", ").append(c.equalsIgnoreCase(ver) ? "?" : c);
    }
    String[] ids = t.getIdColumnNames();
    Object[] params = new Object[ids.length + 1];
    params[0] = Integer.valueOf(pVersion);
    for (int i = 0; i < ids.length; i++) {
      where.append((i == 0) ? "" : " AND ").append(ids[i]).append(" = ?");
      params[i + 1] = pSourceId.getValues()[i];
    }
    update("INSERT INTO " + t.getName() + " (" + into + ") SELECT " + select + " FROM " + t.getName()
           + " WHERE " + where, params);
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
    VersionRepository r = getVersionRepository();
    String[] h = historyIdColumns(versionTable());
    Object[] values = pHistoryId.getValues();
    StringBuffer asset = new StringBuffer();
    for (int i = 0; i < h.length; i++)
      asset.append(h[i]).append(" = ? AND ");
    for (DevelopmentLine line = pLine; line != null;) {
      List params = new ArrayList(Arrays.asList(values).subList(0, h.length));
      String where;
      if (line instanceof Workspace)
        where = r.getWorkspaceColumnName() + " = ?";
      else if (line instanceof Snapshot)
        where = r.getBranchColumnName() + " = ? AND " + r.getCheckinDateColumnName() + " <= ?";
      else
        where = r.getBranchColumnName() + " = ? AND " + r.getIsBranchHeadColumnName() + " = ?";
      try {
        params.add((line instanceof Snapshot) ? line.getParentBranch().getID() : line.getID());
      }
      catch (Exception e) {
        throw new RepositoryException(e);
      }
      if (line instanceof Snapshot)
        params.add(new Timestamp(line.getDateCreated()));
      else if (!(line instanceof Workspace))
        params.add(Boolean.TRUE);
      Map found = versionsWhere(asset + where, params.toArray());
      if (!found.isEmpty()) {
        GSAItem version = getVersionItem(hid, ((Integer)found.values().iterator().next()).intValue());
        if (version != null && pFilterDeleted && Boolean.TRUE.equals(version.getPropertyValue(r.getVersionDeletedColumnName())))
          return null;
        // for update, a version of the workspace's parent line is checked out to the workspace
        if (version != null && pForUpdate && line != pLine && pLine instanceof Workspace) {
          r.checkOut(hid, getItemDescriptorName(), (Workspace)pLine);
          return getVersionItem(pHistoryId, false, pLine, false, pFilterDeleted);
        }
        return version;
      }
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
    // read from the table (not through a cached query): versions added in this transaction count
    String[] h = historyIdColumns(versionTable());
    StringBuffer where = new StringBuffer();
    for (int i = 0; i < h.length; i++)
      where.append((i == 0) ? "" : " AND ").append(h[i]).append(" = ?");
    Map m = versionsWhere(where.toString(), Arrays.asList(pHistoryId.getValues()).subList(0, h.length).toArray());
    return m.isEmpty() ? 1 : ((Integer)m.values().iterator().next()).intValue() + 1;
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
    // a new version not yet added is the item's transient item until addItem stores it
    if (pVersionItem.isTransient())
      cvi.setTransientItem(pVersionItem);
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

  /**
   * The version ids of the assets with a version made in a workspace: with pWorking only those
   * still checked out, with pFilterDeleted without the deleted ones.
   */
  public List getWorkspaceVersionIDs(DevelopmentLine pLine, boolean pWorking, boolean pFilterDeleted)
    throws RepositoryException
  {
    VersionRepository r = getVersionRepository();
    StringBuffer where = new StringBuffer(r.getWorkspaceColumnName()).append(" = ?");
    List params = new ArrayList();
    params.add(pLine.getID());
    if (pWorking) {
      where.append(" AND ").append(r.getVersionEditableColumnName()).append(" = ?");
      params.add(Boolean.TRUE);
    }
    if (pFilterDeleted) {
      where.append(" AND ").append(r.getVersionDeletedColumnName()).append(" = ?");
      params.add(Boolean.FALSE);
    }
    return new ArrayList(versionsWhere(where.toString(), params.toArray()).keySet());
  }

  /**
   * The assets of a workspace by the kind of their version there (10 added, 20 changed, 30
   * deleted): version id to version number; another pFilter selects all.
   */
  public Map getWorkspaceVersionIDs(DevelopmentLine pLine, int pFilter, boolean pSort) throws RepositoryException {
    VersionRepository r = getVersionRepository();
    String where = r.getWorkspaceColumnName() + " = ?";
    String deleted = r.getVersionDeletedColumnName();
    String pred = r.getPredecessorColumnName();
    Object[] params = { pLine.getID(), Boolean.FALSE };
    if (pFilter == 10)
      where += " AND " + deleted + " = ? AND " + pred + " IS NULL";
    else if (pFilter == 20)
      where += " AND " + deleted + " = ? AND " + pred + " IS NOT NULL";
    else if (pFilter == 30) {
      where += " AND " + deleted + " = ?";
      params[1] = Boolean.TRUE;
    }
    else
      params = new Object[] { pLine.getID() };
    return versionsWhere(where, params);
  }

  /** the highest version of each asset among the versions matching pWhere: version id to version */
  Map versionsWhere(String pWhere, Object[] pParams) throws RepositoryException {
    Table t = versionTable();
    String cols = join(historyIdColumns(t));
    return versionRows("SELECT " + cols + ", MAX(" + getVersionRepository().getAssetVersionColumnName() + ") FROM "
      + t.getName() + " WHERE " + pWhere + " GROUP BY " + cols + " ORDER BY " + cols, pParams);
  }

  /** the rows of pSQL (the history id columns, then a version) with pParams: version id to version, in row order */
  Map versionRows(String pSQL, Object[] pParams) throws RepositoryException {
    GSAItemDescriptor wrapped = (mWrappedDescriptor != null) ? mWrappedDescriptor : this;
    String[] h = historyIdColumns(versionTable());
    Map m = new java.util.LinkedHashMap();
    Connection c = null;
    try {
      c = getVersionRepository().getDataSource().getConnection();
      PreparedStatement ps = c.prepareStatement(pSQL);
      try {
        for (int i = 0; i < pParams.length; i++)
          ps.setObject(i + 1, pParams[i]);
        ResultSet rs = ps.executeQuery();
        while (rs.next())
          m.put(wrapped.stringToRawId(getVersionId(historyId(rs, h.length), rs.getInt(h.length + 1))),
                Integer.valueOf(rs.getInt(h.length + 1)));
        rs.close();
      }
      finally {
        ps.close();
      }
    }
    catch (SQLException e) {
      throw new RepositoryException(e);
    }
    finally {
      close(c);
    }
    return m;
  }

  /**
   * The version ids of the assets in a line: those with a version made in a workspace, the
   * heads of a branch, the versions of a branch at the time of a snapshot; with pFilterDeleted
   * without the deleted ones.
   */
  public Collection getVersionIDsInLine(DevelopmentLine pLine, boolean pFilterDeleted, boolean pAll)
    throws RepositoryException
  {
    if (pLine instanceof Workspace)
      return getWorkspaceVersionIDs(pLine, false, pFilterDeleted);
    VersionRepository r = getVersionRepository();
    Map versions;
    try {
      if (pLine instanceof Snapshot)
        versions = versionsWhere(r.getBranchColumnName() + " = ? AND " + r.getCheckinDateColumnName() + " <= ?",
                                 new Object[] { pLine.getParentBranch().getID(), new Timestamp(pLine.getDateCreated()) });
      else
        versions = versionsWhere(r.getBranchColumnName() + " = ? AND " + r.getIsBranchHeadColumnName() + " = ?",
                                 new Object[] { pLine.getID(), Boolean.TRUE });
    }
    catch (VersionException e) {
      throw new RepositoryException(e);
    }
    List ids = new ArrayList();
    for (Iterator i = versions.entrySet().iterator(); i.hasNext();) {
      Map.Entry e = (Map.Entry)i.next();
      if (pFilterDeleted) {
        GSAItem version = getVersionItem(e.getKey().toString());
        if (version == null || Boolean.TRUE.equals(version.getPropertyValue(r.getVersionDeletedColumnName())))
          continue;
      }
      ids.add(e.getKey());
    }
    return ids;
  }

  public int getCountOfVersionIDsInLine(DevelopmentLine pLine, boolean pCheckedIn, boolean pDeleted) throws RepositoryException {
    return getVersionIDsInLine(pLine, pCheckedIn, pDeleted).size();
  }

  public int getCountOfWorkspaceVersionIDs(DevelopmentLine pLine, boolean pCheckedOut, boolean pDeleted, boolean pAll)
    throws RepositoryException
  {
    return getWorkspaceVersionIDs(pLine, pCheckedOut, pDeleted).size();
  }

  /**
   * The working versions of a workspace are checked in: they are no longer editable, become
   * the heads of its branch and get the check-in date.
   */
  public void markCheckedIn(String pWorkspaceId) throws RepositoryException {
    VersionRepository r = getVersionRepository();
    update("UPDATE " + versionTable().getName() + " SET " + r.getVersionEditableColumnName() + " = ?, "
           + r.getIsBranchHeadColumnName() + " = ?, " + r.getCheckinDateColumnName() + " = ? WHERE "
           + r.getWorkspaceColumnName() + " = ? AND " + r.getVersionEditableColumnName() + " = ?",
           new Object[] { Boolean.FALSE, Boolean.TRUE, new Timestamp(System.currentTimeMillis()), pWorkspaceId, Boolean.TRUE });
  }

  /** the heads of the branch of the assets the workspace checks in are heads no more */
  public void unsetCurrentHeadsOfBranch(String pBranchId, String pWorkspaceId) throws RepositoryException {
    VersionRepository r = getVersionRepository();
    String t = versionTable().getName();
    update("UPDATE " + t + " SET " + r.getIsBranchHeadColumnName() + " = ? WHERE " + r.getBranchColumnName()
           + " = ? AND " + r.getIsBranchHeadColumnName() + " = ? AND " + workingVersionOf(t),
           new Object[] { Boolean.FALSE, pBranchId, Boolean.TRUE, pWorkspaceId, Boolean.TRUE });
  }

  /**
   * The condition "a working version of the asset of this row (of table pOuter) is in the
   * workspace": its parameters are the workspace id and TRUE.
   */
  String workingVersionOf(String pOuter) {
    VersionRepository r = getVersionRepository();
    String[] h = historyIdColumns(versionTable());
    StringBuffer sb = new StringBuffer("EXISTS (SELECT 1 FROM ").append(versionTable().getName()).append(" w WHERE ");
    for (int i = 0; i < h.length; i++)
      sb.append("w.").append(h[i]).append(" = ").append(pOuter).append(".").append(h[i]).append(" AND ");
    return sb.append("w.").append(r.getWorkspaceColumnName()).append(" = ? AND w.")
      .append(r.getVersionEditableColumnName()).append(" = ?)").toString();
  }

  /**
   * True if some working version of the workspace was not made from the head of its asset in
   * the branch (someone checked in a newer version since).
   */
  public boolean isAnyOutOfDate(String pBranchId, String pWorkspaceId) throws RepositoryException {
    VersionRepository r = getVersionRepository();
    String t = versionTable().getName();
    String pred = "w." + r.getPredecessorColumnName();
    String sql = "SELECT COUNT(*) FROM " + t + " b WHERE b." + r.getBranchColumnName() + " = ? AND b."
      + r.getIsBranchHeadColumnName() + " = ? AND " + workingVersionOf("b").replace(" = ?)", " = ? AND ("
      + pred + " IS NULL OR " + pred + " <> b." + r.getAssetVersionColumnName() + "))");
    return count(sql, new Object[] { pBranchId, Boolean.TRUE, pWorkspaceId, Boolean.TRUE }) > 0;
  }

  /** true if no asset of the workspace has more than one head in the branch */
  public boolean assertBranchHeadCount(String pBranchId, String pWorkspaceId) throws RepositoryException {
    VersionRepository r = getVersionRepository();
    String t = versionTable().getName();
    String cols = join(historyIdColumns(versionTable()));
    String inWorkspace = workingVersionOf(t).replace(" AND w." + r.getVersionEditableColumnName() + " = ?)", ")");
    String sql = "SELECT COUNT(*) FROM (SELECT " + cols + " FROM " + t + " WHERE " + r.getBranchColumnName()
      + " = ? AND " + r.getIsBranchHeadColumnName() + " = ? AND " + inWorkspace + " GROUP BY "
      + cols + " HAVING COUNT(*) > 1) d";
    return count(sql, new Object[] { pBranchId, Boolean.TRUE, pWorkspaceId }) == 0;
  }

  /** true if the asset of the version is checked out (has an editable version) in the workspace only */
  public boolean assertCheckout(GSAId pVersionId, String pWorkspaceId) throws RepositoryException {
    VersionRepository r = getVersionRepository();
    String[] h = historyIdColumns(versionTable());
    Object[] values = pVersionId.getValues();
    StringBuffer sb = new StringBuffer(" FROM ").append(versionTable().getName()).append(" WHERE ")
      .append(r.getVersionEditableColumnName()).append(" = ?");
    Object[] params = new Object[h.length + 1];
    params[0] = Boolean.TRUE;
    for (int i = 0; i < h.length; i++) {
      sb.append(" AND ").append(h[i]).append(" = ?");
      params[i + 1] = values[i];
    }
    int all = count("SELECT COUNT(*)" + sb, params);
    Object[] wsParams = new Object[params.length + 1];
    System.arraycopy(params, 0, wsParams, 0, params.length);
    wsParams[params.length] = pWorkspaceId;
    return all == 1 && count("SELECT COUNT(*)" + sb + " AND " + r.getWorkspaceColumnName() + " = ?", wsParams) == 1;
  }

  /** runs an update with the given parameters; the number of rows changed */
  int update(String pSQL, Object[] pParams) throws RepositoryException {
    Connection c = null;
    try {
      c = getVersionRepository().getDataSource().getConnection();
      PreparedStatement ps = c.prepareStatement(pSQL);
      try {
        for (int i = 0; i < pParams.length; i++)
          ps.setObject(i + 1, pParams[i]);
        return ps.executeUpdate();
      }
      finally {
        ps.close();
      }
    }
    catch (SQLException e) {
      throw new RepositoryException(e);
    }
    finally {
      close(c);
    }
  }

  /** runs a count query with the given parameters */
  int count(String pSQL, Object[] pParams) throws RepositoryException {
    Connection c = null;
    try {
      c = getVersionRepository().getDataSource().getConnection();
      PreparedStatement ps = c.prepareStatement(pSQL);
      try {
        for (int i = 0; i < pParams.length; i++)
          ps.setObject(i + 1, pParams[i]);
        ResultSet rs = ps.executeQuery();
        int n = rs.next() ? rs.getInt(1) : 0;
        rs.close();
        return n;
      }
      finally {
        ps.close();
      }
    }
    catch (SQLException e) {
      throw new RepositoryException(e);
    }
    finally {
      close(c);
    }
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
  public Collection merge(Workspace pSource, Workspace pTarget, int pPhase, Collection pTablesDone)
    throws RepositoryException
  {
    if (!pTablesDone.add(pPhase + ":" + getItemDescriptorName()))
      return pTablesDone;
    if (pPhase == 3) {
      invalidateLineData(pTarget);
      return pTablesDone;
    }
    // phase 1 copies each version of pSource into pTarget, phase 2 its checkout-dependent properties
    for (Iterator i = getWorkspaceVersionIDs(pSource, !pSource.isCheckedIn(), false).iterator(); i.hasNext();) {
      GSAId vid = (GSAId)i.next();
      getVersionRepository().merge(VersionRepository.createRepositoryVersionItem(
        convertVersionIdToHistoryId(vid).toString(), getVersionItem(vid), this, pSource), pTarget, pPhase - 1);
    }
    return pTablesDone;
  }

  /**
   * Reverts pTarget to the checked-in workspace pSource in one phase: the versions pTarget has
   * checked out (still editable) of the assets pSource has a version of are dropped, so that
   * those assets go back to their line head. Phase 1 drops their rows from the other tables of
   * the type, phase 2 from the version table, phase 3 forgets the line heads cached for pTarget.
   * A table done in a phase (it may be shared by several types) is not done again; the tables
   * done so far are returned.
   */
  public Collection revertToWorkspace(Workspace pSource, Workspace pTarget, int pPhase, Collection pTablesDone)
    throws RepositoryException
  {
    if (pPhase == 3) {
      invalidateLineData(pTarget);
      return pTablesDone;
    }
    VersionRepository r = getVersionRepository();
    Table v = versionTable();
    String[] vh = historyIdColumns(v);
    String ver = r.getAssetVersionColumnName();
    Table[] tables = collectTablesInHierarchy();
    for (int i = 0; tables != null && i < tables.length; i++) {
      Table t = tables[i];
      boolean isVersionTable = t.getName().equalsIgnoreCase(v.getName());
      if (isVersionTable != (pPhase == 2) || !pTablesDone.add(pPhase + ":" + t.getName()))
        continue;
      String[] th = historyIdColumns(t);
      // the rows of t that belong to a version checked out in pTarget (w) of an asset of pSource (s)
      StringBuffer sb = new StringBuffer("DELETE FROM ").append(t.getName())
        .append(" WHERE EXISTS (SELECT 1 FROM ").append(v.getName()).append(" w WHERE ");
      for (int j = 0; j < vh.length; j++)
        sb.append("w.").append(vh[j]).append(" = ").append(t.getName()).append(".").append(th[j]).append(" AND ");
      sb.append("w.").append(ver).append(" = ").append(t.getName()).append(".").append(ver)
        .append(" AND w.").append(r.getWorkspaceColumnName()).append(" = ? AND w.")
        .append(r.getVersionEditableColumnName()).append(" = ? AND EXISTS (SELECT 1 FROM ")
        .append(v.getName()).append(" s WHERE ");
      for (int j = 0; j < vh.length; j++)
        sb.append("s.").append(vh[j]).append(" = w.").append(vh[j]).append(" AND ");
      sb.append("s.").append(r.getWorkspaceColumnName()).append(" = ?))");
      update(sb.toString(), new Object[] { pTarget.getID(), Boolean.TRUE, pSource.getID() });
    }
    return pTablesDone;
  }

  public Collection getRemoveBranchCandidateIDs(Branch pBranch) throws RepositoryException {
    Table t = versionTable();
    return new ArrayList(versionRows("SELECT " + join(historyIdColumns(t)) + ", "
      + getVersionRepository().getAssetVersionColumnName() + " FROM " + t.getName() + " WHERE "
      + getVersionRepository().getBranchColumnName() + " = ?", new Object[] { pBranch.getID() }).keySet());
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

  /** the ids of the versions a purge of the branch at the cutoff removes */
  public Collection getPurgeCandidateIDs(Branch pBranch, Collection pIgnorable, Timestamp pCutoff)
    throws RepositoryException
  {
    Table t = versionTable();
    return new ArrayList(versionRows("SELECT " + join(historyIdColumns(t)) + ", "
      + getVersionRepository().getAssetVersionColumnName() + " FROM " + t.getName() + " p WHERE " + purgeCondition(),
      purgeParameters(pBranch, pCutoff)).keySet());
  }

  /**
   * Removes the versions of the branch checked in before the cutoff that are neither heads of
   * the branch nor the predecessors of a version checked out, from every table of the type (the
   * version table last); the number of versions purged (also counted for a dry run).
   */
  public int purge(Branch pBranch, Timestamp pCutoff, boolean pDryRun, Collection pIgnorable)
    throws RepositoryException
  {
    Table v = versionTable();
    Object[] params = purgeParameters(pBranch, pCutoff);
    int n = count("SELECT COUNT(*) FROM " + v.getName() + " p WHERE " + purgeCondition(), params);
    if (pDryRun || n == 0)
      return n;
    String ver = getVersionRepository().getAssetVersionColumnName();
    String[] vh = historyIdColumns(v);
    List tables = new ArrayList();
    Table[] all = collectTablesInHierarchy();
    for (int i = 0; all != null && i < all.length; i++) {
      if (!all[i].getName().equalsIgnoreCase(v.getName()))
        tables.add(all[i]);
    }
    tables.add(v);
    for (int i = 0; i < tables.size(); i++) {
      Table t = (Table)tables.get(i);
      String[] th = historyIdColumns(t);
      StringBuffer sb = new StringBuffer("DELETE FROM ").append(t.getName())
        .append(" WHERE EXISTS (SELECT 1 FROM ").append(v.getName()).append(" p WHERE ");
      for (int j = 0; j < vh.length; j++)
        sb.append("p.").append(vh[j]).append(" = ").append(t.getName()).append(".").append(th[j]).append(" AND ");
      sb.append("p.").append(ver).append(" = ").append(t.getName()).append(".").append(ver)
        .append(" AND ").append(purgeCondition()).append(")");
      update(sb.toString(), params);
    }
    return n;
  }

  /**
   * The condition on a version row p of the version table that it is purged: its parameters
   * are those of purgeParameters.
   */
  String purgeCondition() {
    VersionRepository r = getVersionRepository();
    StringBuffer sb = new StringBuffer("p.").append(r.getBranchColumnName()).append(" = ? AND p.")
      .append(r.getVersionEditableColumnName()).append(" = ? AND p.").append(r.getIsBranchHeadColumnName())
      .append(" = ? AND p.").append(r.getCheckinDateColumnName()).append(" < ? AND NOT EXISTS (SELECT 1 FROM ")
      .append(versionTable().getName()).append(" a WHERE ");
    String[] h = historyIdColumns(versionTable());
    for (int i = 0; i < h.length; i++)
      sb.append("a.").append(h[i]).append(" = p.").append(h[i]).append(" AND ");
    return sb.append("a.").append(r.getVersionEditableColumnName()).append(" = ? AND a.")
      .append(r.getPredecessorColumnName()).append(" = p.").append(r.getAssetVersionColumnName()).append(")").toString();
  }

  /** the parameters of purgeCondition */
  Object[] purgeParameters(Branch pBranch, Timestamp pCutoff) {
    return new Object[] { pBranch.getID(), Boolean.FALSE, Boolean.FALSE, pCutoff, Boolean.TRUE };
  }

  /** the counts a purge of the branch is checked against */
  public PurgeVerificationMetric generatePurgeVerificationMetric(Branch pBranch, Timestamp pCutoff) {
    return new PurgeVerificationMetric(this, pBranch, pCutoff);
  }

  /**
   * The ids of the active versions: the working versions checked out in workspaces (with pAll
   * also the deleted ones).
   */
  public Collection getActiveVersionIDs(boolean pAll) throws RepositoryException {
    VersionRepository r = getVersionRepository();
    Connection c = null;
    try {
      c = r.getDataSource().getConnection();
      return versionIds(c, r.getAssetVersionColumnName(), null, pAll);
    }
    catch (SQLException e) {
      throw new RepositoryException(e);
    }
    finally {
      close(c);
    }
  }

  /**
   * The ids of the direct predecessors of the active versions of a branch (with pAll also of the
   * deleted ones).
   */
  public Collection getPredecessorsOfActiveVersions(Branch pBranch, boolean pAll, Connection pConnection)
    throws RepositoryException
  {
    try {
      return versionIds(pConnection, getVersionRepository().getPredecessorColumnName(), pBranch.getID(), pAll);
    }
    catch (SQLException e) {
      throw new RepositoryException(e);
    }
  }

  /**
   * The ids (history id and version) of the active versions, or of the version in column
   * pVersionColumn of each, optionally only of one branch.
   */
  List versionIds(Connection pConnection, String pVersionColumn, String pBranchId, boolean pAll)
    throws SQLException
  {
    VersionRepository r = getVersionRepository();
    Table t = versionTable();
    String[] h = historyIdColumns(t);
    StringBuffer sql = new StringBuffer("SELECT ").append(join(h)).append(", ").append(pVersionColumn)
      .append(" FROM ").append(t.getName()).append(" WHERE ").append(r.getVersionEditableColumnName()).append(" = ?")
      .append(" AND ").append(pVersionColumn).append(" IS NOT NULL");
    if (!pAll)
      sql.append(" AND ").append(r.getVersionDeletedColumnName()).append(" = ?");
    if (pBranchId != null)
      sql.append(" AND ").append(r.getBranchColumnName()).append(" = ?");
    List ids = new ArrayList();
    PreparedStatement ps = pConnection.prepareStatement(sql.toString());
    try {
      int p = 1;
      ps.setBoolean(p++, true);
      if (!pAll)
        ps.setBoolean(p++, false);
      if (pBranchId != null)
        ps.setString(p++, pBranchId);
      ResultSet rs = ps.executeQuery();
      while (rs.next())
        ids.add(getVersionId(historyId(rs, h.length), rs.getInt(h.length + 1)));
      rs.close();
    }
    finally {
      ps.close();
    }
    return ids;
  }

  /**
   * The ids (history id and version) of the rows of a secondary table of the type that belong to
   * no version: no row of the primary table has their history id and version.
   */
  public Collection getOrphanedIDsInChildTable(Table pTable, Connection pConnection) throws RepositoryException {
    String ver = getVersionRepository().getAssetVersionColumnName();
    Table t = versionTable();
    String[] h = historyIdColumns(t);
    String[] ch = historyIdColumns(pTable);
    StringBuffer sql = new StringBuffer("SELECT ");
    for (int i = 0; i < ch.length; i++)
      sql.append("c.").append(ch[i]).append(", ");
    sql.append("c.").append(ver).append(" FROM ").append(pTable.getName()).append(" c WHERE NOT EXISTS (SELECT 1 FROM ")
      .append(t.getName()).append(" p WHERE p.").append(ver).append(" = c.").append(ver);
    for (int i = 0; i < h.length && i < ch.length; i++)
      sql.append(" AND p.").append(h[i]).append(" = c.").append(ch[i]);
    sql.append(")");
    Set ids = new HashSet();
    try {
      PreparedStatement ps = pConnection.prepareStatement(sql.toString());
      try {
        ResultSet rs = ps.executeQuery();
        while (rs.next())
          ids.add(getVersionId(historyId(rs, ch.length), rs.getInt(ch.length + 1)));
        rs.close();
      }
      finally {
        ps.close();
      }
    }
    catch (SQLException e) {
      throw new RepositoryException(e);
    }
    return ids;
  }

  //-------------------------------------
  // SQL over the version columns
  //-------------------------------------

  /** the primary table of the wrapped type, which holds the version columns */
  Table versionTable() {
    return ((mWrappedDescriptor != null) ? mWrappedDescriptor : this).getPrimaryTable();
  }

  /** the id columns of a table that hold the history id: all but the version column */
  String[] historyIdColumns(Table pTable) {
    String ver = getVersionRepository().getAssetVersionColumnName();
    String[] cols = pTable.getIdColumnNames();
    List l = new ArrayList();
    for (int i = 0; i < cols.length; i++) {
      if (!cols[i].equalsIgnoreCase(ver))
        l.add(cols[i]);
    }
    return (String[])l.toArray(new String[l.size()]);
  }

  static String join(String[] pColumns) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < pColumns.length; i++)
      sb.append((i == 0) ? "" : ", ").append(pColumns[i]);
    return sb.toString();
  }

  /** the history id in the first pCount columns of the current row */
  static String historyId(ResultSet pResults, int pCount) throws SQLException {
    StringBuffer sb = new StringBuffer();
    for (int i = 1; i <= pCount; i++)
      sb.append((i == 1) ? "" : ":").append(pResults.getString(i));
    return sb.toString();
  }

  /**
   * The version of each asset in a snapshot: the highest version checked in on the snapshot's
   * branch up to the time the snapshot was made; history id to version number.
   */
  Map versionsInSnapshot(Connection pConnection, Snapshot pSnapshot) throws SQLException, RepositoryException {
    VersionRepository r = getVersionRepository();
    Table t = versionTable();
    String[] h = historyIdColumns(t);
    String cols = join(h);
    String sql = "SELECT " + cols + ", MAX(" + r.getAssetVersionColumnName() + ") FROM " + t.getName()
      + " WHERE " + r.getBranchColumnName() + " = ? AND " + r.getCheckinDateColumnName() + " <= ? GROUP BY " + cols;
    Map m = new HashMap();
    PreparedStatement ps = pConnection.prepareStatement(sql);
    try {
      try {
        ps.setString(1, pSnapshot.getParentBranch().getID());
      }
      catch (VersionException e) {
        throw new RepositoryException(e);
      }
      ps.setTimestamp(2, new Timestamp(pSnapshot.getDateCreated()));
      ResultSet rs = ps.executeQuery();
      while (rs.next())
        m.put(historyId(rs, h.length), Integer.valueOf(rs.getInt(h.length + 1)));
      rs.close();
    }
    finally {
      ps.close();
    }
    return m;
  }

  /**
   * The assets whose version in pTo is not their version in pFrom: with pAddedOnly only those
   * not in pFrom at all; history id to the version item in pTo.
   */
  Map snapshotDiff(Snapshot pFrom, Snapshot pTo, boolean pAddedOnly) throws RepositoryException {
    Map from, to;
    Connection c = null;
    try {
      c = getVersionRepository().getDataSource().getConnection();
      from = versionsInSnapshot(c, pFrom);
      to = versionsInSnapshot(c, pTo);
    }
    catch (SQLException e) {
      throw new RepositoryException(e);
    }
    finally {
      close(c);
    }
    Map diff = new HashMap();
    for (Iterator i = to.entrySet().iterator(); i.hasNext();) {
      Map.Entry e = (Map.Entry)i.next();
      Object before = from.get(e.getKey());
      if (pAddedOnly ? before != null : e.getValue().equals(before))
        continue;
      String vhid = (String)e.getKey();
      GSAItem version = getVersionItem(vhid, ((Integer)e.getValue()).intValue());
      if (version != null)
        diff.put(vhid, VersionRepository.createRepositoryVersionItem(vhid, version, this, pTo));
    }
    return diff;
  }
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
  public Map getSnapshotDiffAdded(Snapshot pFrom, Snapshot pTo) throws RepositoryException {
    return snapshotDiff(pFrom, pTo, true);
  }

  /**
   * The assets with a version checked in between two snapshots (changed, deleted or added):
   * history id to the version item in pTo.
   */
  public Map getSnapshotDiffModifiedDeleted(Snapshot pFrom, Snapshot pTo) throws RepositoryException {
    return snapshotDiff(pFrom, pTo, false);
  }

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
}
