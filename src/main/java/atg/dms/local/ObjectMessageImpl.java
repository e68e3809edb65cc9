/*
 * Stores a Serializable body by reference. initialize copies the headers and properties of another
 * ObjectMessage and then the same object reference, which is still writable because the lock is
 * only set later by prepareForDelivery.
 */
package atg.dms.local;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.MessageNotWriteableException;
import javax.jms.ObjectMessage;

/**
 * An ObjectMessage of the local JMS provider. Consumers in the same VM
 * get the same object.
 */
class ObjectMessageImpl extends MessageImpl implements ObjectMessage
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/local/ObjectMessageImpl.java#1 $";

  Serializable mObject;

  public ObjectMessageImpl (LocalDMSManager pManager) {
    super (pManager);
  }

  public void initialize (ObjectMessage pMessage) throws JMSException {
    super.initialize (pMessage);
    // This call runs before prepareForDelivery locks the body, so setObject does not throw here.
    setObject (pMessage.getObject());
  }

  public Serializable getObject () {
    return mObject;
  }

  public void setObject (Serializable pObject) throws JMSException {
    if (getBodyReadOnly())
      throw new MessageNotWriteableException (Constants.OBJECT_MESSAGE_READ_ONLY);
    mObject = pObject;
  }

  public void clearBody () throws JMSException {
    // Dropping the object and unlocking together make the message reusable for a new setObject.
    mObject = null;
    setBodyReadOnly (false);
  }
}
