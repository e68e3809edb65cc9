package atg.dms.sql;

import atg.dms.mselector.EvaluationContext;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageFormatException;
import javax.jms.MessageNotWriteableException;

/**
 * <p> SqlMessage is a basic implementation of the javax.jms.Message interface.</p>
 
 *<p> SqlMessage is a class that implements JMS Message interface and contains an implementation of the Message's properties and headers.
 *It is part of the Destination Management Systems implementation of JMS
 *
 */
public class SqlMessage
  implements Message, EvaluationContext
{

  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/sql/SqlMessage.java#2 $$Change: 651448 $";

  //----------------------------------------
  // constants
  //----------------------------------------

  /**
   * JMS System Header with delivery time.
   */
  public static final String DELIVERY_DATE = "ATG_JMS_DELIVERY_DATE";

  /**
   * Value for message property of type Boolean
   */
  static final int BOOLEAN = 1;

  /**
   * Value for message property of type Byte
   */
  static final int BYTE = 2;

  /**
   * Value for message property of type Short
   */
  static final int SHORT = 3;	

  /**
   * Value for message property of type Integer
   */
  static final int INTEGER = 4;

  /**
   * Value for message property of type Long
   */	
  static final int LONG = 5;

  /**
   * Value for message property of type Float
   */	
  static final int FLOAT = 6;

  /**
   * Value for message property of type Double
   */	
  static final int DOUBLE = 7;

  /**
   * Value for message property of type String
   */	
  static final int STRING = 8;

  
  //-------------------------------------
  // properties
  //-------------------------------------

  SqlJmsManager mManager;
  /**
   * Largest body length, in bytes, still treated as small. It is zero until initializeForTX or
   * initializeForRX runs, so before that only an empty body counts as small.
   */
  int mSmallBodySize;

  boolean mPropReadOnly;
  boolean mBodyReadOnly;


  // contains the properties
  Map mProperties;

  /**
   * One empty set shared by all instances and handed out by propertyNames() when no property map
   * exists; it must stay empty.
   */
  static Collection sEmptyCollection;

  //-------------------------------------
  // members
  //-------------------------------------

  // String representing mDBMessageID
  String mJMSMessageID;

  // IDs of the consumers this message is delivered to
  List mConsumerIDs;


	/**
   * Cached selector evaluation results.
   */
  Map mSelectorEvals;

  // This is the number of listening consumers receiving the message
  int mListeningConsumerCount;
  
  //-----------------------------------------------------------------------
  // getters/setters and other methods for lower-level SQL interface
  //-----------------------------------------------------------------------
  //  JMS message properties
  long     mDBMessageID;     
  /**
   * Boxed copy of mDBMessageID; only setDBMessageID updates it.
   */
  Long     mDBMessageIDLong; // cached
  long     mDBTimestamp;     
  String   mDBCorrelationID; 
  /**
   * Null means no reply-to; see getDBReplyTo for the -1 form.
   */
  Long     mDBReplyTo;       
  Long     mDBDestination;   
  int      mDBDeliveryMode;  
  int      mDBRedelivered;   
  String   mDBType;          
  long     mDBExpiration;     
  int      mDBPriority;      
  byte[]   mDBBody;          
  /**
   * Stored and returned as given; nothing here ties it to the contents of mProperties.
   */
  int      mDBHasProperties; 


  //-----------------------------------------------------------------------
  // constructors
  //-----------------------------------------------------------------------
  SqlMessage()
  {
    // Created by the first constructor call.
    if (sEmptyCollection == null)
    {
      sEmptyCollection = new HashSet(1);
    }
  }

  //----------------------------------------------------------------------
  // metods inherited from Object methods
  //----------------------------------------------------------------------

	/** 
	 * Returns String representation of the message ID.
	 *
	 * @return The String version of the message ID.
	 */
  public String toString()
  {
    // IDs of zero or below print as (null).
    return (mDBMessageID > 0) ? ("jms-msg:ID:" + mDBMessageID) : "jms-msg:ID:(null)";
  };

	/**
	 * This method needs to set the message ID. 
	 * 
	 * @exception javax.jms.JMSException  Thrown if the numeric part of the message ID cannot be parsed.
	 */
  public void setJMSMessageID(String pID) throws JMSException {
    // JMS Provider internal method to be called 
    // only when Message eceives ID from JMS Provider
    mJMSMessageID = pID;

    // Everything after the first colon is parsed as the numeric ID, e.g. "ID:42" gives 42; with no
    // colon the whole string is parsed. A non-numeric or out-of-range number becomes a
    // JMSException. The given string itself is kept as the message ID.
    try {
      int index=pID.indexOf(':');
      String num = pID.substring(index+1);
        mDBMessageID = new Long(num).longValue();
    }catch (NumberFormatException nfe) {
      String msg = ResourceConstants.ILLEGAL_MSG_ID;
      Object[] msgArgs = { pID, nfe.toString() };
      msg = ResourceConstants.fillInArgs(msg, msgArgs);
      throw new JMSException(msg);
    }
  }

	/** 
	 * Returns message's identifier.
	 *
	 * @return The message's ID.
	 * @exception javax.jms.JMSException Thrown if the provider had an internal error.
	 */
  public String getJMSMessageID() throws JMSException {
    // Built lazily from the numeric ID and cached, e.g. ID 42 gives "ID:42". setDBMessageID clears
    // the cache so the next call rebuilds it.
    if (mJMSMessageID == null) {
      mJMSMessageID = "ID:" + mDBMessageID;
    }
    return mJMSMessageID;
  }

	/** 
	 * Sets the time that this message is sent. This inserts the standard time stamp message header in the specified timestamp.
	 *
	 * @param pTimestamp The time when the message was received by the JMS Server.
	 * @exception javax.jms.JMSException Thrown if the provider had an internal error.
	 */
  public void setJMSTimestamp(long pTimestamp) throws JMSException {
    //  JMS Provider internal method to be called 
    //  only when Message received by JMS Provider
    mDBTimestamp = pTimestamp;
  }

	/** 
	 * Returns the time that this message purported sent. This converts the standard message header timestamp
	 * to a regular time-and-date entity. Thr timestamp indicates when the provider actually received the message to be sent and sent it.
	 * @return Time and date when message was sent.
	 * @return If never sent, the time is 0.
	 *
	 * @exception javax.jms.JMSException Thrown if the provider had an internal error.
	 */
  public long getJMSTimestamp() throws JMSException {
    return mDBTimestamp;
  }

  /**
   * Sets the correlation ID as an array of bytes for the message.
   * @ param correlationID The message ID of a message being referred to
   * @exception java.lang.UnsupportedOperationException Always thrown
   * 
   */
  public void setJMSCorrelationIDAsBytes(byte[] correlationID) throws JMSException {
    // Byte-array correlation IDs are not supported. Both directions throw
    // UnsupportedOperationException, which is unchecked.
    throw new UnsupportedOperationException();
  }


	/**
	 * Returns the correlation ID's byte array set by the client
	 * @return The correlation ID's byte array.
	 * @exception java.lang.UnsupportedOperationException Always thrown
	 * 
	 */
	public byte[] getJMSCorrelationIDAsBytes() throws JMSException {
		throw new UnsupportedOperationException();
	}


	/** 
	 * Sets the message ID of a message being refered to. This is used mostly to associate a reply message with its requesting message.
	 *
	 * @param pCorrelationID  The message ID of a message being referred to
	 */
	public void setJMSCorrelationID(String pCorrelationID) throws JMSException {
		mDBCorrelationID = pCorrelationID;
	}

	/** 
	 * Returns message ID of a message being referred to. 
	 * @return the message ID
	 */	
	public String getJMSCorrelationID() throws JMSException {
		return mDBCorrelationID;
	}

	/**
	 * Set the Destination object of where a reply to a message should be sent
	 * @param pReplyTo the reply queue or topic  
	 */
	public void setJMSReplyTo(Destination pReplyTo) throws JMSException {
		// Anything other than an SqlDestination, null included, clears the reply-to instead of
		// failing.
		if (!(pReplyTo instanceof SqlDestination)) {
			mDBReplyTo= null;
		} else {
			SqlDestination d = (SqlDestination)pReplyTo;
			// Find the destination by name to ensure it is valid
			d = mManager.getDestination(d.destinationName());
			if (d != null) {
				mDBReplyTo = d.destinationID();
			} else {
				String msg = ResourceConstants.NO_SUCH_DESTINATION_NAME;
				Object[] msgArgs = { pReplyTo };
				msg = ResourceConstants.fillInArgs(msg, msgArgs);
				throw new JMSException(msg);
			}
		}
	}

	/** 
	 * Returns Destination object of where the reply should be sent. 
   * @return Destination object for reply to message
	 */
	public Destination getJMSReplyTo() throws JMSException {
		// Null or negative means no reply-to was set. The ID is resolved through the manager on
		// every call, so a destination the manager can no longer find raises JMSException here
		// rather than returning null.
		if (mDBReplyTo == null || mDBReplyTo < 0)
			return null;
		else {
			SqlDestination d = mManager.getDestination(mDBReplyTo);
		
			if (d != null) {
				return d;
			} else {
				String msg = ResourceConstants.NO_SUCH_DESTINATION_ID;
				Object[] msgArgs = { mDBReplyTo };
				msg = ResourceConstants.fillInArgs(msg, msgArgs);
				throw new JMSException(msg);
			}
	
		}
	}
	

	/** 
	 * Sets the Destination object for this message and sets the JMSDestination message header.
	 * @param pDestination Destination
	 */
	public void setJMSDestination(Destination pDestination) throws JMSException {
		if (!(pDestination instanceof SqlDestination)) {
			mDBDestination = null;
		} else {
			SqlDestination d = (SqlDestination)pDestination;
			// Find the destination by name to ensure it is valid
			d = mManager.getDestination(d.destinationName());
			if (d != null) {
				mDBDestination = d.destinationID();
			} else {
				String msg = ResourceConstants.NO_SUCH_DESTINATION_NAME;
				Object[] msgArgs = { pDestination };
				msg = ResourceConstants.fillInArgs(msg, msgArgs);
				throw new JMSException(msg);
			}
		}
	}

	/**  
	 * Returns destination object for this message. 
   * @return Destination object for this message. Returns null if JMSDestination is not set.
	 */
	public Destination getJMSDestination() throws JMSException {
		if (mDBDestination == null)
			return null;
		else {
			SqlDestination d = mManager.getDestination(mDBDestination);

			if (d != null) {
				return d;
			} else {
				String msg = ResourceConstants.NO_SUCH_DESTINATION_ID;
				Object[] msgArgs = { mDBDestination };
				msg = ResourceConstants.fillInArgs(msg, msgArgs);
				throw new JMSException(msg);
			}

		}
	}
	

	/** 
	 * Sets the delivery mode for this message. This sets the JMSDeliveryMode message header
	 * PERSISTENT and NON_PERSISTENT delivery modes are supported.
   * @param pDeliveryMode Delivery mode for this message.
	 */
	public void setJMSDeliveryMode(int pDeliveryMode) throws JMSException {
  	//	JMS Provider internal method to be called 
  	//	only when Message sent by a JMS Producer
  	mDBDeliveryMode = pDeliveryMode;
	}


	/** 
	 * Returns delivery mode for this message. The delivery mode indicates if the produced message is PERSISTENT or NON_PERSISTENT.
   * @return Delivery mode for a message.
	 */
	public int getJMSDeliveryMode() throws JMSException {
		return mDBDeliveryMode;
	}


	/** 
	 * Sets the redelivered state of this message. This indicates to the client that it is possible that the message was delivered earlier
   * @param pRedelivered Redelivered state. If true, JMS Provider will set the Redelivered header property, otherwise the
   * Redelivered header property is set to False. 
  */
	public void setJMSRedelivered(boolean pRedelivered) throws JMSException {
  	//	JMS Provider internal method to be called 
  	//	only when Message redelivered to JMS Consumer
  	mDBRedelivered  = (pRedelivered) ? 1 :0;
	}

	/** 
	 * Returns the redelivered state of this message.
   * @return If true, than message is redelivered. If False, that message is not redelivered.
 */
	public boolean getJMSRedelivered() throws JMSException {
		// Any nonzero stored value reads as redelivered; setJMSRedelivered stores only 0 or 1.
		return (mDBRedelivered != 0);
	}

	/** 
	 * Sets the message type identifier. This can be an identification of the content of the message for the client.
	 * @param pType Message type identifier
	 */	
	public void setJMSType(String pType) throws JMSException {
		mDBType = pType;
	}

	/** 
	 * Returns the message type identifier supplied by the client when the message was sent.
   * @return Message type identifier
	 */
	public String getJMSType() throws JMSException {
		return mDBType;
	}


	/** 
	 * Sets the message expiration time.
	 * @param pExpiration Message expiration time
	 */
	public void setJMSExpiration(long pExpiration) throws JMSException {
		mDBExpiration = pExpiration;
	}

	/** 
	 * Returns the message expiration time. The value is computed by adding together
	 * the time-to-live value and the time the message was sent (or the time it was passed to the message producer for
	 * production and then subsequently sent).
   * @return Calculated expiration time
 	 */
	public long getJMSExpiration() throws JMSException {
		return mDBExpiration;
	}

	/** 
	 * Sets the priority value for this message.
	 * @param pPriority priority level for this message
	 * @exception JMSException  If the provider fails to set the message priority due to internal error.
	 */
	public void setJMSPriority(int pPriority) throws JMSException {
		mDBPriority = pPriority;
	}

	/** 
	 * Returns the priority level for this message.
   * @return Priority level for this message.
 	 */
	public int getJMSPriority() throws JMSException {
		return mDBPriority;
	}

	/** 
	* Clears a message's property values. This also puts the properties in read/write mode.
	*/
	public void clearProperties() throws JMSException {
		// Also makes properties writable again, so a received message can be given new properties.
		mPropReadOnly = false;
		properties().clear();
	}

	/** 
	 * Indicates if a property with the passed name exists 
   * @param pName name of property to check
	 * @return True if a property with the passed name exists, otherwise false 
 	 */
	public boolean propertyExists(String pName) throws JMSException {
		// A name mapped to null counts as absent.
		return (properties().get(pName) != null);
	}

	/** 
	 * Returns an enumeration of all the property names. This does not include JMS standard header fields, e.g. expiration time.
   * @return Enumeration of all the property names.
	 */
	public Enumeration getPropertyNames() throws JMSException {
		// Wraps a live iterator over the key set. Adding or removing properties while the
		// enumeration is in use breaks iteration, and iterating a synchronized map's view is not
		// itself synchronized.
		final Set keys = properties().keySet();
		return new Enumeration() {
                public static final String CLASS_VERSION =
                  "$Id: //product/DAS/version/10.0.3/Java/atg/dms/sql/SqlMessage.java#2 $$Change: 651448 $";
                Iterator i = keys.iterator();
                public boolean hasMoreElements() {
                  return i.hasNext();
                }
                public Object nextElement() {
                  return i.next();
                }
              };
	}

	/** 
	 * Returns the boolean value of passed property.
   * @param pName property name
	 * @return boolean value of passed property
	 * @exception javax.jms.JMSException Thrown if provider cannot do the data type conversion.
 	 * @exception javax.jms.MessageFormatException Thrown if data type conversion is not valid.
	 * @exception java.lang.NullPointerException Thrown if passed property name is null.
  */
	public boolean getBooleanProperty(String pName) 
	throws JMSException {
		// There is no default primitive value, so a missing property throws NullPointerException.
		Object value = getObjectProperty(pName);
		if (value == null) {
			throwNullPointerException(pName);
		}
		return ((Boolean)convert(value, BOOLEAN)).booleanValue();
	}

	/** 
	 * Returns value of Byte property.
   * @param pName property name
   * @return Value of byte property with passed name.
   * @exception javax.jms.JMSException Thrown if provider cannot do the data type conversion.
 	 * @exception javax.jms.MessageFormatException Thrown if data type conversion is not valid.
	 * @exception java.lang.NullPointerException Thrown if passed property name is null.
	 */
	public byte getByteProperty(String pName) 
	throws JMSException {
		Object value = getObjectProperty(pName);
		if (value == null) {
			throwNullPointerException(pName);
		}
		return ((Byte)convert(value, BYTE)).byteValue();
	}

	/** 
	 * Returns value of Short property.
   * @param pName property name
	 * @return Value of short property with passed name.
 	 * @exception javax.jms.JMSException Thrown if provider cannot do the data type conversion.
 	 * @exception javax.jms.MessageFormatException Thrown if data type conversion is not valid.
	 * @exception java.lang.NullPointerException Thrown if passed property name is null.
	 */
	public short getShortProperty(String pName) 
	throws JMSException {
		Object value = getObjectProperty(pName);
		if (value == null) {
			throwNullPointerException(pName);
		}
		return ((Short)convert(value, SHORT)).shortValue();
	}

	/** 
	 * Returns the value of Int property.
	 * @param pName property name
   * @return Value of integer property.
	 * @exception javax.jms.JMSException Thrown if provider cannot do the data type conversion.
	 * @exception javax.jms.MessageFormatException Thrown if data type conversion is not valid.
	 * @exception java.lang.NullPointerException Thrown if passed property name is null.
	 */
	public int getIntProperty(String pName) 
	throws JMSException {
		Object value = getObjectProperty(pName);
		if (value == null) {
			throwNullPointerException(pName);
		}
		return ((Integer)convert(value, INTEGER)).intValue();
	}

	/** 
	 * Returns value of Long property.
   * @param pName property name
	 * @return Value of long property.
 	 * @exception javax.jms.JMSException Thrown if provider cannot do the data type conversion.
 	 * @exception javax.jms.MessageFormatException Thrown if data type conversion is not valid.
	 * @exception java.lang.NullPointerException Thrown if passed property name is null.
	 */
	public long getLongProperty(String pName) 
	throws JMSException {
		Object value = getObjectProperty(pName);
		if (value == null) {
			throwNullPointerException(pName);
		}
		return ((Long)convert(value, LONG)).longValue();
	}

	/** 
	 * Returns value of Float property.
	 * @param pName property name
   * @return value of Float property.
 	 * @exception javax.jms.JMSException Thrown if provider cannot do the data type conversion.
 	 * @exception javax.jms.MessageFormatException Thrown if data type conversion is not valid.
	 * @exception java.lang.NullPointerException Thrown if passed property name is null.
	 */
	public float getFloatProperty(String pName) 
	throws JMSException {
		Object value = getObjectProperty(pName);
		if (value == null) {
			throwNullPointerException(pName);
		}
		return ((Float)convert(value, FLOAT)).floatValue();
	}

	/** 
	 * Returns value of Double property.
	 * @param pName property name
   * @return Value of Double property.
 	 * @exception javax.jms.JMSException Thrown if provider cannot do the data type conversion.
 	 * @exception javax.jms.MessageFormatException Thrown if data type conversion is not valid.
	 * @exception java.lang.NullPointerException Thrown if passed property name is null.
	 */
	public double getDoubleProperty(String pName) 
	throws JMSException {
		Object value = getObjectProperty(pName);
		if (value == null) {
			throwNullPointerException(pName);
		}
		return ((Double)convert(value, DOUBLE)).doubleValue();
	}

	/**
	 * Returns value of String property.
	 * @param pName property name
   * @return Value of String property. Returns null if the property does not exist.
 	 * @exception javax.jms.JMSException Thrown if provider cannot do the data type conversion.
 	 * @exception javax.jms.MessageFormatException Thrown if data type conversion is not valid.
	 * @exception java.lang.NullPointerException Thrown if passed property name is null.
	 */
	public String getStringProperty(String pName) 
	throws JMSException {
		Object value = getObjectProperty(pName);
		// Unlike the primitive getters, a missing String property yields null.
		if (value == null) {
			return null;
		} else {
			return (String)convert(value, STRING);
		}
	}

	/** 
	 * This method need to return the value of the Java object with the defined property name. This method should also work with primitive values.
   * @param pName property name
   * @return Java object with the specified property name.
	 */
	public Object getObjectProperty(String pName) 
	throws JMSException {
		return properties().get(pName);
	}

	/** 
	 * Sets a boolean value property with the passed name into the message
	 * @param pName property name
	 * @param pValue boolean value of property
	 * @exception javax.jms.JMSException  If property with passed name already exists or if provider had an internal error.
	 * @exception javax.jms.MessageNotWriteableException  If properties are read-only.
	 */
	public void setBooleanProperty(String pName, boolean pValue) 
	throws JMSException {
		checkPropReadOnly();
		// Each name may be set only once. A second set with the same name throws JMSException even
		// for the same type, so replacing a value needs clearProperties first.
		if (properties().get(pName) == null) {
			properties().put(pName, pValue ? Boolean.TRUE: Boolean.FALSE);
		} else {
			throwAlreadyExistsException(pName);
		}
	}


	/**  Sets a byte value property with the passed name into the message.
	 * @param pName property name
	 * @param pValue byte value of property
	 * @exception javax.jms.JMSException   If property with passed name already exists or if the provider had an internal error.
	 * @exception javax.jms.MessageNotWriteableException  If properties are read-only.
	 */
	public void setByteProperty(String pName, byte pValue) 
	throws JMSException {
		checkPropReadOnly();
		if (properties().get(pName) == null) {
			properties().put(pName, Byte.valueOf(pValue));
		} else {
			throwAlreadyExistsException(pName);
		}
	}

	/** 
	 * Sets a short value property with the passed name into the message.
	 * @param pName property name
	 * @param pValue short value of property
	 * @exception javax.jms.JMSException Thrown if the provider had an internal error.
	 * @exception javax.jms.MessageNotWriteableException Thrown if properties are read-only.
	 */
	public void setShortProperty(String pName, short pValue) 
	throws JMSException {
		checkPropReadOnly();
		if (properties().get(pName) == null) {
			properties().put(pName, Short.valueOf(pValue));
		} else {
			throwAlreadyExistsException(pName);
		}
	}

	/** 
	 * Sets an integer value property with the passed name into the message.
	 * @param pName property name
	 * @param pValue integer value of property
	 * @exception javax.jms.JMSException Thrown if the provider had an internal error.
 	 * @exception javax.jms.MessageFormatException Thrown if data type conversion is not valid.
	 * @exception javax.jms.MessageNotWriteableException Thrown if properties are read-only.
	 */
	public void setIntProperty(String pName, int pValue) 
	throws JMSException {
		checkPropReadOnly();
		if (properties().get(pName) == null) {
			properties().put(pName, Integer.valueOf(pValue));
		} else {
			throwAlreadyExistsException(pName);
		}
	}

	/** 
	 * Sets a long value property with the passed name into the message.
   * @param pName property name
	 * @param pValue long value of property
	 * @exception javax.jms.JMSException Thrown if the provider had an internal error.
 	 * @exception javax.jms.MessageFormatException Thrown if data type conversion is not valid.
   * @exception javax.jms.MessageNotWriteableException Thrown if properties are read-only.
   */
	public void setLongProperty(String pName, long pValue) 
	throws JMSException {
		checkPropReadOnly();
		if (properties().get(pName) == null) {
			properties().put(pName, Long.valueOf(pValue));
		} else {
			throwAlreadyExistsException(pName);
		}
	}

	/** 
	 * Sets a float value property with the passed name into the message.
	 * @param pName property name
	 * @param pValue float value of property
	 * @exception javax.jms.JMSException Thrown if the provider had an internal error.
 	 * @exception javax.jms.MessageFormatException Thrown if data type conversion is not valid.
	 * @exception javax.jms.MessageNotWriteableException Thrown if properties are read-only.
   */
	public void setFloatProperty(String pName, float pValue) 
	throws JMSException {
		checkPropReadOnly();
		if (properties().get(pName) == null) {
			properties().put(pName, Float.valueOf(pValue));
		} else {
			throwAlreadyExistsException(pName);
		}
	}

	/** 
	 * Sets a double value property with the passed name into the message.
   * @param pName property name
	 * @param pValue double value of property
	 * @exception javax.jms.JMSException Thrown if the provider had an internal error.
 	 * @exception javax.jms.MessageFormatException Thrown if data type conversion is not valid.
	 * @exception javax.jms.MessageNotWriteableException Thrown if properties are read-only.
   */
	public void setDoubleProperty(String pName, double pValue) 
	throws JMSException {
		checkPropReadOnly();
		if (properties().get(pName) == null) {
			properties().put(pName, Double.valueOf(pValue));
		} else {
			throwAlreadyExistsException(pName);
		}
	}

	/** 
	 * Sets a String value property with the passed name into the message. If value is null, then that property is removed from object.
	 * @param pName property name
	 * @param pValue String value of property. If value is null, then removes that property.
	 * @exception javax.jms.JMSException Thrown if the provider had an internal error.
 	 * @exception javax.jms.MessageFormatException Thrown if data type conversion is not valid.
	 * @exception javax.jms.MessageNotWriteableException Thrown if properties are read-only.
	 */
	public void setStringProperty(String pName, String pValue) 
	throws JMSException {
		checkPropReadOnly();
		// A null value removes the property instead of storing null; removing an absent name does
		// nothing.
		if (pValue == null) {
			if (properties().get(pName) != null) {
				properties().remove(pName);
			}
		} else if (properties().get(pName) == null) {
			properties().put(pName, pValue);
		} else {
			throwAlreadyExistsException(pName);
		}
	}

	/**
	 * Sets a Java object value property with the passed name into the message. 
   * @param pName property name
	 * @param pValue Java object value of property
	 * @exception javax.jms.JMSException Thrown if the provider had an internal error.
 	 * @exception javax.jms.MessageFormatException Thrown if data type conversion is not valid.
	 * @exception javax.jms.MessageNotWriteableException Thrown if properties are read-only.
	 */
	public void setObjectProperty(String pName, Object pValue)
	throws JMSException {
		checkPropReadOnly();

		// Throw exception if pValue does not match Java object types
		if (!(pValue instanceof Boolean) &&
			!(pValue instanceof Byte) && !(pValue instanceof Short) &&
			!(pValue instanceof Integer) && !(pValue instanceof Long) &&
			!(pValue instanceof Float) && !(pValue instanceof Double) &&
			!(pValue instanceof String)) {
			String msg = ResourceConstants.INVALID_DATATYPE;
			Object[] msgArgs = {
				(pValue == null) ? "null" : pValue.getClass().getName()
			};
			msg = ResourceConstants.fillInArgs(msg, msgArgs);
			throw new MessageFormatException(msg);
		}

		if (properties().get(pName) == null) {
			properties().put(pName, pValue);
		} else {
			throwAlreadyExistsException(pName);
		}
	}

	public void acknowledge() throws JMSException {
	}

	public void clearBody() throws JMSException {
		// Also makes the body writable again.
		mBodyReadOnly = false;
		mDBBody = null;
	}

	/**
	 * Returns the raw stored value with no type conversion; an absent name gives null.
	 */
	public Object getContextValue(String pName) throws JMSException {
		return properties().get(pName);
	}

	/**
	 * Header codes 1 to 6 map to delivery mode, priority, message ID, timestamp, correlation ID
	 * and type; any other code gives null. Primitives are boxed.
	 */
	public Object getContextHeaderValue(int pHeader) throws JMSException {
		switch (pHeader) {
		case JMSDELIVERYMODE:
			return (Object)Integer.valueOf(getJMSDeliveryMode());
		case JMSPRIORITY:
			return (Object)Integer.valueOf(getJMSPriority());
		case JMSMESSAGEID:
			return getJMSMessageID();
		case JMSTIMESTAMP:
			return (Object)Long.valueOf(getJMSTimestamp());
		case JMSCORRELATIONID:
			return getJMSCorrelationID();
		case JMSTYPE:
			return getJMSType();
		default:
			return null;
		}
	}

	//----------------------------------------
	// internal
	//----------------------------------------

	void initializeForTX(SqlJmsManager pManager) {
	  // Messages being built for sending start writable.
	  mManager      = pManager;
  	mSmallBodySize = pManager.getSmallMsgBodySize();
		mBodyReadOnly  = false;
		mPropReadOnly  = false;
	}

	/**
	 * Received messages start with read-only body and properties. Setters then throw
	 * MessageNotWriteableException until clearBody or clearProperties is called.
	 */
	void initializeForRX(SqlJmsManager pManager) {
	  mManager      = pManager;
  	mSmallBodySize = pManager.getSmallMsgBodySize();
		mBodyReadOnly  = true;
		mPropReadOnly  = true;
	}

	/**
	 * Copies headers and then properties from another message. Properties go through
	 * setObjectProperty, so this message must be writable and must not already hold any of the
	 * copied names, or a JMSException is thrown part way through. The numeric ID is copied only
	 * from another SqlMessage.
	 */
	void initialize(Message pMessage) throws JMSException {
    if (pMessage instanceof SqlMessage) {
      setDBMessageID(((SqlMessage)pMessage).getDBMessageID());
    }
		setJMSTimestamp(pMessage.getJMSTimestamp());
		setJMSCorrelationID(pMessage.getJMSCorrelationID());
		// A non-SqlDestination reply-to or destination is stored as unset. An SqlDestination needs
		// mManager, so initializeForTX or initializeForRX must run first.
		setJMSReplyTo(pMessage.getJMSReplyTo());
		setJMSDestination(pMessage.getJMSDestination());
		setJMSDeliveryMode(pMessage.getJMSDeliveryMode());
		setJMSRedelivered(pMessage.getJMSRedelivered());
		setJMSType(pMessage.getJMSType());
		setJMSExpiration(pMessage.getJMSExpiration());
		setJMSPriority(pMessage.getJMSPriority());

		for (Enumeration propertyNames = pMessage.getPropertyNames();
		propertyNames.hasMoreElements();
		) {
			String name = (String)propertyNames.nextElement();
			Object value = pMessage.getObjectProperty(name);
			setObjectProperty(name, value);
		}
	}

  void checkBodyReadOnly() throws MessageNotWriteableException {
		if (mBodyReadOnly) {
			String msg = ResourceConstants.MSG_READ_ONLY;
			throw new MessageNotWriteableException(msg);
		}
	}

  void checkPropReadOnly() throws MessageNotWriteableException {
		if (mPropReadOnly) {
			String msg = ResourceConstants.MSG_READ_ONLY;
			throw new MessageNotWriteableException(msg);
		}
	}

	/**
	 * Only lossless widenings and parsing from String are allowed. A Short reads as Integer or
	 * Long, but an Integer read as Short or Float fails with JMSException. String parsing uses the
	 * wrapper valueOf methods, so a malformed number surfaces as NumberFormatException rather than
	 * JMSException.
	 */
	Object convert(Object pValue, int pDataType) throws JMSException {
		switch (pDataType) {
		case BOOLEAN:
			if (pValue instanceof Boolean) {
				return pValue;
			} else if (pValue instanceof String) {
				// Any string other than "true", ignoring case, reads as false.
				return (Object)Boolean.valueOf((String)pValue);
			} else {
			  return throwConversionException("Boolean", pValue);
			}
		case BYTE:
			if (pValue instanceof Byte) {
				return pValue;
			} else if (pValue instanceof String) {
				return (Object) Byte.valueOf((String)pValue);
		    } else {
			  return throwConversionException("Byte", pValue);
		    }
		case SHORT:
			if (pValue instanceof Short) {
				return pValue;
			} else if (pValue instanceof Byte) {
				// Byte widens to Short, e.g. byte -5 reads as short -5.
				return (Object)Short.valueOf(((Number)pValue).shortValue());
			} else if (pValue instanceof String) {
				return (Object)Short.valueOf((String)pValue);
			} else {
			  return throwConversionException("Short", pValue);
			}
		case INTEGER:
			if (pValue instanceof Integer) {
				return pValue;
			} else if (pValue instanceof Short || pValue instanceof Byte) {
				return (Object)Integer.valueOf(((Number)pValue).intValue());
			} else if (pValue instanceof String) {
				return (Object)Integer.valueOf((String)pValue);
			} else {
			  return throwConversionException("Integer", pValue);
			}
		case LONG:
			if (pValue instanceof Long) {
				return pValue;
			} else if (pValue instanceof Integer ||
					   pValue instanceof Short || pValue instanceof Byte) {
				return (Object)Long.valueOf(((Number)pValue).longValue());
			} else if (pValue instanceof String) {
				return (Object) Long.valueOf((String)pValue);
			} else {
			  return throwConversionException("Long", pValue);
			}
		case FLOAT:
			if (pValue instanceof Float) {
				return pValue;
			} else if (pValue instanceof String) {
				return (Object)Float.valueOf((String)pValue);
			} else {
			  return throwConversionException("Float", pValue);
			}
		case DOUBLE:
			if (pValue instanceof Double) {
				return pValue;
			} else if (pValue instanceof Float) {
				// Widening goes through floatValue, so a stored 0.1f reads as 0.10000000149011612,
				// not 0.1.
				return (Object)Double.valueOf(((Number)pValue).floatValue());
			} else if (pValue instanceof String) {
				return (Object)Double.valueOf((String)pValue);
			} else {
			  return throwConversionException("Double", pValue);
			}
		case STRING:
			// Every stored type converts, e.g. Integer 7 gives "7". Callers pass only non-null
			// values.
			return pValue.toString();
		default:
			return throwConversionException("(unknown)", pValue);
		}
	}

	/**
	 * Declared to return String only so that convert can end a branch with return; it always
	 * throws.
	 */
	String throwConversionException(String pToType, Object pValue)
	throws JMSException {
		String msg = ResourceConstants.ILLEGAL_CONVERSION;
		Object[] msgArgs = { pValue.getClass().getName(), pToType, pValue };
		msg = ResourceConstants.fillInArgs(msg, msgArgs);
		throw new JMSException(msg);
	}

	String throwAlreadyExistsException(String pPropertyName)
	throws JMSException {
		String msg = ResourceConstants.ALREADY_EXISTS;
		Object[] msgArgs = { pPropertyName };
		msg = ResourceConstants.fillInArgs(msg, msgArgs);
		throw new JMSException(msg);
	}

	/**
	 * Reading a missing property as a primitive throws NullPointerException, the same result as
	 * unboxing a null.
	 */
	String throwNullPointerException(String pPropertyName) {
		String msg = ResourceConstants.DOES_NOT_EXIST;
		Object[] msgArgs = { pPropertyName };
		msg = ResourceConstants.fillInArgs(msg, msgArgs);
		throw new NullPointerException(msg);
	}

	//----------------------------------------------------------------------
	// routing methods
	//----------------------------------------------------------------------

	void addDeliveryConsumerID(long pConsumerID) {
		// Created on first add. Duplicates are kept, in insertion order.
		if (mConsumerIDs == null) {
			mConsumerIDs = new LinkedList();
		}
		mConsumerIDs.add(Long.valueOf(pConsumerID));
	}

	/**
	 * Returns null, not an empty collection, when no consumer was added. The live list is
	 * returned.
	 */
	Collection getDeliveryConsumerIDs() {
		return mConsumerIDs;
	}

	/**
	 * Evaluates a selector against this message once and caches the result per selector, so
	 * routing the same message past many consumers that share a selector costs one evaluation. The
	 * map is keyed by the selector object, so its equals and hashCode decide what counts as the
	 * same selector.
	 */
	boolean evaluateSelector(SqlMessageSelector pSelector)
	throws JMSException {
	   Boolean value = null;

      try {

        // The assignment inside the condition does the lookup, and a cached TRUE or FALSE skips
        // evaluation.
        if (mSelectorEvals == null || (value = (Boolean)mSelectorEvals.get(pSelector)) == null) {
				  boolean val = pSelector.eval(this);
				  value = (val ? Boolean.TRUE : Boolean.FALSE);

          if (mSelectorEvals == null) {
		        mSelectorEvals = new HashMap(32);
          }
				  mSelectorEvals.put(pSelector, value);
        }

      } finally {

        // Value is still null here only when eval threw. FALSE is then cached, so later calls for
        // this selector return false without evaluating again, while the exception from this call
        // still propagates.
        if (value == null) {

          if (mSelectorEvals == null) {
		        mSelectorEvals = new HashMap(32);
          }
				  mSelectorEvals.put(pSelector, Boolean.FALSE);
        }

      }

	    return value.booleanValue();
	}

	void setListeningConsumerCount(int pListeningConsumerCount) {
    mListeningConsumerCount = pListeningConsumerCount;
	}

  int getListeningConsumerCount() {
    return mListeningConsumerCount;
  }


	//----------------------------------------------------------------------
	// system prop methods
	//----------------------------------------------------------------------

	long getDeliveryDate() {
	  // Zero when there are no properties or when the delivery-date property is not a Long, e.g.
	  // when it was set as a String.
	  long deliveryDate = 0;
	  // Checked first so that reading the date does not create an empty property map.
	  if (hasProperties()) {
	    Object value = properties().get(DELIVERY_DATE);
	    if (value instanceof Long) {
				deliveryDate = (value == null) ? 0 : ((Long)value).longValue();
			}
	  }
	  return deliveryDate;
	}


	//----------------------------------------------------------------------
	// property management
	//----------------------------------------------------------------------

	boolean hasProperties() {
    if (mProperties != null && mProperties.size() > 0)
      return true;
    else
      return false;
  }

	/**
	 * Created on first use, so messages with no properties allocate no map. Each single call on
	 * the map is synchronized.
	 */
	Map properties() {
		if (mProperties == null) {
			mProperties = Collections.synchronizedMap(new HashMap(29));
		}
		return mProperties;
	}

	/**
	 * Returns the shared empty set instead of creating a map. Callers must not add to it, since
	 * every instance shares it.
	 */
	Collection propertyNames() {
		if (mProperties == null) {
			return sEmptyCollection;
		} else {
			return mProperties.keySet();
		}
	}

	//----------------------------------------------------------------------
	// database operations
	//----------------------------------------------------------------------

	void setDBMessageID(long pDBMessageID) {
    // Also refreshes the boxed copy and drops the cached string ID, so both stay in step with the
    // new number.
    mDBMessageID = pDBMessageID;
    mDBMessageIDLong = mDBMessageID;
    mJMSMessageID = null;
	}
	long getDBMessageID() {
    return mDBMessageID;
	}
	Long getDBMessageIDLong() {
    return mDBMessageIDLong;
	}

	void setDBTimestamp(long pDBTimestamp) {
    mDBTimestamp = pDBTimestamp;
	}
	long getDBTimestamp() {
    return mDBTimestamp;
	}

	void setDBCorrelationID(String pDBCorrelationID) {
    mDBCorrelationID = pDBCorrelationID;
	}
	String getDBCorrelationID() {
    return mDBCorrelationID;
	}

	void setDBReplyTo(Long pDBReplyTo) {
    mDBReplyTo = pDBReplyTo;
	}
	Long getDBReplyTo() {
    // A null reply-to is reported as -1, and getJMSReplyTo treats any negative ID as no reply-to,
    // so the sentinel round-trips.
    return (mDBReplyTo == null) ? -1 : mDBReplyTo.longValue();
	}

	void setDBDestination(Long pDBDestination) {
    mDBDestination = pDBDestination;
	}
	Long getDBDestination() {
    // Same -1 sentinel as getDBReplyTo; getJMSDestination treats only null as unset.
    return (mDBDestination == null) ? -1 : mDBDestination.longValue();
	}

	void setDBDeliveryMode(int pDBDeliveryMode) {
    mDBDeliveryMode = pDBDeliveryMode;
	}
	int getDBDeliveryMode() {
    return mDBDeliveryMode;
	}

	void setDBRedelivered(int pDBRedelivered) {
    mDBRedelivered = pDBRedelivered;
	}
	int getDBRedelivered() {
    return mDBRedelivered;
	}

	void setDBType(String pDBType) {
    mDBType = pDBType;
	}
	String getDBType() {
    return mDBType;
	}

	void setDBExpiration(long pDBExpiration) {
    mDBExpiration = pDBExpiration;
	}
	long getDBExpiration() {
    return mDBExpiration;
	}

	void setDBPriority(int pDBPriority) {
    mDBPriority = pDBPriority;
	}
	int getDBPriority() {
    return mDBPriority;
	}

	void setDBBody(byte[] pDBBody) {
    mDBBody = pDBBody;
	}
	byte[] getDBBody() {
    return mDBBody;
	}
	byte[] getDBSmallBody() {
    return (getDBBody() == null) ? null : 
           ((getDBBody().length <= mSmallBodySize) ? getDBBody() : null);
	}
	/**
	 * For a non-null body, exactly one of getDBSmallBody and getDBLargeBody is non-null, and a
	 * body of exactly mSmallBodySize bytes counts as small. With a size of 100, a 100-byte body is
	 * small and a 101-byte body is large.
	 */
	byte[] getDBLargeBody() {
    return (getDBBody() == null) ? null : 
           ((getDBBody().length > mSmallBodySize) ? getDBBody() : null);
	}

	public void setDBHasProperties(int pDBHasProperties) {
		mDBHasProperties = pDBHasProperties;
	}

	public int getDBHasProperties() {
		return mDBHasProperties;
	}

	/**
	 * Unlike the public setters, this checks neither read-only state nor existing names, so a
	 * repeated name replaces the value. Values are parsed with the wrapper valueOf methods, and an
	 * unknown type code is ignored.
	 */
	void setDBProperty(int pDataType, String pName, String pValue) {
		switch (pDataType) {
		case BOOLEAN:
			properties().put(pName, Boolean.valueOf(pValue));
			break;
		case BYTE:
			properties().put(pName, Byte.valueOf(pValue));
			break;
		case SHORT:
			properties().put(pName, Short.valueOf(pValue));
			break;
		case INTEGER:
			properties().put(pName, Integer.valueOf(pValue));
			break;
		case LONG:
			properties().put(pName, Long.valueOf(pValue));
			break;
		case FLOAT:
			properties().put(pName, Float.valueOf(pValue));
			break;
		case DOUBLE:
			properties().put(pName, Double.valueOf(pValue));
			break;
		case STRING:
			properties().put(pName, pValue);
			break;
    default: // can't happen
		}
  }
  /**
   * Inverse of the type codes taken by setDBProperty; an absent name gives -1. Together with
   * getDBPropertyValue, a value stored as text reparses to the same value, e.g. Float 1.5 becomes
   * "1.5" and back.
   */
  int getDBPropertyDataType(String pName) {
    Object value = properties().get(pName);
    return 
      (value instanceof Boolean) ?BOOLEAN :
      ((value instanceof Byte)   ?BYTE :
      ((value instanceof Short)  ?SHORT :
      ((value instanceof Integer)?INTEGER :
      ((value instanceof Long)   ?LONG :
      ((value instanceof Float)  ?FLOAT :
      ((value instanceof Double) ?DOUBLE :
      ((value instanceof String) ?STRING : -1 /* can't happen */ )))))));
  }

  String getDBPropertyValue(String pName) {
    Object value = properties().get(pName);
    return (value == null) ? null : value.toString();
  }
}
