/*
 * Matches items whose multi-valued property has at least one element among a list of values or a
 * parameter. Phase 2 writes an EXISTS sub-select over the property's rows, testing the element
 * column with IN against the values.
 */
package atg.adapter.gsa.query;

import atg.adapter.gsa.SQLQuery;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.dp.TranslationContext;

/**
 * The items whose multi-valued property includes any of a list of values.
 */
public class IncludesAnyQuery
  extends MultiQuery
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/query/IncludesAnyQuery.java#2 $$Change: 651448 $";

  protected Constant mValues;

  public IncludesAnyQuery(Builder pBuilder, PropertyExpression pPropertyExpression, ValueList pValues) {
    super(pBuilder, pPropertyExpression);
    mValues = pValues;
  }

  public IncludesAnyQuery(Builder pBuilder, PropertyExpression pPropertyExpression, ParameterExpression pValues) {
    super(pBuilder, pPropertyExpression);
    mValues = pValues;
  }

  public void generate(SQLQuery pSQLQuery, int pPhase) {
    if (pPhase != 2)
      return;
    // E.g. values (a, b) give EXISTS (SELECT 1 <rows under the alias> AND alias.<element column>
    // IN (a, b)); the values are written with the property's descriptor.
    String a = pSQLQuery.nextAlias();
    pSQLQuery.append("EXISTS (SELECT 1 ").append(mPropertyExpression.multiRowsSQL(pSQLQuery, a))
      .append(" AND ").append(a).append('.').append(mPropertyExpression.getElementColumn()).append(" IN ");
    mValues.generate(pSQLQuery, pPhase, mPropertyExpression.getPropertyDescriptor());
    pSQLQuery.append(')');
  }

  int countParameters() {
    // Parameters come from the values only.
    return mValues.countParameters();
  }

  public QueryExpression rebuild(TranslationContext pContext) throws RepositoryException {
    return getBuilder(pContext).createIncludesAnyQuery(mPropertyExpression.rebuild(pContext), mValues.rebuild(pContext));
  }

  public String computeStringValue() {
    return mPropertyExpression.computeStringValue() + " INCLUDES ANY " + mValues.computeStringValue();
  }
}
