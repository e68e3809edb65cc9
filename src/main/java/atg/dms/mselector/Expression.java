package atg.dms.mselector;

import java.text.MessageFormat;

import javax.jms.JMSException;

/**
 * Base node of a selector tree. prepare runs once when the expression is created, and evaluate
 * runs for each context. Results are Boolean, Number, String or null, where null means unknown.
 */
public abstract class Expression
{
  //-------------------------------------
  // member variables
  //-------------------------------------

  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/mselector/Expression.java#2 $$Change: 651448 $";

  //-------------------------------------
  // public methods
  //-------------------------------------

  //---------------------------------------
  /**
   * Prepare this expression for evaluation.  This method is called
   * when the expression is created.
   *
   * @param pMessageSelector message selector which we are preparing.
   *
   */
  public abstract void prepare (String pMessageSelector)
    throws JMSException;


  //---------------------------------------
  /**
   * Evaluate this expression in the given evaluation context.
   *
   * @param pContext  The context in which this expression is to be
   *                  evaluated.
   * @param pMessageSelector message selector which we are evaluating.
   *
   * @return The result of evaluating this expression.
   * @exception EvaluationWarningException thrown if the expression was
   *                        not evaluated properly given the expression
   *                        type.  Since there are no static checks for
   *                        types, you will only detect problems of this
   *                        type at runtime.
   * @exception JMSException  thrown if some other problem occurred
   *                          evaluating the expression.
   */
  public abstract Object evaluate (EvaluationContext pContext,
                                   String pMessageSelector)
    throws
      JMSException, EvaluationWarningException;


  //---------------------------------------
  /**
   * Evaluate this expression in the given evaluation context and return
   * it as a boolean.
   *
   * @param pContext  The context in which this expression is to be
   *                  evaluated.
   * @param pMessageSelector message selector which we are evaluating.
   *
   * @return The result of evaluating this expression.
   * @exception EvaluationWarningException thrown if the expression was
   *                        not evaluated properly.
   * @exception JMSException  thrown if some other problem occurred
   *                          evaluating the expression.
   */
  public boolean evaluateToBoolean (EvaluationContext pContext,
                                    String pMessageSelector)
    throws
      JMSException, EvaluationWarningException
  {
    Object val = evaluate (pContext, pMessageSelector);
    // An unknown (null) result counts as false, so it never satisfies the selector.
    if (val instanceof Boolean) {
      return ((Boolean) val).booleanValue();
    } else if (val == null) {
      return false;
    } else {
      // A Number or String result at the top level is a type error, not false.
      throw (new EvaluationWarningException
             (MessageFormat.format(Constants.NON_BOOLEAN_EXPRESSION,
                                   val + "",
                                   val==null ? "null" : 
                                   val.getClass().getName(),
                                   pMessageSelector)));
    }
  }


  //---------------------------------------
  /**
   * Is this Number a floating point number?
   *
   * @param pNumber The number being tested.
   *
   * @return true if pNumber is a floating type
   */
  protected boolean isFloatingPoint(Number pNumber) {
    // Only Float and Double count as floating point; every other Number subclass takes the long
    // paths in CompoundExpression.
    return (pNumber instanceof Float || pNumber instanceof Double);
  }


  //---------------------------------------
  /**
   * Get a nice string representation of me.
   *
   * @return String representation of me.
   */
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    
    buf.append("Expression(");
    buf.append(")");
    
    return (buf.toString());
  }

}  /* class Expression */
