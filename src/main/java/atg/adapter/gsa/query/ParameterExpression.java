/*
 * Writes a query parameter's actual value into the SQL at generation time. It takes the next value
 * from the SQLQuery's parameter list and advances its counter, so parameters must be generated in
 * the order they appear. When rebuilt, it turns the current parameter value into a constant.
 */
package atg.adapter.gsa.query;

import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.SQLQuery;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.dp.TranslationContext;

import java.util.Collection;
import java.util.Iterator;

/**
 * A parameter of a query ("?n" in RQL): its value is taken, in order, from the parameter values
 * the query is run with.
 */
public class ParameterExpression
  extends Constant
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/query/ParameterExpression.java#2 $$Change: 651448 $";

  public ParameterExpression(Builder pBuilder) {
    mBuilder = pBuilder;
  }

  /** writes the next parameter value; a collection becomes "(?, ?, ...)" */
  public void generate(SQLQuery pSQLQuery, int pPhase, GSAPropertyDescriptor pPropertyDescriptor) {
    if (pPhase != 2)
      return;
    Object value = pSQLQuery.getCurrentParameter();
    // The counter moves on before the value is written, so each ParameterExpression uses exactly
    // one value, matching countParameters.
    pSQLQuery.incrementParameterCounter();
    if (value instanceof Collection || value instanceof Object[]) {
      Collection c = (value instanceof Collection) ? (Collection)value : java.util.Arrays.asList((Object[])value);
      pSQLQuery.append('(');
      int i = 0;
      for (Iterator it = c.iterator(); it.hasNext(); i++) {
        if (i > 0)
          pSQLQuery.append(',');
        addValue(pSQLQuery, it.next(), pPropertyDescriptor);
      }
      // An empty collection or array gives "(NULL)", keeping the parentheses from being empty.
      if (i == 0)
        pSQLQuery.append("NULL");
      pSQLQuery.append(')');
    }
    else {
      // Only a single value passes isReversed() to addValue; collection elements use the overload
      // without it.
      addValue(pSQLQuery, value, pPropertyDescriptor, isReversed());
    }
  }

  int countParameters() {
    return 1;
  }

  public QueryExpression rebuild(TranslationContext pContext) throws RepositoryException {
    return getBuilder(pContext).createConstantQueryExpression(pContext.getCurrentParameterValue());
  }

  public String computeStringValue() {
    return "?";
  }
}
