/*
 * A list of constant operands written in phase 2 of SQL generation inside one pair of parentheses,
 * each element through addValue with the same property descriptor and separated by commas; rebuild
 * hands the whole collection to the builder as one constant expression.
 */
package atg.adapter.gsa.query;

import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.SQLQuery;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.dp.TranslationContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A list of constant values, written as "(?, ?, ...)".
 */
public class ValueList
  extends Constant
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/query/ValueList.java#2 $$Change: 651448 $";

  Collection mValues;

  public ValueList(Builder pBuilder, Collection pValues) {
    mBuilder = pBuilder;
    // The constructor copies the collection into an ArrayList, so later changes to the caller's
    // collection leave this list as it was.
    mValues = new ArrayList(pValues);
  }

  public Collection getValues() {
    return mValues;
  }

  public void generate(SQLQuery pSQLQuery, int pPhase, GSAPropertyDescriptor pPropertyDescriptor) {
    if (pPhase != 2)
      return;
    pSQLQuery.append('(');
    int i = 0;
    for (Iterator it = mValues.iterator(); it.hasNext(); i++) {
      if (i > 0)
        pSQLQuery.append(',');
      addValue(pSQLQuery, it.next(), pPropertyDescriptor);
    }
    // i counts the values written; with none, NULL keeps the parentheses from being empty, so the
    // text is (NULL).
    if (i == 0)
      pSQLQuery.append("NULL");
    pSQLQuery.append(')');
  }

  public QueryExpression rebuild(TranslationContext pContext) throws RepositoryException {
    return getBuilder(pContext).createConstantQueryExpression(mValues);
  }

  public String computeStringValue() {
    return String.valueOf(mValues);
  }

  /**
   * Order matters: lists [a, b] and [b, a] are unequal.
   */
  public boolean equals(Object pOther) {
    return (pOther instanceof ValueList) && mValues.equals(((ValueList)pOther).mValues);
  }

  public int hashCode() {
    return mValues.hashCode();
  }
}
