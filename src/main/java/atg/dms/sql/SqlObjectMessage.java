/*
 * An ObjectMessage whose body lives in two forms: the Serializable object and its serialized bytes
 * in mDBBody. setObject serializes right away, so a serialization error shows up when the object
 * is set, as a MessageFormatException. getObject deserializes only when no object is cached and
 * then caches it. initialize copies another ObjectMessage by reading its object and setting it
 * here.
 */
package atg.dms.sql;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageFormatException;
import javax.jms.ObjectMessage;

/**
 * Implementation of "javax.jms.ObjectMessage".
 */
public class SqlObjectMessage
extends SqlMessage
implements ObjectMessage
{
  // class attributes

    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/sql/SqlObjectMessage.java#2 $$Change: 651448 $";

  // attributes

    Serializable        mBodyObject;

  // constructors

    SqlObjectMessage()
    {
    }

  // operations

  /**
   * Set the Java Serializable object in jms object format.
   * @exception MessageFormatException 
   *            if object serialization fails.
   **/
    public void 
    setObject(Serializable pObject) 
    throws JMSException 
    {
		checkBodyReadOnly();
	
		// Serialize object and set jms message body.
		mBodyObject = pObject;
	
		try {
			ByteArrayOutputStream  byteStream = new ByteArrayOutputStream();
			ObjectOutputStream     objStream = new ObjectOutputStream(byteStream);
	
			objStream.writeObject(mBodyObject);
			// Setting null still stores bytes, since writeObject records a null reference, and
			// reading those bytes back gives null.
			mDBBody = byteStream.toByteArray();
		} catch (IOException ioe) {
			if (mManager.isLoggingError()) {
			    mManager.logError(ioe);
			}
			String msg = ResourceConstants.FAILED_MSG_SERIALIZATION;
			Object[] msgArgs = { new Long(getDBMessageID()) };
			msg = ResourceConstants.fillInArgs(msg, msgArgs);
			throw new MessageFormatException(msg);
		}
    }

  /**
   * Get the Java Serializable object encapsulated by this jms object
   * message.
  **/
    public Serializable 
    getObject()
    throws JMSException 
    {
		// With no stored bytes there is no body, so the result is null.
		if (mDBBody == null) {
		    return null;
		}
	
		// Returning the cached object skips deserializing the same bytes again.
		if (mBodyObject != null) {
		    return mBodyObject;
		}
	
		// Deserialize object.
		try {
	
			ByteArrayInputStream  byteStream = new ByteArrayInputStream(mDBBody);
			ObjectInputStream     objStream = new ObjectInputStream(byteStream);
	
			// The result is cached, so later calls return this same instance.
			mBodyObject = (Serializable) objStream.readObject();
	
		} catch (ClassNotFoundException cnfe) {
			if (mManager.isLoggingError()) {
			    mManager.logError(cnfe);
			}
			String msg = ResourceConstants.FAILED_MSG_DESERIALIZATION;
			Object[] msgArgs = { new Long(getDBMessageID()) };
			msg = ResourceConstants.fillInArgs(msg, msgArgs);
			throw new MessageFormatException(msg);
		} catch (IOException ioe) {
			if (mManager.isLoggingError()) {
			    mManager.logError(ioe);
			}
			String msg = ResourceConstants.FAILED_MSG_DESERIALIZATION;
			Object[] msgArgs = { new Long(getDBMessageID()) };
			msg = ResourceConstants.fillInArgs(msg, msgArgs);
			throw new MessageFormatException(msg);
		}
		return mBodyObject;
    }
  
  /**
   * Clear out body and initialize body object to null.
  **/
    public void
    clearBody() throws JMSException
    {
		super.clearBody();
		// Dropping the cached object means a later getObject cannot return the old body.
		mBodyObject = null;
    }

    void
    initialize(Message pMessage) throws JMSException
    {
		// A null source message leaves this one unchanged.
		if (pMessage == null) {
		    return;
		}
	
		if (!(pMessage instanceof ObjectMessage)) {
			String msg = ResourceConstants.INVALID_OBJECT_MSG_INIT_CLASS;
			Object[] msgArgs = { pMessage.getClass().getName() };
			msg = ResourceConstants.fillInArgs(msg, msgArgs);
		    throw new JMSException(msg);
		}
	
		ObjectMessage m = (ObjectMessage) pMessage;
	
		super.initialize(m);
	
		// Reading the object from the source and setting it here gives this message its own
		// serialized bytes.
		Serializable val = m.getObject();
		setObject(val);
    }
} // end of SqlObjectMessage
