package atg.adapter.gsa.query;

import java.util.List;

/**
 * A query on a multi-valued property: a condition on the rows of its table that belong to the
 * item.
 */
public abstract class MultiQuery
  extends Clause
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/query/MultiQuery.java#2 $$Change: 651448 $";

  protected PropertyExpression mPropertyExpression;

  protected MultiQuery(Builder pBuilder, PropertyExpression pPropertyExpression) {
    super(pBuilder);
    mPropertyExpression = pPropertyExpression;
    addMultiProperty(pPropertyExpression.getPropertyDescriptor());
  }

  public PropertyExpression getPropertyExpression() {
    return mPropertyExpression;
  }

  void collectPropertyExpressions(List pList) {
    mPropertyExpression.collectPropertyExpressions(pList);
  }
}
