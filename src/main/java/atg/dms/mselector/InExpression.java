package atg.dms.mselector;

import java.text.MessageFormat;

import javax.jms.JMSException;

/**
 * Tests whether a string-valued expression equals any of a fixed list of strings.
 */
class InExpression
  extends Expression
{
  //-------------------------------------
  // member variables
  //-------------------------------------

  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/mselector/InExpression.java#2 $$Change: 651448 $";

  /** Expression  whose result will be tested against all of the Values. */
  Expression mExpression;

  //-------------------------
  /**
   * Gets Expression.
   **/
  public Expression getExpression () {
    return mExpression;
  }

  //-------------------------
  /**
   * Sets Expression.
   **/
  public void setExpression (Expression pExpression) {
    mExpression = pExpression;
  }

  
  /** Values which mExpression will be tested against. */
  String[] mValues;

  //-------------------------
  /**
   * Gets Values.
   **/
  public String[] getValues () {
    return mValues;
  }

  //-------------------------
  /**
   * Sets Values.
   **/
  public void setValues (String[] pValues) {
    mValues = pValues;
  }

  
  //-------------------------------------
  // construction
  //-------------------------------------

  public InExpression(Expression pExpression, String[] pValues)
  {
    mExpression = pExpression;
    // The array is kept as given, so later changes to it affect evaluation.
    mValues=pValues;
  }
  
  //-------------------------------------
  // public methods
  //-------------------------------------

  //---------------------------------------
  /**
   * Prepare this expression for evaluation.  This method is called
   * when the expression is created.
   *
   * @param pMessageSelector message selector which we are preparing.
   */
  public void prepare (String pMessageSelector)
    throws JMSException
  {
    // A missing subexpression is skipped during preparation.
    if (mExpression!=null) {
      mExpression.prepare (pMessageSelector);
    }
  }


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
  public Object evaluate (
    EvaluationContext pContext, String pMessageSelector
    )
    throws JMSException, EvaluationWarningException
  {
    Object val = mExpression.evaluate (pContext, pMessageSelector);

    // A null operand gives unknown before any type check, so an absent property yields null rather
    // than FALSE or an error.
    if (val == null) {
      return (val);
    }
            
    if (val instanceof String) {
      String str = (String) val;
      // search for a match.  If found return true.
      for (int i=0; mValues!=null && i<mValues.length; ++i) {
        // Matching is exact and case-sensitive through String.equals, and null list entries never
        // match. A null list yields FALSE.
        if (str.equals (mValues[i])) {
          return (Boolean.TRUE);
        }
      }

      // no match return false.
      return (Boolean.FALSE);

    } else {
      // Any non-string operand, numbers included, is a type error.
      throw (new EvaluationWarningException
             (MessageFormat.format(Constants.IN_EXPRESSION_MISMATCH,
                                   val + "",
                                   val==null ? "null" : 
                                   val.getClass().getName(),
                                   pMessageSelector)));
    }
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
    
    buf.append("InExpression(");
    buf.append("expression: " + getExpression());
    buf.append("  values: (");
    for (int i=0; mValues!=null && i<mValues.length; ++i) {
      // Values are separated by single spaces in this listing.
      if (i > 0) {
        buf.append (" ");
      }
      buf.append(mValues[i]);
    }
    buf.append(")");
    buf.append(")");
    
    return (buf.toString());
  }

}  /* class InExpression */
