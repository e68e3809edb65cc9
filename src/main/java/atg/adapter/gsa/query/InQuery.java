/*
 * Tests whether a property's value is in a list of values or in a parameter, written as (property
 * IN values), or with NOT IN when negated. Negation flips a flag on a new query instead of
 * wrapping it in NOT, and rebuild turns the flag back into a NOT of an IN comparison.
 */
package atg.adapter.gsa.query;

import atg.adapter.gsa.SQLQuery;
import atg.repository.Query;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.dp.TranslationContext;

import java.util.List;

/**
 * The items whose property is one of a list of values.
 */
public class InQuery
  extends Clause
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/query/InQuery.java#2 $$Change: 651448 $";

  PropertyExpression mPropertyExpression;
  Constant mValues;
  boolean mNegated;

  /**
   * Both kinds of value source are kept as a Constant, so generation, counting and rebuild treat
   * them alike.
   */
  public InQuery(Builder pBuilder, PropertyExpression pPropertyExpression, ValueList pValues) {
    super(pBuilder);
    mPropertyExpression = pPropertyExpression;
    mValues = pValues;
  }

  public InQuery(Builder pBuilder, PropertyExpression pPropertyExpression, ParameterExpression pValues) {
    super(pBuilder);
    mPropertyExpression = pPropertyExpression;
    mValues = pValues;
  }

  public void generate(SQLQuery pSQLQuery, int pPhase) {
    if (pPhase != 2)
      return;
    pSQLQuery.append('(');
    mPropertyExpression.generate(pSQLQuery, pPhase);
    // The values are written with the property's descriptor, which they use to convert themselves
    // to the property's type.
    pSQLQuery.append(mNegated ? " NOT IN " : " IN ");
    mValues.generate(pSQLQuery, pPhase, mPropertyExpression.getPropertyDescriptor());
    pSQLQuery.append(')');
  }

  public Query negate() {
    // The copy keeps the same kind of value source, so each cast matches what the original
    // constructor received; property and values are shared.
    InQuery q = (mValues instanceof ValueList)
      ? new InQuery(mBuilder, mPropertyExpression, (ValueList)mValues)
      : new InQuery(mBuilder, mPropertyExpression, (ParameterExpression)mValues);
    q.mNegated = !mNegated;
    return q;
  }

  void collectPropertyExpressions(List pList) {
    mPropertyExpression.collectPropertyExpressions(pList);
  }

  int countParameters() {
    // Only the values can hold parameters; the property side adds none.
    return mValues.countParameters();
  }

  public QueryExpression rebuild(TranslationContext pContext) throws RepositoryException {
    Query q = getBuilder(pContext).createComparisonQuery(mPropertyExpression.rebuild(pContext),
                                                         mValues.rebuild(pContext), Operator.IN.getCode());
    return mNegated ? getBuilder(pContext).createNotQuery(q) : q;
  }

  public String computeStringValue() {
    return mPropertyExpression.computeStringValue() + (mNegated ? " NOT IN " : " IN ") + mValues.computeStringValue();
  }
}
