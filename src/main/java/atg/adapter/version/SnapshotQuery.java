/*
 * Builds one SQL condition that keeps only the versioned rows current in any of the given
 * snapshots. For each snapshot, a row must be non-editable, on the snapshot's parent branch, and
 * checked in no later than the snapshot's creation time. It must also carry the highest asset
 * version among the rows of the same item that pass those same tests. The constructor resolves
 * four property expressions (version, branch, editable, checkin date) and registers their tables.
 * The query engine then calls generate with phase 1 for tables and phase 2 for conditions, where
 * SQL text and positional parameters are built in one loop and must stay in matching order.
 */
package atg.adapter.version;

import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.SQLParameter;
import atg.adapter.gsa.SQLQuery;
import atg.adapter.gsa.query.Clause;
import atg.adapter.gsa.query.PropertyExpression;
import atg.repository.Query;
import atg.repository.RepositoryException;
import atg.repository.query.QueryDependency;
import atg.versionmanager.Snapshot;
import atg.versionmanager.VersionManager;
import atg.versionmanager.exceptions.VersionException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SnapshotQuery
  extends Clause
{
  //----------------------------------------------------------------------------
  // constants

  public static String
    CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/version/SnapshotQuery.java#2 $$Change: 651448 $";

  //----------------------------------------------------------------------------
  // instance members

  private PropertyExpression         mVersionExpression;
  private PropertyExpression         mBranchExpression;
  private PropertyExpression         mEditableExpression;
  private PropertyExpression         mCheckinExpression;
  private VersionManager             mVersionManager;
  private VersionItemDescriptor      mDescriptor;
  private Snapshot[]                 mSnapshots;
  private String                     mFilterSQL;
  private List                       mSQLParameters;

  //----------------------------------------------------------------------------
  // constructors

  SnapshotQuery(VersionQueryBuilder pBuilder, Snapshot[] pSnapshots)
    throws RepositoryException
  {
    this(pBuilder, pSnapshots, null);
  }

  SnapshotQuery(VersionQueryBuilder pBuilder, Snapshot[] pSnapshots, String pReferringPropertyName)
    throws RepositoryException
  {
    mBuilder = pBuilder;
    mDescriptor = pBuilder.getVersionItemDescriptor();

    GSAPropertyDescriptor verDesc = mDescriptor.getAssetVersionProperty();
    GSAPropertyDescriptor branchDesc = mDescriptor.getBranchProperty();
    GSAPropertyDescriptor editableDesc = mDescriptor.getVersionEditableProperty();
    GSAPropertyDescriptor checkinDesc = mDescriptor.getCheckinDateProperty();

    if (pReferringPropertyName == null)
    {
      mVersionExpression = new PropertyExpression(pBuilder, verDesc);
      mBranchExpression = new PropertyExpression(pBuilder, branchDesc);
      mEditableExpression = new PropertyExpression(pBuilder, editableDesc);
      mCheckinExpression = new PropertyExpression(pBuilder, checkinDesc);
    }
    else
    {
      // With a referring property, each expression is built from that property's name, a dot and
      // the versioning property's name, so the tests apply to the item reached through it; with
      // null they apply to the builder's own descriptor.
      String name = pReferringPropertyName + "." + verDesc.getName();
      mVersionExpression = (PropertyExpression) pBuilder.createPropertyQueryExpression(name);

      name = pReferringPropertyName + "." + branchDesc.getName();
      mBranchExpression = (PropertyExpression) pBuilder.createPropertyQueryExpression(name);

      name = pReferringPropertyName + "." + editableDesc.getName();
      mEditableExpression = (PropertyExpression) pBuilder.createPropertyQueryExpression(name);

      name = pReferringPropertyName + "." + checkinDesc.getName();
      mCheckinExpression = (PropertyExpression) pBuilder.createPropertyQueryExpression(name);
    }

    mSnapshots = pSnapshots;
    // The version manager is read from element 0, so an empty snapshot array fails here with
    // ArrayIndexOutOfBoundsException.
    mVersionManager = mSnapshots[0].getVersionManager();

    addTable(mVersionExpression.getTable());
    addTable(mBranchExpression.getTable());
    addTable(mEditableExpression.getTable());
    addTable(mCheckinExpression.getTable());
  }
    
  //----------------------------------------------------------------------------
  // methods

  protected boolean isSplit(List pTables, boolean pInOrClause) {
    // Only the version expression's table is reported as split, and the answer is always false.
    addSplitTable(pTables, mVersionExpression.getTable());
    return false;
  }
  
  public void generate(SQLQuery pSQLQuery, int pPhase)
  {
    // phase 1 emits the tables, phase 2 the conditions
    if (pPhase == 1)
    {
      mVersionExpression.generate(pSQLQuery, pPhase);
      mBranchExpression.generate(pSQLQuery, pPhase);
      mEditableExpression.generate(pSQLQuery, pPhase);
      mCheckinExpression.generate(pSQLQuery, pPhase);
    }
    else if (pPhase == 2)
    {
      Snapshot[] snapshots = mSnapshots;

      // Each snapshot adds six placeholders, three for the outer test and three for the subquery,
      // so two snapshots give twelve parameters.
      List params = new ArrayList(6 * snapshots.length);

      // With two snapshots the text becomes ((main AND inner) OR (main AND inner)): this outer
      // parenthesis closes after the loop, and each snapshot's own parenthesis closes after its
      // subquery.
      pSQLQuery.append("\n   ((");

      for (int i = 0; i < snapshots.length; i++)
      {
        if (i > 0)
        {
          pSQLQuery.append("\n   OR (");
        }

        generateMainQuerySQL(pSQLQuery);
        params.addAll(getMainQueryParameters(snapshots[i]));

        pSQLQuery.append("\n    AND ");

        generateInnerQuerySQL(pSQLQuery);
        params.addAll(getInnerQueryParameters(snapshots[i]));

        pSQLQuery.append(")");
      }
      pSQLQuery.append(")");

      // Parameters are added once, after all the text, in the order their placeholders were
      // appended.
      pSQLQuery.addParameters(params);
    }
  }

  private void generateMainQuerySQL(SQLQuery pSQLQuery)
  {
    pSQLQuery.append("(");
    mEditableExpression.generate(pSQLQuery, 2);
    pSQLQuery.append(" = ?\n    AND ");
    mBranchExpression.generate(pSQLQuery, 2);
    pSQLQuery.append(" = ?\n    AND ");
    mCheckinExpression.generate(pSQLQuery, 2);
    pSQLQuery.append(" <= ?)");
  }

  /**
   * Values in placeholder order: editable is false, then the parent branch id, then the creation
   * time. Logs the error and throws an unchecked exception when the parent branch cannot be read.
   */
  private List getMainQueryParameters(Snapshot pSnapshot)
  {
    List params = new ArrayList(3);
    params.add(new SQLParameter(Boolean.FALSE));

    String branchId;
    
    try {
    	branchId = pSnapshot.getParentBranch().getID();
    } catch (VersionException ve) {
    	if (mDescriptor.isLoggingError())
    		mDescriptor.logError(ve);   	
    	throw new RuntimeException(ve);
    }
    
    params.add(new SQLParameter(branchId));
    params.add(new SQLParameter(new Timestamp(pSnapshot.getDateCreated())));
    
    return params;    
  }

  private void generateInnerQuerySQL(SQLQuery pSQLQuery)
  {
    // The outer alias lets the correlated subquery refer back to the row being tested.
    String alias = mVersionExpression.getTableAlias();
    // The subquery uses the bare primary table name and the repository's column names, so its
    // unqualified columns refer to the subquery's own rows.
    String table = mDescriptor.getPrimaryTable().getName();
    VersionRepository rep = mDescriptor.getVersionRepository();

    mVersionExpression.generate(pSQLQuery, 2);
    pSQLQuery.append(" = ");

    StringBuffer sb = new StringBuffer(256);
    sb.append("(\n        SELECT MAX(");
    sb.append(rep.getAssetVersionColumnName());
    sb.append(")\n        FROM ");
    sb.append(table);

    sb.append("\n        WHERE ");
    sb.append(rep.getVersionEditableColumnName());
    sb.append(" = ?\n        AND ");
    sb.append(rep.getBranchColumnName());
    sb.append(" = ?\n        AND ");
    sb.append(rep.getCheckinDateColumnName());
    sb.append(" <= ?");


    String[] idColumns = mDescriptor.getHistoryIdProperty().getColumnNames();
    
    // correlate the subquery with the outer table on every id column
    for (int i = 0; i < idColumns.length; i++)
    {
      sb.append("\n        AND ");
      sb.append(idColumns[i]);
      sb.append(" = ");
      sb.append(alias);
      sb.append('.');
      sb.append(idColumns[i]);
    }
    sb.append(')');

    pSQLQuery.append(sb.toString());
  }

  private List getInnerQueryParameters(Snapshot pSnapshot)
  {
    // The subquery repeats the outer test's three placeholders in the same order, so it takes the
    // same three values.
    return getMainQueryParameters(pSnapshot);
  }

  public void addQueryDependencies(QueryDependency pDep, List pList)
  {
    // Registers the four inputs of the generated SQL: the version expression's own dependencies
    // plus the editable, branch and checkin date properties.
    mVersionExpression.addQueryDependencies(pDep, pList);
    pDep.addProperty(pList, mDescriptor, mDescriptor.getVersionEditableProperty());
    pDep.addProperty(pList, mDescriptor, mDescriptor.getBranchProperty());
    pDep.addProperty(pList, mDescriptor, mDescriptor.getCheckinDateProperty());
  }
  
  public String computeStringValue()
  {
    // For snapshots named a and b this yields lines = [a,b].
    String val = "lines = [";
    for (int i = 0; i < mSnapshots.length; i++)
    {
      if (i > 0) val = val + ",";
      val = val + mSnapshots[i].getName();
    }
    return val + "]";
  }

  public int computeHashCode()
  {
    // XOR ignores the order of the snapshots, so reordering the array leaves the hash unchanged,
    // as it leaves equals unchanged.
    int hash = mBuilder.hashCode();
    for (int i = 0; i < mSnapshots.length; i++)
    {
      hash = hash ^ mSnapshots[i].hashCode();
    }
    return hash;
  }

  public boolean equals(Object pOther)
  {
    if (pOther == this)
    {
      return true;
    }
    if (pOther == null || !(pOther instanceof SnapshotQuery))
    {
      return false;
    }
    SnapshotQuery other = (SnapshotQuery) pOther;

    if (!mBuilder.equals(other.mBuilder))
    {
      return false;
    }

    // Each snapshot of the other query must be found and is then removed, and nothing may remain,
    // so [A, B] equals [B, A] but not [A] or [A, B, C].
    Set ourSnaps = new HashSet();

    for (int i = 0; i < mSnapshots.length; i++)
    {
      ourSnaps.add(mSnapshots[i]);
    }

    for (int i = 0; i < other.mSnapshots.length; i++)
    {
      if (!ourSnaps.contains(other.mSnapshots[i]))
      {
        return false;
      }
      ourSnaps.remove(other.mSnapshots[i]);
    }

    return ourSnaps.isEmpty();
  }

  public Query negate()
  {
    return this;
  }
}
