/*
 * Reports a type mismatch found while evaluating a selector, such as a non-numeric arithmetic
 * operand. Because it extends JMSException, methods declaring only JMSException can propagate it.
 */
package atg.dms.mselector;

import javax.jms.JMSException;

public class EvaluationWarningException
  extends JMSException
{
  //-------------------------------------
  // member variables
  //-------------------------------------

  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/mselector/EvaluationWarningException.java#2 $$Change: 651448 $";

  
  //-------------------------------------
  // construction
  //-------------------------------------

  public EvaluationWarningException(String pMessage)
  {
    super (pMessage);
  }
  
}  /* class EvaluationWarningException */
