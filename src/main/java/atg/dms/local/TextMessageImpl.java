package atg.dms.local;

import java.text.MessageFormat;

import javax.jms.JMSException;
import javax.jms.MessageNotWriteableException;
import javax.jms.TextMessage;

/**
 * This class implements a TextMessage
 */
class TextMessageImpl extends MessageImpl implements TextMessage {

  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/local/TextMessageImpl.java#2 $$Change: 651448 $";  //$NON-NLS-1$


  //-------------------------------------
  // member variables
  //-------------------------------------

  String mText;

  //-------------------------------------
  // Constructor(s):
  //-------------------------------------

  /**
   * Constructor.
   *
   * @param pManager The DMS manager that creates this message
   */

  public TextMessageImpl(LocalDMSManager pManager) {
    super(pManager);
  }

  //-------------------------------------
  /**
   * Initializes the TextMessage based on a given message.  The provided message must be a TextMessage.
   *
   * @param pMessage The message on which to base the initialization
   */

  public void initialize(TextMessage pMessage) throws JMSException {
    // Copies the base message state first, then the text. setText checks for write, so this throws
    // if this message's body is already read-only.
    super.initialize(pMessage);
    String val = pMessage.getText();
    setText(val);
  }

  //-------------------------------------
  /**
   * Prepares a message for delivery to a consumer.
   */

  public void prepareForDelivery() throws JMSException {
    super.prepareForDelivery();
  }

  //-------------------------------------
  /**
   * Checks to see that this message can be written to and, if not,
   * it should throw a MessageNotWriteableException.
   */

  void checkForWrite() throws JMSException {
    // The body becomes read-only through setBodyReadOnly. Only clearBody makes it writable again.
    if (getBodyReadOnly())
      throw new MessageNotWriteableException(MessageFormat.format(Constants.TEXT_MESSAGE_READ_ONLY, new Object[] {}));
  }

  //-------------------------------------
  /**
   * Gets the text contents of this TextMessage
   *
   * @return the text contents of this TextMessage
   */

  public String getText() throws JMSException {
    // Returns null until text has been set, and again after clearBody.
    return mText;
  }

  //-------------------------------------
  /**
   * Sets the text contents of this TextMessage
   *
   * @param pText The new text for this TextMessage
   */

  public void setText(String pText) throws JMSException {
    checkForWrite();
    mText = pText;
  }

  //-------------------------------------
  /**
   * Call to clear the body of a message. All other parts of the message are
   * left unaffected.
   */

  public void clearBody() throws JMSException {
    // Only the body is reset. Headers and properties keep their values, and the body becomes
    // writable again.
    mText = null;
    setBodyReadOnly(false);
  }

  //-------------------------------------

  public String toString() {
    StringBuffer buf = new StringBuffer();
    // The text itself is left out of the string form.
    buf.append("TextMessage(");
    buf.append(")");
    return buf.toString();
  }

}	// end TextMessageImpl
