package atg.dms.mselector;

import java.util.Dictionary;
import java.util.Hashtable;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;

/**
 * Mutable context filled through setters. Header fields keep their defaults (0 or null) until they
 * are set.
 */
class EvaluationContextImpl
  implements EvaluationContext
{
  //-------------------------------------
  // member variables
  //-------------------------------------

  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/mselector/EvaluationContextImpl.java#2 $$Change: 651448 $";

  /** Indentifiers for standard JMS Headers. */
  public static final int JMSDELIVERYMODE = 1;
  public static final int JMSPRIORITY = 2;
  public static final int JMSMESSAGEID = 3;
  public static final int JMSTIMESTAMP = 4;
  public static final int JMSCORRELATIONID = 5;
  public static final int JMSTYPE = 6;
    
  /** JMS delivery mode context value. */
  int mJMSDeliveryMode;

  //-------------------------
  /**
   * Sets JMS delivery mode.
   **/
  public void setJMSDeliveryMode (int pJMSDeliveryMode)
  {
    mJMSDeliveryMode = pJMSDeliveryMode;
  }
  
  /** JMS priority context value. */
  int mJMSPriority;

  //-------------------------
  /**
   * Sets JMS priority.
   **/
  public void setJMSPriority (int pJMSPriority)
  {
    mJMSPriority = pJMSPriority;
  }
  
  /** JMS message ID context value. */
  String mJMSMessageID;

  //-------------------------
  /**
   * Sets JMS message ID.
   **/
  public void setJMSMessageID (String pJMSMessageID)
  {
    mJMSMessageID = pJMSMessageID;
  }
  
  /** JMS timestamp context value. */
  long mJMSTimestamp;

  //-------------------------
  /**
   * Sets JMS timestamp.
   **/
  public void setJMSTimestamp (long pJMSTimestamp)
  {
    mJMSTimestamp = pJMSTimestamp;
  }
  
  /** JMS correlation ID context value. */
  String mJMSCorrelationID;

  //-------------------------
  /**
   * Sets JMS correlation ID.
   **/
  public void setJMSCorrelationID (String pJMSCorrelationID)
  {
    mJMSCorrelationID = pJMSCorrelationID;
  }
  
  /** JMS type context value. */
  String mJMSType;

  //-------------------------
  /**
   * Sets JMS type.
   **/
  public void setJMSType (String pJMSType)
  {
    mJMSType = pJMSType;
  }
  
  /** Local values for evaluation context. */
  Dictionary mValues = new Hashtable();

  //-------------------------------------
  // construction
  //-------------------------------------

  public EvaluationContextImpl (){}

  //-------------------------------------
  // public methods
  //-------------------------------------

  public void setContextValue (String pName, Object pValue)
  {
    // Hashtable throws NullPointerException for a null name or value, so an absent property has to
    // be left unset rather than set to null.
    mValues.put (pName, pValue);
  }

  public Object getContextValue (String pName)
    throws JMSException
  {
    // An unknown name gives null, which the expressions treat as an unknown value.
    return (mValues.get(pName));
  }

  public Object getContextHeaderValue (int pHeader)
    throws JMSException
  {
    switch (pHeader) {
    case JMSDELIVERYMODE:
      // The two standard delivery modes come back as Strings and therefore compare only through
      // string equality. Any other value comes back as an Integer.
      switch (mJMSDeliveryMode) {
      case DeliveryMode.NON_PERSISTENT:
        return ("NON_PERSISTENT");
      case DeliveryMode.PERSISTENT:
        return ("PERSISTENT");
      default:
        return (new Integer (mJMSDeliveryMode));
      }
    case JMSPRIORITY:
      // Priority is boxed as Integer and the timestamp as Long so that arithmetic and relational
      // operations accept them.
      return (new Integer (mJMSPriority));
    case JMSMESSAGEID:
      return (mJMSMessageID);
    case JMSTIMESTAMP:
      return (new Long (mJMSTimestamp));
    case JMSCORRELATIONID:
      return (mJMSCorrelationID);
    case JMSTYPE:
      return (mJMSType);
    default:
      // Unrecognised header codes give null.
      return (null);
    }
  }
}  /* class EvaluationContextImpl */
