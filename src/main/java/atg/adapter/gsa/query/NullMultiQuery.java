/*
 * Matches items by whether their multi-valued property has any rows at all. "IS NULL" becomes NOT
 * EXISTS over the rows that belong to the item, and the negated form becomes EXISTS.
 */
package atg.adapter.gsa.query;

import atg.adapter.gsa.SQLQuery;
import atg.repository.Query;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.dp.TranslationContext;

/**
 * The items whose multi-valued property is empty (or, negated, is not).
 */
public class NullMultiQuery
  extends MultiQuery
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/query/NullMultiQuery.java#2 $$Change: 651448 $";

  boolean mNegated;

  public NullMultiQuery(Builder pBuilder, PropertyExpression pPropertyExpression, boolean pNegated) {
    super(pBuilder, pPropertyExpression);
    mNegated = pNegated;
  }

  public void generate(SQLQuery pSQLQuery, int pPhase) {
    if (pPhase != 2)
      return;
    // A fresh alias keeps this sub-select's table apart from any other use of the same table in
    // the query.
    String a = pSQLQuery.nextAlias();
    pSQLQuery.append(mNegated ? "EXISTS (SELECT 1 " : "NOT EXISTS (SELECT 1 ")
      .append(mPropertyExpression.multiRowsSQL(pSQLQuery, a)).append(')');
  }

  public Query negate() {
    // Returns a new query rather than flipping the flag, so this one stays usable unchanged.
    return new NullMultiQuery(mBuilder, mPropertyExpression, !mNegated);
  }

  public QueryExpression rebuild(TranslationContext pContext) throws RepositoryException {
    Query q = getBuilder(pContext).createIsNullQuery(mPropertyExpression.rebuild(pContext));
    // Rebuilt as an is-null query, wrapped in a NOT query when negated.
    return mNegated ? getBuilder(pContext).createNotQuery(q) : q;
  }

  public String computeStringValue() {
    return mPropertyExpression.computeStringValue() + (mNegated ? " IS NOT NULL" : " IS NULL");
  }
}
