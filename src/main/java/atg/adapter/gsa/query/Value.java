/*
 * One constant query operand: in phase 2 of SQL generation it goes to addValue with the compared
 * property's descriptor and the isReversed flag, and rebuild recreates it as a constant expression
 * through the context's builder.
 */
package atg.adapter.gsa.query;

import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.SQLQuery;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.dp.TranslationContext;

/**
 * A constant value of a query, passed to the SQL as a parameter.
 */
public class Value
  extends Constant
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/query/Value.java#2 $$Change: 651448 $";

  Object mValue;

  public Value(Builder pBuilder, Object pValue) {
    mBuilder = pBuilder;
    mValue = pValue;
  }

  public Object getValue() {
    return mValue;
  }

  public void generate(SQLQuery pSQLQuery, int pPhase, GSAPropertyDescriptor pPropertyDescriptor) {
    if (pPhase == 2)
      addValue(pSQLQuery, mValue, pPropertyDescriptor, isReversed());
  }

  public QueryExpression rebuild(TranslationContext pContext) throws RepositoryException {
    return getBuilder(pContext).createConstantQueryExpression(mValue);
  }

  public String computeStringValue() {
    return String.valueOf(mValue);
  }

  /**
   * Equality and hashing both go by String.valueOf of the held objects, so Integer 5 equals the
   * string "5", and two null values are equal because both print as "null".
   */
  public boolean equals(Object pOther) {
    return (pOther instanceof Value) && String.valueOf(mValue).equals(String.valueOf(((Value)pOther).mValue));
  }

  public int hashCode() {
    return String.valueOf(mValue).hashCode();
  }
}
