/*
 * Negates the number its operand evaluates to; prepare only forwards to the operand. A null
 * operand stays null, and a value that is not a Number raises EvaluationWarningException naming
 * the value and its class.
 */
package atg.dms.mselector;

import java.text.MessageFormat;

import javax.jms.JMSException;

/**
 * The negation of a numeric expression.
 */
class UnaryMinusExpression
  extends Expression
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/mselector/UnaryMinusExpression.java#1 $";

  Expression mExpression;

  public UnaryMinusExpression (Expression pExpression)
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
    if (!(val instanceof Number))
      throw new EvaluationWarningException
        (MessageFormat.format (Constants.UNARY_EXPRESSION_MISMATCH,
                               val + "", val.getClass().getName(), pMessageSelector));
    Number n = (Number) val;
    // Values that isFloatingPoint accepts are negated as doubles and returned as Double. Any other
    // Number is read with longValue and comes back as a Long, so Long 7 gives Long -7.
    if (isFloatingPoint (n)) return Double.valueOf (-n.doubleValue());
    return Long.valueOf (-n.longValue());
  }

  public String toString()
  {
    return "UnaryMinusExpression(expression: " + mExpression + ")";
  }
}
