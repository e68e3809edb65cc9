package atg.dms.mselector;

import javax.jms.JMSException;

/**
 * A literal of a message selector: a String, a Long, a Double or a
 * Boolean.
 */
class ConstantExpression
  extends Expression
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/mselector/ConstantExpression.java#1 $";

  Object mValue;

  public ConstantExpression (Object pValue)
  {
    mValue = pValue;
  }

  public void prepare (String pMessageSelector) throws JMSException {}

  public Object evaluate (EvaluationContext pContext, String pMessageSelector)
  {
    return mValue;
  }

  public String toString()
  {
    return "ConstantExpression(value: " + mValue + ")";
  }
}
