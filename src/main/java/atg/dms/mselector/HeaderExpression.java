package atg.dms.mselector;

import javax.jms.JMSException;

/**
 * Reads one standard JMS header. The code is passed unchanged to the context, so these constants
 * must match EvaluationContext's.
 */
class HeaderExpression
  extends Expression
{
  //-------------------------------------
  // member variables
  //-------------------------------------

  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/mselector/HeaderExpression.java#2 $$Change: 651448 $";

  /** Indentifiers for standard JMS Headers. */
  public static final int JMSDELIVERYMODE = 1;
  public static final int JMSPRIORITY = 2;
  public static final int JMSMESSAGEID = 3;
  public static final int JMSTIMESTAMP = 4;
  public static final int JMSCORRELATIONID = 5;
  public static final int JMSTYPE = 6;
    
  /** The header that this expression is for. */
  int mHeader;

  //-------------------------
  /**
   * Gets Header.
   **/
  public int getHeader () {
    return mHeader;
  }

  //-------------------------
  /**
   * Sets Header.
   **/
  public void setHeader (int pHeader) {
    mHeader = pHeader;
  }

  
  //-------------------------------------
  // construction
  //-------------------------------------

  public HeaderExpression (int pHeader)
  {
    // The code is not range-checked here; with EvaluationContextImpl an unknown code evaluates to
    // null.
    mHeader = pHeader;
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
    // The result type depends on the header: with EvaluationContextImpl, priority is an Integer,
    // the timestamp a Long, delivery mode usually a String, and the ID and type headers Strings or
    // null.
    return (pContext.getContextHeaderValue (mHeader));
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
    
    buf.append("HeaderExpression(");
    buf.append("header: " + getHeaderStr(getHeader()));
    buf.append(")");
    
    return (buf.toString());
  }

  //---------------------------------------
  /**
   * Return a nice string representation of the header int.
   *
   * @param pHeader int representation of an header.
   *
   * @return Nice string representation of the header int.
   */
  public static String getHeaderStr (int pHeader) {
    switch (pHeader) {
    case JMSDELIVERYMODE:
      return ("JMSDELIVERYMODE");
    case JMSPRIORITY:
      return ("JMSPRIORITY");
    case JMSMESSAGEID:
      return ("JMSMESSAGEID");
    case JMSTIMESTAMP:
      return ("JMSTIMESTAMP");
    case JMSCORRELATIONID:
      return ("JMSCORRELATIONID");
    case JMSTYPE:
      return ("JMSTYPE");
    default:
      // "????" marks an unrecognised header code.
      return ("????");
    }
  }

}  /* class HeaderExpression */
