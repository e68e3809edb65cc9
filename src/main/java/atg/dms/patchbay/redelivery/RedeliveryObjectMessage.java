/*
 * Holds a Serializable body for a redelivery copy of a JMS object message, on top of the headers
 * and properties kept by RedeliveryMessage. initialize copies headers and properties through the
 * base class and then the body through setObject, so it must run while the message is writable,
 * before prepareForDelivery. After prepareForDelivery, setObject throws
 * MessageNotWriteableException until clearBody empties the body and makes it writable again;
 * getObject has no such check and can be called at any time.
 */
package atg.dms.patchbay.redelivery;

import java.io.Serializable;
import java.text.MessageFormat;

import javax.jms.JMSException;
import javax.jms.MessageNotWriteableException;
import javax.jms.ObjectMessage;

public
class RedeliveryObjectMessage
  extends RedeliveryMessage
  implements ObjectMessage
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/redelivery/RedeliveryObjectMessage.java#2 $$Change: 651448 $";
  //-----------------------------------
  // member variables
  //-----------------------------------

  /**
   * Object for this message.
   */
  Serializable mObject;
  
  //---------------------------------------------------------------------------
  /*
   * Copies the headers, properties and object of pMessage.
   */
  public void initialize( ObjectMessage pMessage )
    throws JMSException
  {
    // This throws if prepareForDelivery already ran, because the base class copies properties
    // through setObjectProperty, which checks the properties read-only flag.
    super.initialize( pMessage );
    
    Serializable val = pMessage.getObject();
    
    setObject( val );
  }
  
  //--------------------------------------------------------------------------
  void
  checkForWrite()
    throws JMSException
  {
    if( getBodyReadOnly() )
    {
      throw new MessageNotWriteableException( 
        MessageFormat.format(Constants.OBJECT_MESSAGE_READ_ONLY,  new Object[] {}) );
    }
  }

  //-------------------------------------
  // ObjectMessage methods
  //-------------------------------------

  /**
   * Gets the enclosed Object
   */
  public Serializable
  getObject ()
    throws JMSException
  {
    return mObject;
  }

  //---------------------------------------------------------------------------
  /**
   * Sets the enclosed Object 
   */
  public void
  setObject( Serializable pObject )
    throws JMSException
  {
    checkForWrite();

    // The field keeps the reference it is given; nothing here serializes or copies the object.
    mObject = pObject;
  }
  
  //---------------------------------------------------------------------------
  public void
  clearBody()
    throws JMSException
  {
    // Only the body becomes writable again; the properties stay read-only until clearProperties
    // resets them.
    mObject = null;
    setBodyReadOnly( false );
  }
}
