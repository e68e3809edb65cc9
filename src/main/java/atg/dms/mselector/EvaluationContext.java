/*
 * Defines how selector expressions read a message: named properties by string, and standard header
 * fields by one of the integer codes below; either lookup may throw JMSException.
 */
package atg.dms.mselector;

import javax.jms.JMSException;

public interface EvaluationContext
{
  //-------------------------------------
  // member variables
  //-------------------------------------

  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/mselector/EvaluationContext.java#2 $$Change: 651448 $";

  /** Indentifiers for standard JMS Headers. */
  public static final int JMSDELIVERYMODE = 1;
  /**
   * Implementations and header expressions declare their own copies of these codes and compare by
   * value, so all copies must stay equal.
   */
  public static final int JMSPRIORITY = 2;
  public static final int JMSMESSAGEID = 3;
  public static final int JMSTIMESTAMP = 4;
  public static final int JMSCORRELATIONID = 5;
  public static final int JMSTYPE = 6;
    
  //-------------------------------------
  // public methods
  //-------------------------------------

  public Object getContextValue (String pName) throws JMSException;

  public Object getContextHeaderValue (int pHeader) throws JMSException;
}  /* interface EvaluationContext */
