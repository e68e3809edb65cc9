/*
 * Matches items whose reference property points at an item the sub-clause selects. The sub-clause
 * is written as a sub-select through SQLQuery.subSelect, and the property's value is tested
 * against it with IN. A multi-valued property is tested row by row inside EXISTS, and rebuild
 * turns the pair into an includes-item query. The group fields change only the string form.
 */
package atg.adapter.gsa.query;

import atg.adapter.gsa.SQLQuery;
import atg.repository.Query;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.dp.TranslationContext;

import java.util.List;

/**
 * The items whose (single valued) reference property refers to an item selected by a sub-query
 * on the referenced type.
 */
public class SubPropertyQuery
  extends Clause
  implements SubQueryContainer
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/query/SubPropertyQuery.java#2 $$Change: 651448 $";

  PropertyExpression mPropertyExpression;
  Clause mSubClause;
  String mGroupExpression;
  Boolean mGroupValue;
  int mGroupRelation;

  public SubPropertyQuery(Builder pBuilder, PropertyExpression pPropertyExpression, Clause pSubClause) {
    super(pBuilder);
    mPropertyExpression = pPropertyExpression;
    mSubClause = pSubClause;
  }

  public Clause getSubClause() { return mSubClause; }
  public PropertyExpression getPropertyExpression() { return mPropertyExpression; }

  /**
   * False for a stub expression, which has no descriptor yet.
   */
  public boolean isComposite() {
    return mPropertyExpression.getPropertyDescriptor() != null
      && mPropertyExpression.getPropertyDescriptor().isComposite();
  }

  /** the group membership the query stands for ("parent.group"), its value and relation */
  public void setGroupExpression(String pGroupExpression) { mGroupExpression = pGroupExpression; }
  public void setGroupValue(Boolean pGroupValue) { mGroupValue = pGroupValue; }
  public void setGroupRelation(int pGroupRelation) { mGroupRelation = pGroupRelation; }

  public void generate(SQLQuery pSQLQuery, int pPhase) {
    if (pPhase != 2)
      return;
    String sub = pSQLQuery.subSelect(mSubClause);
    if (mPropertyExpression.isMultiValued()) {
      String a = pSQLQuery.nextAlias();
      // For a multi-valued property the test becomes EXISTS (SELECT 1 FROM table a WHERE owner
      // condition AND a.element IN (sub)), which is true when any element matches.
      pSQLQuery.append("EXISTS (SELECT 1 ").append(mPropertyExpression.multiRowsSQL(pSQLQuery, a))
        .append(" AND ").append(a).append('.').append(mPropertyExpression.getElementColumn())
        .append(" IN (").append(sub).append("))");
    }
    else {
      // A single value, either a main-alias column or a correlated sub-select from valueSQL, is
      // compared with IN, so any selected item satisfies it.
      pSQLQuery.append(mPropertyExpression.valueSQL(pSQLQuery)).append(" IN (").append(sub).append(')');
    }
  }

  void collectPropertyExpressions(List pList) {
    mPropertyExpression.collectPropertyExpressions(pList);
  }

  int countParameters() {
    // All parameters come from the sub-clause; the property itself takes none.
    return mSubClause.countParameters();
  }

  public QueryExpression rebuild(TranslationContext pContext) throws RepositoryException {
    return getBuilder(pContext).createIncludesItemQuery(mPropertyExpression.rebuild(pContext),
                                                        (Query)mSubClause.rebuild(pContext));
  }

  public String computeStringValue() {
    // With a group expression set, the string reads like "parent.group = true". Otherwise it reads
    // like "prop MATCHES (sub-clause string)".
    return (mGroupExpression != null) ? mGroupExpression + " = " + mGroupValue
      : mPropertyExpression.computeStringValue() + " MATCHES (" + mSubClause.computeStringValue() + ")";
  }
}
