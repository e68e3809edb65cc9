package atg.dms.mselector;

import javax.jms.JMSException;

/**
 * Looks up a named property in the evaluation context.
 */
class IdentifierExpression
  extends Expression
{
  //-------------------------------------
  // member variables
  //-------------------------------------

  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/mselector/IdentifierExpression.java#2 $$Change: 651448 $";

  /** The identifier that this expression is for. */
  String mIdentifier;

  //-------------------------
  /**
   * Gets Identifier.
   **/
  public String getIdentifier () {
    return mIdentifier;
  }

  //-------------------------
  /**
   * Sets Identifier.
   **/
  public void setIdentifier (String pIdentifier) {
    mIdentifier = pIdentifier;
  }

  
  //-------------------------------------
  // construction
  //-------------------------------------

  public IdentifierExpression (String pIdentifier)
  {
    // A null name stored here makes evaluation against EvaluationContextImpl throw
    // NullPointerException, since Hashtable.get rejects null keys.
    mIdentifier = pIdentifier;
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
    throws
      JMSException,
      EvaluationWarningException
  {
    // A property that is not set gives null, which propagates as unknown through the enclosing
    // expressions.
    return (pContext.getContextValue (mIdentifier));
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
    
    buf.append("IdentifierExpression(");
    buf.append("identifier: " + getIdentifier());
    buf.append(")");
    
    return (buf.toString());
  }

}  /* class IdentifierExpression */
