/*
 * Writes a full text condition as CONTAINS(property, search), or as FREETEXT(property, search)
 * when the inline flag is set. Storing the fields, rebuilding and the string form all come from
 * TextQuery.
 */
package atg.adapter.gsa.query;

import atg.adapter.gsa.SQLQuery;

/**
 * A full text search with Microsoft SQL Server's CONTAINS (or FREETEXT, inline).
 */
public class MssqlFullTextQuery
  extends TextQuery
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/query/MssqlFullTextQuery.java#2 $$Change: 651448 $";

  boolean mInline;

  public MssqlFullTextQuery(Builder pBuilder, PropertyExpression pProperty, Value pSearchString, boolean pInline) {
    super(pBuilder, pProperty, pSearchString);
    mInline = pInline;
  }

  public MssqlFullTextQuery(Builder pBuilder, PropertyExpression pProperty, ParameterExpression pSearchString, boolean pInline) {
    super(pBuilder, pProperty, pSearchString);
    mInline = pInline;
  }

  public void generate(SQLQuery pSQLQuery, int pPhase) {
    if (pPhase != 2)
      return;
    pSQLQuery.append(mInline ? "FREETEXT(" : "CONTAINS(");
    mPropertyExpression.generate(pSQLQuery, pPhase);
    pSQLQuery.append(',');
    // A constant search string writes itself. Otherwise the ParameterExpression writes the next
    // parameter value and moves the parameter counter on. Either one gets the property's
    // descriptor.
    if (mSearchString != null)
      mSearchString.generate(pSQLQuery, pPhase, mPropertyDescriptor);
    else
      mParameterSearchString.generate(pSQLQuery, pPhase, mPropertyDescriptor);
    pSQLQuery.append(')');
  }
}
