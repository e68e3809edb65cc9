/*
 * A clause that matches every item: in phase 2 of SQL generation it writes the always-true
 * condition 1 = 1 and nothing in other phases, rebuild asks the context's builder for a new
 * unconstrained query, and its text form is ALL.
 */
package atg.adapter.gsa.query;

import atg.adapter.gsa.SQLQuery;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.dp.TranslationContext;

/**
 * The query that selects every item.
 */
public class UnconstrainedQuery
  extends Clause
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/query/UnconstrainedQuery.java#2 $$Change: 651448 $";

  public UnconstrainedQuery(Builder pBuilder) {
    super(pBuilder);
  }

  public void generate(SQLQuery pSQLQuery, int pPhase) {
    if (pPhase == 2)
      pSQLQuery.append("1 = 1");
  }

  public QueryExpression rebuild(TranslationContext pContext) throws RepositoryException {
    return getBuilder(pContext).createUnconstrainedQuery();
  }

  public String computeStringValue() {
    return "ALL";
  }
}
