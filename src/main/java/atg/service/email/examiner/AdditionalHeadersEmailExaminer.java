package atg.service.email.examiner;

import atg.service.email.EmailException;

import java.util.Map;

import javax.mail.Message;
import javax.mail.MessagingException;

/**
 * Implementations of this interface handle backend customization of
 * the process to extract any information returned via an automated
 * bounce arbitration process, including additional headers and
 * tracking data.
 */
public interface AdditionalHeadersEmailExaminer
  extends EmailExaminer
{
  /**
   * Fields declared in an interface are implicitly static and final. This one hides the
   * CLASS_VERSION inherited from EmailExaminer. getOriginalMessageID may return null;
   * EmailTrackingTools then turns that null into an empty tracking-data map, not an error.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/email/examiner/AdditionalHeadersEmailExaminer.java#2 $$Change: 651448 $";
    
  //-------------------------------------
  /**
   * Returns a map of all headers defined for message pMessage and of the form
   * (key-header-name, value-header value)
   */
  public Map getAdditionalHeaders(Message pMessage);
  
  //-------------------------------------
  /**
   * Returns the tracking data stored for the message that bounced.
   * This is typically used to record the user that received the message that bounced.
   */
  public Map getTrackingData(Message pMessage);

  //-------------------------------------
  /**
   * Returns the ID of the message which bounced. Implementations typically
   * pull these from the headers defined by an email message, but will
   * not have this information if the message provider does not return
   * this information in the bounced e-mail message.
   *
   * @param pMessage a Message to scan
   *
   * @return String representing the Message ID or null if this cannot
   *                be retrieved
   *
   */
  public String getOriginalMessageID(Message pMessage);

  //-------------------------------------
  /**
   * Returns <code>true</code> if message is likely to be 
   * retried on failure by the mail transport.  This applies
   * to messages that fail due to set quotas, mailbox problems,
   * and the like.
   */
  public boolean isSoftBouncedEmail(Message pMessage)
    throws MessagingException, EmailException;
   
}
