package atg.adapter.version;

import atg.adapter.gsa.query.Builder;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.Snapshot;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The query builder of a versioned item type: a GSA builder over the wrapped descriptor (the
 * versions with their version properties), which also builds the condition that limits a query
 * to the versions current in a development line.
 */
public class VersionQueryBuilder
  extends Builder
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/version/VersionQueryBuilder.java#2 $$Change: 651448 $";

  /** the versioned item descriptor whose versions the builder queries */
  VersionItemDescriptor mVersionItemDescriptor;

  public VersionQueryBuilder(VersionItemDescriptor pItemDescriptor) {
    super(pItemDescriptor.getWrappedDescriptor());
    mVersionItemDescriptor = pItemDescriptor;
  }

  /** the item descriptor the builder queries */
  public VersionItemDescriptor getVersionItemDescriptor() {
    return mVersionItemDescriptor;
  }

  /** the ids are those of assets: the versions whose history id is one of them */
  public Query createIdMatchingQuery(String[] pIds) throws RepositoryException {
    if (pIds == null || pIds.length == 0)
      return super.createIdMatchingQuery(pIds);
    return createIncludesQuery(createConstantQueryExpression(java.util.Arrays.asList(pIds)),
      createPropertyQueryExpression(mVersionItemDescriptor.getVersionRepository().getHistoryIdPropertyName()));
  }

  /** the query "property = value" */
  Query equal(String pProperty, Object pValue) throws RepositoryException {
    return createComparisonQuery(createPropertyQueryExpression(pProperty), createConstantQueryExpression(pValue),
                                 QueryBuilder.EQUALS);
  }

  /**
   * The query limited to the versions current in the line (with pFilterDeleted not deleted
   * there): a workspace's own versions, else those of its parent line; the heads of a branch; the
   * versions of a snapshot.
   */
  public Query createLineQuery(Query pQuery, DevelopmentLine pLine, boolean pFilterDeleted) throws RepositoryException {
    List all = new ArrayList();
    if (pQuery != null)
      all.add(pQuery);
    all.add(lineQuery(pLine));
    if (pFilterDeleted)
      all.add(equal(mVersionItemDescriptor.getVersionRepository().getVersionDeletedColumnName(), Boolean.FALSE));
    return createAndQuery((Query[])all.toArray(new Query[all.size()]));
  }

  /** the condition that a version is the one current in the line */
  Query lineQuery(DevelopmentLine pLine) throws RepositoryException {
    VersionRepository r = mVersionItemDescriptor.getVersionRepository();
    if (pLine instanceof Snapshot)
      return new SnapshotQuery(this, new Snapshot[] { (Snapshot)pLine });
    if (!(pLine instanceof Workspace))
      return createAndQuery(new Query[] { equal(r.getBranchColumnName(), pLine.getID()),
                                          equal(r.getIsBranchHeadColumnName(), Boolean.TRUE) });
    Query parent;
    try {
      parent = lineQuery(pLine.getParentLine());
    }
    catch (VersionException e) {
      throw new RepositoryException(e);
    }
    // the parent's versions of the assets the workspace has no version of
    List own = new ArrayList();
    for (Iterator i = mVersionItemDescriptor.getWorkspaceVersionIDs(pLine, false, false).iterator(); i.hasNext();)
      own.add(mVersionItemDescriptor.convertVersionIdToHistoryId((atg.adapter.gsa.GSAId)i.next()).toString());
    if (!own.isEmpty())
      parent = createAndQuery(new Query[] { parent, createNotQuery(
        createIncludesQuery(createConstantQueryExpression(own),
                            createPropertyQueryExpression(r.getHistoryIdPropertyName()))) });
    return createOrQuery(new Query[] { equal(r.getWorkspaceColumnName(), pLine.getID()), parent });
  }
}
