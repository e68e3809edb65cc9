/*
 * Holds the JMS headers and a table of properties for one message. The consumer-side getters
 * follow the JMS conversion rules, and the EvaluationContext methods hand selectors widened
 * numbers and header values. A delivered message is built in two steps. initialize copies the
 * headers and properties of any JMS message, and prepareForDelivery then locks the body and
 * properties. Setters check mPropertiesReadOnly and, in subclasses, mBodyReadOnly. Only
 * clearProperties and clearBody unlock them again.
 */
package atg.dms.local;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageFormatException;
import javax.jms.MessageNotWriteableException;

import atg.dms.mselector.EvaluationContext;

/**
 * A message of the local JMS provider: the JMS headers, the
 * properties with the JMS conversion rules, and the evaluation context
 * that message selectors read.
 */
class MessageImpl
  implements Message, EvaluationContext, Serializable
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/local/MessageImpl.java#1 $";

  /**
   * Transient, so it is null after deserialization.
   */
  transient LocalDMSManager mManager;
  String mJMSMessageID;
  long mJMSTimestamp;
  String mJMSCorrelationID;
  Destination mJMSReplyTo;
  Destination mJMSDestination;
  /**
   * Start with the javax.jms.Message defaults until a producer's send or initialize overwrites
   * them.
   */
  int mJMSDeliveryMode = DEFAULT_DELIVERY_MODE;
  boolean mJMSRedelivered;
  String mJMSType;
  long mJMSExpiration;
  int mJMSPriority = DEFAULT_PRIORITY;
  /**
   * Maps each property name to a Boolean, Number or String value, the only kinds setObjectProperty
   * stores.
   */
  Hashtable mProperties = new Hashtable();
  /**
   * Set by prepareForDelivery; while true, every set*Property call throws
   * MessageNotWriteableException.
   */
  boolean mPropertiesReadOnly;
  /**
   * Read through getBodyReadOnly by subclasses, which refuse body writes while it is true.
   */
  boolean mBodyReadOnly;

  //-------------------------------------
  public MessageImpl (LocalDMSManager pManager)
  {
    mManager = pManager;
  }

  //-------------------------------------
  /**
   * Copies the headers and properties of the given message.
   */
  public void initialize (Message pMessage) throws JMSException
  {
    // The copied message id, timestamp and destination are overwritten afterwards by
    // DestinationImpl.deliverMessage; the read-only flags are not copied, so the copy stays
    // writable until prepareForDelivery.
    mJMSMessageID = pMessage.getJMSMessageID();
    mJMSTimestamp = pMessage.getJMSTimestamp();
    mJMSCorrelationID = pMessage.getJMSCorrelationID();
    mJMSReplyTo = pMessage.getJMSReplyTo();
    mJMSDestination = pMessage.getJMSDestination();
    mJMSDeliveryMode = pMessage.getJMSDeliveryMode();
    mJMSRedelivered = pMessage.getJMSRedelivered();
    mJMSType = pMessage.getJMSType();
    mJMSExpiration = pMessage.getJMSExpiration();
    mJMSPriority = pMessage.getJMSPriority();
    // Values come through the source's getObjectProperty, so they keep their wrapper types and the
    // copy's getters convert them by the same rules.
    for (Enumeration e = pMessage.getPropertyNames(); e.hasMoreElements(); ) {
      String name = (String) e.nextElement();
      mProperties.put (name, pMessage.getObjectProperty (name));
    }
  }

  //-------------------------------------
  /**
   * Makes the body and the properties read only, as they are for a
   * consumer.
   */
  public void prepareForDelivery () throws JMSException
  {
    // Called on the copy just before it goes to recipients, so consumers sharing that copy cannot
    // change its body or properties.
    mBodyReadOnly = true;
    mPropertiesReadOnly = true;
  }

  boolean getBodyReadOnly () {
    return mBodyReadOnly;
  }

  void setBodyReadOnly (boolean pBodyReadOnly) {
    mBodyReadOnly = pBodyReadOnly;
  }

  //-------------------------------------
  // headers
  //-------------------------------------

  public String getJMSMessageID () { return mJMSMessageID; }
  public void setJMSMessageID (String pId) { mJMSMessageID = pId; }
  public long getJMSTimestamp () { return mJMSTimestamp; }
  public void setJMSTimestamp (long pTimestamp) { mJMSTimestamp = pTimestamp; }
  public byte[] getJMSCorrelationIDAsBytes () {
    // Both directions use the platform default charset, so bytes round-trip unchanged only when
    // that charset maps them one to one.
    return mJMSCorrelationID == null ? null : mJMSCorrelationID.getBytes();
  }
  public void setJMSCorrelationIDAsBytes (byte[] pId) {
    mJMSCorrelationID = pId == null ? null : new String (pId);
  }
  public void setJMSCorrelationID (String pId) { mJMSCorrelationID = pId; }
  public String getJMSCorrelationID () { return mJMSCorrelationID; }
  public Destination getJMSReplyTo () { return mJMSReplyTo; }
  public void setJMSReplyTo (Destination pReplyTo) { mJMSReplyTo = pReplyTo; }
  public Destination getJMSDestination () { return mJMSDestination; }
  public void setJMSDestination (Destination pDestination) { mJMSDestination = pDestination; }
  public int getJMSDeliveryMode () { return mJMSDeliveryMode; }
  public void setJMSDeliveryMode (int pMode) { mJMSDeliveryMode = pMode; }
  public boolean getJMSRedelivered () { return mJMSRedelivered; }
  public void setJMSRedelivered (boolean pRedelivered) { mJMSRedelivered = pRedelivered; }
  public String getJMSType () { return mJMSType; }
  public void setJMSType (String pType) { mJMSType = pType; }
  public long getJMSExpiration () { return mJMSExpiration; }
  public void setJMSExpiration (long pExpiration) { mJMSExpiration = pExpiration; }
  public int getJMSPriority () { return mJMSPriority; }
  public void setJMSPriority (int pPriority) { mJMSPriority = pPriority; }

  //-------------------------------------
  // properties
  //-------------------------------------

  public void clearProperties () {
    // Clearing also lifts the read-only lock, which is the only way to set properties on a
    // received message again.
    mProperties.clear();
    mPropertiesReadOnly = false;
  }

  public boolean propertyExists (String pName) {
    return mProperties.containsKey (pName);
  }

  public Enumeration getPropertyNames () {
    return mProperties.keys();
  }

  public Object getObjectProperty (String pName) {
    return mProperties.get (pName);
  }

  public boolean getBooleanProperty (String pName) throws JMSException {
    Object val = getObjectProperty (pName);
    // Boolean.valueOf on a string is true only for "true" in any case, so a missing property or
    // "yes" gives false.
    if (val == null || val instanceof String) return Boolean.valueOf ((String) val).booleanValue();
    if (val instanceof Boolean) return ((Boolean) val).booleanValue();
    throw conversionError (val, "boolean");
  }

  public byte getByteProperty (String pName) throws JMSException {
    Object val = getObjectProperty (pName);
    if (val instanceof Byte) return ((Byte) val).byteValue();
    // A missing property reaches Byte.parseByte with null and throws NumberFormatException, as
    // does an out-of-range string such as "300".
    if (val == null || val instanceof String) return Byte.parseByte ((String) val);
    throw conversionError (val, "byte");
  }

  public short getShortProperty (String pName) throws JMSException {
    Object val = getObjectProperty (pName);
    // Only narrower or equal types widen. For example, a Short 7 gives 7, but an Integer 7 falls
    // through to a MessageFormatException.
    if (val instanceof Byte || val instanceof Short) return ((Number) val).shortValue();
    if (val == null || val instanceof String) return Short.parseShort ((String) val);
    throw conversionError (val, "short");
  }

  public int getIntProperty (String pName) throws JMSException {
    Object val = getObjectProperty (pName);
    if (val instanceof Byte || val instanceof Short || val instanceof Integer) return ((Number) val).intValue();
    if (val == null || val instanceof String) return Integer.parseInt ((String) val);
    throw conversionError (val, "int");
  }

  public long getLongProperty (String pName) throws JMSException {
    Object val = getObjectProperty (pName);
    if (val instanceof Byte || val instanceof Short || val instanceof Integer || val instanceof Long)
      return ((Number) val).longValue();
    if (val == null || val instanceof String) return Long.parseLong ((String) val);
    throw conversionError (val, "long");
  }

  public float getFloatProperty (String pName) throws JMSException {
    Object val = getObjectProperty (pName);
    if (val instanceof Float) return ((Float) val).floatValue();
    // The float and double getters throw NullPointerException, carrying the name, for a missing
    // property, while the integral getters throw NumberFormatException.
    if (val == null) throw new NullPointerException (pName);
    if (val instanceof String) return Float.parseFloat ((String) val);
    throw conversionError (val, "float");
  }

  public double getDoubleProperty (String pName) throws JMSException {
    Object val = getObjectProperty (pName);
    // A Float 1.5f widens to 1.5. Integral values are not accepted and raise
    // MessageFormatException.
    if (val instanceof Float || val instanceof Double) return ((Number) val).doubleValue();
    if (val == null) throw new NullPointerException (pName);
    if (val instanceof String) return Double.parseDouble ((String) val);
    throw conversionError (val, "double");
  }

  /**
   * Any stored value converts by toString. For example, Double 2.0 gives "2.0" and a missing
   * property gives null.
   */
  public String getStringProperty (String pName) {
    Object val = getObjectProperty (pName);
    return val == null ? null : val.toString();
  }

  /**
   * Callers reach this only with a non-null value, since each getter handles null first. The class
   * text is put into the pattern, such as "class java.lang.Integer".
   */
  JMSException conversionError (Object pValue, String pType) {
    return new MessageFormatException
      (MessageFormat.format (Constants.INVALID_MAPPING_TYPE_CONVERSION, "" + pValue.getClass(), pType));
  }

  public void setObjectProperty (String pName, Object pValue) throws JMSException {
    if (mPropertiesReadOnly)
      throw new MessageNotWriteableException (Constants.PROPERTIES_READ_ONLY);
    // A null value fails this test too and is reported as "null". Any Number subclass passes, not
    // only the wrapper types.
    if (!(pValue instanceof Boolean || pValue instanceof Number || pValue instanceof String))
      throw new MessageFormatException
        (MessageFormat.format (Constants.INVALID_PROPERTY_TYPE,
                               pValue == null ? "null" : pValue.getClass().getName()));
    // A later set with the same name replaces the earlier value.
    mProperties.put (pName, pValue);
  }

  public void setBooleanProperty (String pName, boolean pValue) throws JMSException {
    setObjectProperty (pName, Boolean.valueOf (pValue));
  }
  public void setByteProperty (String pName, byte pValue) throws JMSException {
    setObjectProperty (pName, Byte.valueOf (pValue));
  }
  public void setShortProperty (String pName, short pValue) throws JMSException {
    setObjectProperty (pName, Short.valueOf (pValue));
  }
  public void setIntProperty (String pName, int pValue) throws JMSException {
    setObjectProperty (pName, Integer.valueOf (pValue));
  }
  public void setLongProperty (String pName, long pValue) throws JMSException {
    setObjectProperty (pName, Long.valueOf (pValue));
  }
  public void setFloatProperty (String pName, float pValue) throws JMSException {
    setObjectProperty (pName, Float.valueOf (pValue));
  }
  public void setDoubleProperty (String pName, double pValue) throws JMSException {
    setObjectProperty (pName, Double.valueOf (pValue));
  }
  public void setStringProperty (String pName, String pValue) throws JMSException {
    setObjectProperty (pName, pValue);
  }

  //-------------------------------------
  public void acknowledge () {}

  /**
   * The base message has no body, so only the lock is lifted. Subclasses such as ObjectMessageImpl
   * override this to drop their body as well.
   */
  public void clearBody () throws JMSException {
    mBodyReadOnly = false;
  }

  //-------------------------------------
  // EvaluationContext
  //-------------------------------------

  /**
   * Selectors compare numbers as longs and doubles.
   */
  public Object getContextValue (String pName)
  {
    Object val = getObjectProperty (pName);
    // Selectors compare whole numbers as Long and decimals as Double. For example, Integer 5
    // becomes Long 5 and Float 1.5f becomes Double 1.5. Long, Double, Boolean and String values,
    // and null for a missing name, pass through unchanged.
    if (val instanceof Byte || val instanceof Short || val instanceof Integer)
      return Long.valueOf (((Number) val).longValue());
    if (val instanceof Float) return Double.valueOf (((Float) val).doubleValue());
    return val;
  }

  public Object getContextHeaderValue (int pHeader)
  {
    switch (pHeader) {
      case JMSDELIVERYMODE:
        // Selectors see delivery mode as the string "PERSISTENT" or "NON_PERSISTENT", not as its
        // int code.
        return mJMSDeliveryMode == javax.jms.DeliveryMode.PERSISTENT ? "PERSISTENT" : "NON_PERSISTENT";
      case JMSPRIORITY: return Long.valueOf (mJMSPriority);
      case JMSMESSAGEID: return mJMSMessageID;
      case JMSTIMESTAMP: return Long.valueOf (mJMSTimestamp);
      case JMSCORRELATIONID: return mJMSCorrelationID;
      case JMSTYPE: return mJMSType;
      // Headers without a case here, such as destination, expiration, redelivered and reply-to,
      // give selectors null.
      default: return null;
    }
  }

  public String toString ()
  {
    return "Message(id: " + mJMSMessageID + ", type: " + mJMSType + ")";
  }
}
