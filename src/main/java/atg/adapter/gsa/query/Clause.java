package atg.adapter.gsa.query;

import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.SQLQuery;
import atg.adapter.gsa.Table;
import atg.repository.Query;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.dp.TranslationContext;
import atg.repository.query.CacheableQuery;
import atg.repository.query.QueryDependency;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A GSA query: a node of the query tree that selects items. Its SQL is the condition it writes
 * in phase 2.
 */
public abstract class Clause
  extends Element
  implements Query, CacheableQuery
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/query/Clause.java#2 $$Change: 651448 $";

  boolean mRQLFilterApplied;
  boolean mContextFilterApplied;

  /** the tables and multi-valued properties the clause uses */
  List mTables = new ArrayList();
  List mMultiProperties = new ArrayList();

  protected Clause() {
  }

  protected Clause(Builder pBuilder) {
    super(pBuilder);
  }

  /** writes the clause; phase 2 writes its condition */
  public abstract void generate(SQLQuery pSQLQuery, int pPhase);

  /** the opposite query */
  public Query negate() {
    return new CompoundQuery(mBuilder, new Clause[] { this }, Logical.NOT());
  }

  /**
   * True if the query is better run as several queries (an OR of queries on different tables).
   * Queries are run as one statement here.
   */
  public boolean isSplit() {
    return isSplit(new ArrayList(), false);
  }

  protected boolean isSplit(List pTables, boolean pInOrClause) {
    return false;
  }

  protected void addTable(Table pTable) {
    if (pTable != null && !mTables.contains(pTable))
      mTables.add(pTable);
  }

  protected void addSplitTable(List pTables, Table pTable) {
    if (pTable != null && !pTables.contains(pTable))
      pTables.add(pTable);
  }

  protected void addDummySplitTable(List pTables) {
  }

  protected void addMultiProperty(GSAPropertyDescriptor pDesc) {
    if (pDesc != null && !mMultiProperties.contains(pDesc))
      mMultiProperties.add(pDesc);
  }

  /** the property expressions of the query */
  public Collection getPropertyExpressions() {
    List l = new ArrayList();
    collectPropertyExpressions(l);
    return l;
  }

  /** the number of parameter expressions of the query */
  public int getParameterQueryExpressionCount() {
    return countParameters();
  }

  public boolean isRQLFilterApplied() { return mRQLFilterApplied; }
  public void setRQLFilterApplied(boolean pApplied) { mRQLFilterApplied = pApplied; }

  public boolean isContextFilterApplied() { return mContextFilterApplied; }
  public void setContextFilterApplied(boolean pApplied) { mContextFilterApplied = pApplied; }

  public void addQueryDependencies(QueryDependency pDep, List pList) {
    List exprs = new ArrayList();
    collectPropertyExpressions(exprs);
    for (int i = 0; i < exprs.size(); i++)
      ((PropertyExpression)exprs.get(i)).addQueryDependencies(pDep, pList);
  }

  public QueryExpression rebuild(TranslationContext pContext) throws RepositoryException {
    return this;
  }

  public boolean equals(Object pOther) {
    return pOther != null && pOther.getClass() == getClass()
      && computeStringValue().equals(((Clause)pOther).computeStringValue());
  }

  public int hashCode() {
    return computeHashCode();
  }
}
