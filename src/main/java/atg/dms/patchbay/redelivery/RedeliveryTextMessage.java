/*
 * Holds a String body for a redelivery copy of a JMS text message, with headers and properties
 * kept by RedeliveryMessage. initialize copies headers and properties through the base class and
 * then the text through setText, so it needs a writable message and must come before
 * prepareForDelivery. Once that marks the body read-only, setText throws
 * MessageNotWriteableException while getText still returns the text; clearBody sets the text to
 * null and makes the body writable again.
 */
package atg.dms.patchbay.redelivery;

import java.text.MessageFormat;

import javax.jms.JMSException;
import javax.jms.MessageNotWriteableException;
import javax.jms.TextMessage;

public
class RedeliveryTextMessage
  extends RedeliveryMessage
  implements TextMessage
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/redelivery/RedeliveryTextMessage.java#2 $$Change: 651448 $";

  /**
   * Stores text for this message
   */
  String mText;

  //---------------------------------------------------------------------------
  /*
   * Copies the headers, properties and text of pMessage.
   */
  public void initialize( TextMessage pMessage )
    throws JMSException
  {
    super.initialize( pMessage );
    
    String val = pMessage.getText();
    
    // A null text from the source is stored as null, since setText checks only the read-only flag.
    setText( val );
  }
  
  //--------------------------------------------------------------------------
  void
  checkForWrite()
    throws JMSException
  {
    if( getBodyReadOnly() )
    {
      throw new MessageNotWriteableException( 
        MessageFormat.format(Constants.TEXT_MESSAGE_READ_ONLY,  new Object[] {}) );
    }
  }

  //--------------------------------------------
  // TextMesssage methods
  //--------------------------------------------

  /**
   * Gets the text for this message
   */
  public String
  getText()
    throws JMSException
  {
    return mText;
  }

  //---------------------------------------------------------------------------
  /**
   * Sets the text string for this message
   */
  public void
  setText( String pText )
    throws JMSException
  {
    checkForWrite();

    mText = pText;
  }

  //---------------------------------------------------------------------------
  public void
  clearBody()
    throws JMSException
  {
    mText = null;
    setBodyReadOnly( false );
  }
}
