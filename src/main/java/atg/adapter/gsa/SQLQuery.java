package atg.adapter.gsa;

import atg.repository.RepositoryException;

import atg.adapter.gsa.query.Clause;
import atg.adapter.gsa.query.DirectSqlQuery;
import atg.adapter.gsa.query.PropertyExpression;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The SELECT of a GSA query: the id columns of the item descriptor's primary table (alias
 * {@link #MAIN_ALIAS}), then the columns of the properties added, from the primary table,
 * restricted by the query's condition and ordered by the sort directives. A direct SQL query
 * runs its own statement instead. Values are always parameters.
 */
public class SQLQuery
  extends SQLStatement
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/SQLQuery.java#2 $$Change: 651448 $";

  /** the alias of the primary table of the queried items */
  public static final String MAIN_ALIAS = "t0";

  GSAItemDescriptor mItemDescriptor;
  Clause mClause;
  SortDirectives mSortDirectives;
  DirectSqlQuery mDirectSqlQuery;

  /** the select expressions of the properties added */
  List mSelect = new ArrayList();

  /** the buffer append writes to */
  StringBuffer mBuffer = new StringBuffer();

  boolean mCountOnly;
  boolean mUseCallableStatement;
  int mParameterStartOffset;
  Object[] mParameterValues;
  int mParameterCounter;
  int mAliasCounter;
  int mLabelCounter;

  //-------------------------------------
  public SQLQuery(GSAItemDescriptor pItemDescriptor, Clause pClause) {
    mItemDescriptor = pItemDescriptor;
    mClause = pClause;
    if (pClause instanceof DirectSqlQuery)
      mDirectSqlQuery = (DirectSqlQuery)pClause;
  }

  public SQLQuery(GSAItemDescriptor pItemDescriptor, Clause pClause, SortDirectives pSortDirectives)
    throws RepositoryException {
    mItemDescriptor = pItemDescriptor;
    mClause = pClause;
    mSortDirectives = pSortDirectives;
    if (pClause instanceof DirectSqlQuery)
      mDirectSqlQuery = (DirectSqlQuery)pClause;
  }

  public SQLQuery(GSAItemDescriptor pItemDescriptor, DirectSqlQuery pQuery, SortDirectives pSortDirectives)
    throws RepositoryException {
    this(pItemDescriptor, (Clause)pQuery, pSortDirectives);
  }

  //-------------------------------------
  // Settings
  //-------------------------------------

  /** selects COUNT(*) instead of the ids */
  public void setCountOnly(boolean pCountOnly) { mCountOnly = pCountOnly; }

  /** runs a direct SQL query as a procedure call */
  public void setUseCallableStatement(boolean pUse) { mUseCallableStatement = pUse; }

  /** the number of parameters bound before the query's own (a function's return value) */
  public void setParameterStartOffset(int pOffset) { mParameterStartOffset = pOffset; }

  /** the values of the query's parameter expressions, in order */
  public void setParameterValues(Object[] pValues) {
    mParameterValues = pValues;
    mParameterCounter = 0;
  }

  /** the SQL of a direct SQL query, null for others */
  public String getOverrideSqlString() {
    return (mDirectSqlQuery == null) ? null : mDirectSqlQuery.getSqlString();
  }

  //-------------------------------------
  // Parameters
  //-------------------------------------

  /** the value of the next parameter expression */
  public Object getCurrentParameter() {
    if (mParameterValues == null || mParameterCounter >= mParameterValues.length)
      return null;
    return mParameterValues[mParameterCounter];
  }

  /** the index of the next parameter expression */
  public int getParameterCounter() {
    return mParameterCounter;
  }

  public void incrementParameterCounter() {
    mParameterCounter++;
  }

  /** writes "?" and binds a value to it */
  public SQLQuery addParameter(Object pValue) {
    append('?');
    addParameterValue(pValue);
    return this;
  }

  /** binds a value to a "?" written by the caller */
  public void addParameterValue(Object pValue) {
    mParameters.add((pValue instanceof SQLParameter) ? pValue : new SQLParameter(pValue));
  }

  /** binds values to "?"s written by the caller */
  public void addParameters(List pParameters) {
    for (int i = 0; pParameters != null && i < pParameters.size(); i++)
      addParameterValue(pParameters.get(i));
  }

  //-------------------------------------
  // Writing
  //-------------------------------------

  public SQLQuery append(String pText) {
    mBuffer.append(pText);
    return this;
  }

  public SQLQuery append(char pChar) {
    mBuffer.append(pChar);
    return this;
  }

  public SQLQuery append(Object pObject) {
    mBuffer.append(pObject);
    return this;
  }

  public SQLQuery space() {
    mBuffer.append(' ');
    return this;
  }

  /** a new alias for a sub-select's table */
  public String nextAlias() {
    return "a" + (++mAliasCounter);
  }

  /** a new label for a text search score */
  public String generateConTextLabel() {
    return String.valueOf(++mLabelCounter);
  }

  /** the id columns of the queried items, with the main alias */
  public String[] getMainIdColumns() {
    String[] cols = mItemDescriptor.getPrimaryTable().getIdColumnNames();
    String[] result = new String[cols.length];
    for (int i = 0; i < cols.length; i++)
      result[i] = MAIN_ALIAS + "." + cols[i];
    return result;
  }

  /** selects the columns of a property after the ids */
  public void addProperty(PropertyExpression pProperty) {
    GSAPropertyDescriptor pd = pProperty.getPropertyDescriptor();
    String[] cols = pd.getColumnNames();
    if (pProperty.getTableAlias() != null) {
      for (int i = 0; i < cols.length; i++)
        mSelect.add(MAIN_ALIAS + "." + cols[i]);
    }
    else {
      StringBuffer saved = mBuffer;
      mBuffer = new StringBuffer();
      pProperty.generate(this, 2);
      mSelect.add(mBuffer.toString());
      mBuffer = saved;
    }
  }

  /**
   * The SELECT of the ids of the items a clause on another item descriptor selects (for a
   * sub-query); its parameters are bound here, in order.
   */
  public String subSelect(Clause pClause) {
    GSAItemDescriptor desc = pClause.getBuilder().getItemDescriptor();
    StringBuffer saved = mBuffer;
    mBuffer = new StringBuffer();
    Object[] savedValues = mParameterValues;
    String[] ids = desc.getPrimaryTable().getIdColumnNames();
    mBuffer.append("SELECT ").append(MAIN_ALIAS).append('.').append(ids[0])
      .append(" FROM ").append(desc.getPrimaryTable().getName()).append(' ').append(MAIN_ALIAS).append(" WHERE ");
    pClause.generate(this, 0);
    pClause.generate(this, 1);
    pClause.generate(this, 2);
    String sql = mBuffer.toString();
    mBuffer = saved;
    mParameterValues = savedValues;
    return sql;
  }

  //-------------------------------------
  // SQL
  //-------------------------------------

  /** the text of the statement */
  public String getSQL() {
    if (mDirectSqlQuery != null)
      return mDirectSqlQuery.getSqlString();
    Table pri = mItemDescriptor.getPrimaryTable();
    StringBuffer where = mBuffer;
    mBuffer = new StringBuffer();
    mParameters.clear();
    mParameterCounter = 0;
    mAliasCounter = 0;
    StringBuffer sql = new StringBuffer("SELECT ");
    if (mCountOnly) {
      sql.append("COUNT(*)");
    }
    else {
      String[] ids = getMainIdColumns();
      for (int i = 0; i < ids.length; i++)
        sql.append(i > 0 ? "," : "").append(ids[i]);
      for (int i = 0; i < mSelect.size(); i++)
        sql.append(',').append(mSelect.get(i));
    }
    sql.append(" FROM ").append(pri.getName()).append(' ').append(MAIN_ALIAS);
    if (mClause != null) {
      mClause.generate(this, 0);
      mClause.generate(this, 1);
      mClause.generate(this, 2);
      if (mBuffer.length() > 0)
        sql.append(" WHERE ").append(mBuffer);
    }
    appendSubTypeRestriction(sql, mClause != null && mBuffer.length() > 0);
    if (!mCountOnly && mSortDirectives != null && mSortDirectives.getNumDirectives() > 0) {
      sql.append(" ORDER BY ");
      SortDirective[] dirs = mSortDirectives.getDirectives();
      int n = 0;
      for (int i = 0; i < dirs.length; i++) {
        GSAPropertyDescriptor pd = (GSAPropertyDescriptor)mItemDescriptor.getPropertyDescriptor(dirs[i].getSortProperty());
        if (pd == null || pd.getTable() == null || pd.getTable().isMultiTable())
          continue;
        String expr = pd.getTable().isPrimaryTable() ? MAIN_ALIAS + "." + pd.getColumnNames()[0]
          : new PropertyExpression(mItemDescriptor.getBuilder(), pd).valueSQL(this);
        if (!dirs[i].isSortCaseSensitive() && String.class.equals(pd.getPropertyType()))
          expr = "UPPER(" + expr + ")";
        sql.append(n++ > 0 ? "," : "").append(expr)
          .append(dirs[i].getSortDirection() == SortDirective.DIR_DESCENDING ? " DESC" : " ASC");
      }
      if (n == 0)
        sql.setLength(sql.length() - " ORDER BY ".length());
    }
    mBuffer = where;
    return sql.toString();
  }

  /**
   * A sub-type's rows share the table of its root type: the sub-type property must hold the
   * value of this type or of one of its own sub-types.
   */
  void appendSubTypeRestriction(StringBuffer pSQL, boolean pHasWhere) {
    GSAPropertyDescriptor typeProp = mItemDescriptor.getSubTypeProperty();
    if (mItemDescriptor.getSuperTypeDescriptor() == null || typeProp == null
        || mItemDescriptor.getSubTypeValues().isEmpty())
      return;
    pSQL.append(pHasWhere ? " AND " : " WHERE ").append(MAIN_ALIAS).append('.')
      .append(typeProp.getColumnNames()[0]).append(" IN (");
    int n = 0;
    for (java.util.Iterator it = mItemDescriptor.getSubTypeValues().iterator(); it.hasNext();) {
      pSQL.append(n++ > 0 ? ",?" : "?");
      addParameterValue(typeProp.realToRaw(it.next()));
    }
    pSQL.append(')');
  }

  /**
   * Runs the query. The statement stays open with the result set until close().
   */
  public ResultSet executeQuery(Connection pConnection) throws SQLException {
    close();
    String sql = getSQL();
    if (mItemDescriptor.isLoggingDebug())
      mItemDescriptor.logDebug("SQL: " + sql + " " + mParameters);
    if (mDirectSqlQuery != null) {
      if (mUseCallableStatement) {
        StoredProcedureHelper sph = mItemDescriptor.getGSARepository().getStoredProcedureHelper();
        CallableStatement cs = sph.prepareCall(pConnection, sql);
        mStatement = cs;
        bindDirect(cs);
        return sph.executeQuery(cs);
      }
      mStatement = pConnection.prepareStatement(sql);
      bindDirect(mStatement);
      return mStatement.executeQuery();
    }
    mStatement = pConnection.prepareStatement(sql);
    bind(mStatement, 1 + mParameterStartOffset);
    return mStatement.executeQuery();
  }

  /** binds the parameter values of a direct SQL query */
  void bindDirect(java.sql.PreparedStatement pStatement) throws SQLException {
    for (int i = 0; mParameterValues != null && i < mParameterValues.length; i++)
      new SQLParameter(mParameterValues[i]).set(pStatement, 1 + mParameterStartOffset + i);
  }

  public String toString() {
    return getSQL() + " " + mParameters;
  }
}
