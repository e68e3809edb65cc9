/*
 * Matches items whose multi-valued property has an element equal to one value, written in phase 2
 * as an EXISTS sub-select that tests the element column with =. Rebuild turns a derived property
 * of this item compared with a constant into the includes query its derivation method makes;
 * otherwise it makes a generic includes query.
 */
package atg.adapter.gsa.query;

import atg.adapter.gsa.SQLQuery;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.dp.DerivedPropertyDescriptor;
import atg.repository.dp.TranslationContext;
import atg.repository.query.QueryBuilderImpl;
import atg.repository.query.QueryExpressionImpl;

import java.util.Collections;

/**
 * The items whose multi-valued property includes a value.
 */
public class IncludesQuery
  extends MultiQuery
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/query/IncludesQuery.java#2 $$Change: 651448 $";

  protected Atom mValue;

  public IncludesQuery(Builder pBuilder, PropertyExpression pPropertyExpression, Atom pValue) {
    super(pBuilder, pPropertyExpression);
    mValue = pValue;
  }

  public void generate(SQLQuery pSQLQuery, int pPhase) {
    if (pPhase != 2)
      return;
    // The same shape as the includes-any test, but with = and a single value converted by the
    // property's descriptor.
    String a = pSQLQuery.nextAlias();
    pSQLQuery.append("EXISTS (SELECT 1 ").append(mPropertyExpression.multiRowsSQL(pSQLQuery, a))
      .append(" AND ").append(a).append('.').append(mPropertyExpression.getElementColumn()).append(" = ");
    mValue.generate(pSQLQuery, pPhase, mPropertyExpression.getPropertyDescriptor());
    pSQLQuery.append(')');
  }

  int countParameters() {
    return mValue.countParameters();
  }

  public QueryExpression rebuild(TranslationContext pContext) throws RepositoryException {
    // a derived property (of this item) including a constant becomes the query of its derivation
    Object pd = (!(mValue instanceof Value) || !mPropertyExpression.getNeedTranslation() || mPropertyExpression.getParent() != null)
      ? null : mBuilder.getItemDescriptor().getPropertyDescriptor(mPropertyExpression.getString());
    if (pd instanceof DerivedPropertyDescriptor)
      return ((DerivedPropertyDescriptor)pd).getDerivation().getDerivationMethod().createIncludesQuery(
        (QueryExpressionImpl)new QueryBuilderImpl(mBuilder.getRepositoryView()).createConstantQueryExpression(((Value)mValue).getValue()),
        true, getBuilder(pContext), null, Collections.EMPTY_LIST);
    return getBuilder(pContext).createIncludesQuery(mPropertyExpression.rebuild(pContext), mValue.rebuild(pContext));
  }

  public String computeStringValue() {
    return mPropertyExpression.computeStringValue() + " INCLUDES " + mValue.computeStringValue();
  }
}
