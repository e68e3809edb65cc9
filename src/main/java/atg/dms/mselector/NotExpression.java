/*
 * Applies NOT in three-valued logic to the value its operand evaluates to. TRUE becomes FALSE,
 * FALSE becomes TRUE, and null (unknown) stays null. Any other value, such as a number, raises an
 * EvaluationWarningException naming the value and its class. prepare only passes on to the
 * operand.
 */
package atg.dms.mselector;

import java.text.MessageFormat;

import javax.jms.JMSException;

/**
 * NOT of a boolean expression; an unknown (null) value stays unknown.
 */
class NotExpression
  extends Expression
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/mselector/NotExpression.java#1 $";

  Expression mExpression;

  public NotExpression (Expression pExpression)
  {
    mExpression = pExpression;
  }

  public void prepare (String pMessageSelector) throws JMSException
  {
    mExpression.prepare (pMessageSelector);
  }

  public Object evaluate (EvaluationContext pContext, String pMessageSelector)
    throws JMSException, EvaluationWarningException
  {
    Object val = mExpression.evaluate (pContext, pMessageSelector);
    if (val == null) return null;
    if (val instanceof Boolean)
      return ((Boolean) val).booleanValue() ? Boolean.FALSE : Boolean.TRUE;
    throw new EvaluationWarningException
      (MessageFormat.format (Constants.NOT_EXPRESSION_MISMATCH,
                             val + "", val.getClass().getName(), pMessageSelector));
  }

  public String toString()
  {
    return "NotExpression(expression: " + mExpression + ")";
  }
}
