package atg.adapter.gsa.query;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.SQLQuery;
import atg.adapter.gsa.Table;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.dp.TranslationContext;
import atg.repository.query.QueryDependency;

import java.util.ArrayList;
import java.util.List;

/**
 * A property of the items queried, or of an item they refer to ("parent.property"). In SQL a
 * property of the main table is its column of the main table alias; any other is a correlated
 * sub-select on its table keyed by the id of the item that holds it (the main row, or the item
 * the parent expression refers to).
 */
public class PropertyExpression
  extends Atom
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/query/PropertyExpression.java#2 $$Change: 651448 $";

  /** the property, null for a stub (a derived property not translated yet) */
  protected GSAPropertyDescriptor mPropertyDescriptor;

  /** the property name of a stub */
  protected String mPropertyName;

  /** the expression of the item holding the property, null for the queried items */
  protected PropertyExpression mParent;

  /** the properties of the path, from the queried items to this one */
  protected List mPropertyDescriptors = new ArrayList();

  protected boolean mScalar = true;
  protected String mPrefix;
  protected Table mTable;
  protected boolean mInMainTable = true;
  protected boolean mNeedTranslation;
  protected boolean mReversedReference;

  protected PropertyExpression() {
  }

  public PropertyExpression(Builder pBuilder, GSAPropertyDescriptor pPropertyDescriptor) {
    this(pBuilder, pPropertyDescriptor, (PropertyExpression)null);
  }

  public PropertyExpression(Builder pBuilder, GSAPropertyDescriptor pPropertyDescriptor, PropertyExpression pParent) {
    super(pBuilder);
    mPropertyDescriptor = pPropertyDescriptor;
    mPropertyName = pPropertyDescriptor.getName();
    mParent = pParent;
    mTable = pPropertyDescriptor.getTable();
    if (pParent != null)
      mPropertyDescriptors.addAll(pParent.getPropertyDescriptors());
    mPropertyDescriptors.add(pPropertyDescriptor);
    mInMainTable = (pParent == null && mTable != null && mTable.isPrimaryTable() && !mTable.isMultiTable());
  }

  /** a reversed reference: the items whose property refers to the queried items */
  public PropertyExpression(Builder pBuilder, GSAPropertyDescriptor pPropertyDescriptor, boolean pReversed) {
    this(pBuilder, pPropertyDescriptor);
    mReversedReference = pReversed;
  }

  /** a stub for a property that is not a GSA property yet */
  public PropertyExpression(Builder pBuilder, String pPropertyName) {
    this(pBuilder, pPropertyName, (PropertyExpression)null);
  }

  public PropertyExpression(Builder pBuilder, String pPropertyName, PropertyExpression pParent) {
    super(pBuilder);
    mPropertyName = pPropertyName;
    mParent = pParent;
    if (pParent != null)
      mPropertyDescriptors.addAll(pParent.getPropertyDescriptors());
    mInMainTable = false;
  }

  public PropertyExpression(Builder pBuilder, String pPropertyName, boolean pReversed) {
    this(pBuilder, pPropertyName);
    mReversedReference = pReversed;
  }

  //-------------------------------------
  public GSAPropertyDescriptor getPropertyDescriptor() { return mPropertyDescriptor; }

  /** the properties from the queried items to this one */
  public List getPropertyDescriptors() { return mPropertyDescriptors; }

  public PropertyExpression getParent() { return mParent; }

  /** the table of the property */
  public Table getTable() { return mTable; }

  /** the alias of the property's table in the main query: the main alias, or null */
  public String getTableAlias() {
    return mInMainTable ? SQLQuery.MAIN_ALIAS : null;
  }

  /** true if the property is not resolved (it must be translated first) */
  public boolean isStub() { return mPropertyDescriptor == null; }

  /** the property name of a stub */
  public String getString() { return mPropertyName; }

  public void setNeedTranslation(boolean pNeedTranslation) { mNeedTranslation = pNeedTranslation; }
  public boolean getNeedTranslation() { return mNeedTranslation; }

  /** true for a property holding several values */
  public boolean isMultiValued() {
    return mPropertyDescriptor != null && (mPropertyDescriptor.isMultiValued()
                                           || (mTable != null && mTable.isMultiTable()));
  }

  /** the node of the expression in its property path */
  public PropertyTreeNode getNode() {
    return new PropertyTreeNode(this);
  }

  //-------------------------------------
  // SQL
  //-------------------------------------

  /**
   * The SQL of the id of the item that holds this property: the main row's id columns, or the
   * value of the parent (a reference).
   */
  String[] ownerIdSQL(SQLQuery pSQLQuery) {
    if (mParent == null)
      return pSQLQuery.getMainIdColumns();
    return new String[] { mParent.valueSQL(pSQLQuery) };
  }

  /** the SQL of "the rows of this property's table that belong to the owner" */
  String ownerCondition(SQLQuery pSQLQuery, String pAlias) {
    String[] owner = ownerIdSQL(pSQLQuery);
    String[] idCols = mTable.getIdColumnNames();
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < idCols.length && i < owner.length; i++) {
      if (i > 0)
        sb.append(" AND ");
      sb.append(pAlias).append('.').append(idCols[i]).append(" = ").append(owner[i]);
    }
    return sb.toString();
  }

  /**
   * The SQL of the (first column of the) property's value: for a multi-valued property, of one
   * of its elements (to be used inside an EXISTS built by the caller).
   */
  public String valueSQL(SQLQuery pSQLQuery) {
    String col = mPropertyDescriptor.getColumnNames()[0];
    if (mInMainTable)
      return SQLQuery.MAIN_ALIAS + "." + col;
    String alias = pSQLQuery.nextAlias();
    return "(SELECT " + alias + "." + col + " FROM " + mTable.getName() + " " + alias
      + " WHERE " + ownerCondition(pSQLQuery, alias) + ")";
  }

  /**
   * The FROM/WHERE part of a sub-select over the rows of a multi-valued property of the owner:
   * "FROM table alias WHERE owner condition"; the element column is alias.column.
   */
  public String multiRowsSQL(SQLQuery pSQLQuery, String pAlias) {
    return "FROM " + mTable.getName() + " " + pAlias + " WHERE " + ownerCondition(pSQLQuery, pAlias);
  }

  /** the column of the elements of a multi-valued property */
  public String getElementColumn() {
    return mPropertyDescriptor.getColumnNames()[0];
  }

  /** the prefix written before the column: the table alias and a dot, or "" */
  public String getPrefix(SQLQuery pSQLQuery) {
    return mInMainTable ? SQLQuery.MAIN_ALIAS + "." : "";
  }

  public void generate(SQLQuery pSQLQuery, int pPhase) {
    generate(pSQLQuery, pPhase, mPropertyDescriptor);
  }

  public void generate(SQLQuery pSQLQuery, int pPhase, GSAPropertyDescriptor pPropertyDescriptor) {
    if (pPhase == 2)
      pSQLQuery.append(valueSQL(pSQLQuery));
  }

  /** as generate(pSQLQuery, pPhase); the flags are kept for subclasses */
  public void generate(SQLQuery pSQLQuery, int pPhase, boolean pSelect, boolean pJoin, boolean pWhere) {
    generate(pSQLQuery, pPhase);
  }

  void collectPropertyExpressions(List pList) {
    pList.add(this);
  }

  public void addQueryDependencies(QueryDependency pDep, List pList) {
    if (mParent != null)
      mParent.addQueryDependencies(pDep, pList);
    if (mPropertyDescriptor != null && mPropertyDescriptor.getItemDescriptor() instanceof GSAItemDescriptor)
      pDep.addProperty(pList, (GSAItemDescriptor)mPropertyDescriptor.getItemDescriptor(), mPropertyDescriptor);
  }

  public QueryExpression rebuild(TranslationContext pContext) throws RepositoryException {
    QueryBuilder qb = getBuilder(pContext);
    if (mParent == null)
      return qb.createPropertyQueryExpression(mPropertyName);
    return qb.createPropertyQueryExpression(mParent.rebuild(pContext), mPropertyName);
  }

  public String computeStringValue() {
    return (mParent == null) ? String.valueOf(mPropertyName) : mParent.computeStringValue() + "." + mPropertyName;
  }

  public int computeHashCode() {
    return computeStringValue().hashCode();
  }

  public boolean equals(Object pOther) {
    return (pOther instanceof PropertyExpression) && pOther.getClass() == getClass()
      && computeStringValue().equals(((PropertyExpression)pOther).computeStringValue());
  }

  public int hashCode() {
    return computeHashCode();
  }
}
