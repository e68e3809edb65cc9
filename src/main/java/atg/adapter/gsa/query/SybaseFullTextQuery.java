/*
 * Writes a full text condition as CONTAINS(property, search) > 0. The search string is either a
 * constant Value or the next query parameter, and everything else comes from TextQuery.
 */
package atg.adapter.gsa.query;

import atg.adapter.gsa.SQLQuery;

/**
 * A full text search with Sybase's text index: CONTAINS(column, text).
 */
public class SybaseFullTextQuery
  extends TextQuery
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/query/SybaseFullTextQuery.java#2 $$Change: 651448 $";

  public SybaseFullTextQuery(Builder pBuilder, PropertyExpression pProperty, Value pSearchString) {
    super(pBuilder, pProperty, pSearchString);
  }

  public SybaseFullTextQuery(Builder pBuilder, PropertyExpression pProperty, ParameterExpression pSearchString) {
    super(pBuilder, pProperty, pSearchString);
  }

  public void generate(SQLQuery pSQLQuery, int pPhase) {
    if (pPhase != 2)
      return;
    pSQLQuery.append("CONTAINS(");
    mPropertyExpression.generate(pSQLQuery, pPhase);
    pSQLQuery.append(',');
    if (mSearchString != null)
      mSearchString.generate(pSQLQuery, pPhase, mPropertyDescriptor);
    else
      mParameterSearchString.generate(pSQLQuery, pPhase, mPropertyDescriptor);
    // The comparison with zero turns the numeric result of CONTAINS into a true or false test.
    pSQLQuery.append(") > 0");
  }
}
