package atg.service.email.examiner;

import atg.service.email.EmailException;

import javax.mail.Message;
import javax.mail.MessagingException;

/**
 * Implementations of this interface handle backend customization of
 * the process to extract any bounce information returned via an automated
 * bounce arbitration process.
 *
 */
public interface EmailExaminer
{
  /**
   * Fields declared in an interface are implicitly public, static and final. EmailExaminerImpl
   * inherits a CLASS_VERSION from this interface and another from AdditionalHeadersEmailExaminer,
   * and declares its own to hide both. EmailExaminerImpl calls getBouncedReplyCode and
   * getBouncedEnhancedStatusCode from isSoftBouncedEmail, trimming them and treating null or blank
   * as "no code". Implementations may therefore return null when a code is absent. Both codes
   * drive the soft-bounce decision.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/email/examiner/EmailExaminer.java#2 $$Change: 651448 $";
  
  //-------------------------------------
  /**
   * @beaninfo description: The prefix value which can be placed in the body of a return message
   */
  public abstract String getMTAName();

  //-------------------------------------
  /**
   * Array of monitored SMTP reply codes which identify bounced email.
   * @see getMonitoredBounceReplyCodes
   */
  public void setMonitoredBounceReplyCodes(String[] pMonitoredBounceReplyCodes);

  //-------------------------------------
  public String[] getMonitoredBounceReplyCodes();

  //-------------------------------------
  /**
   * Returns <code>true</code> if the Message pMessage is a computer-generated
   * reply to a bounced email message.
   */
  public boolean isBouncedEmail(Message pMessage)
    throws MessagingException, EmailException;
    
  //-------------------------------------
  /**
   * Returns the address to which the message that bounced was originally sent.
   * Although not foolproof, delivery failure algorithms usually return this in
   * the body of an automated return message.
   *
   * @param pMessage a Message to scan
   *
   * @exception MessagingException if an I/O problem is encountered.
   *
   */
  public String getBouncedEmailAddress(Message pMessage)
    throws MessagingException, EmailException;

  //-------------------------------------
  /**
   * Returns the SMTP bounce message returned by the delivery failure algorithm.
   * Although not foolproof, delivery failure algorithms will typically
   * have this message in the body of an automated return message.
   *
   * @param pMessage a Message to scan
   *
   * @exception MessagingException if an I/O problem is encountered.
   *
   */
  public String getBouncedErrorMessage(Message pMessage)
    throws MessagingException, EmailException;
  
  //-------------------------------------
  /**
   * Returns the enhanced SMTP Status Code as defined by RFC 1893 which is
   * usually embedded in the diagnostic line (the message/delivery-status MIME section)
   * as <code>Status</code>: A.B.C where A, B and C represent the Class, Subject
   * and Detail.
   *
   * @param pMessage a Message to scan
   *
   * @exception MessagingException if an I/O problem is encountered.
   */
  public String   getBouncedEnhancedStatusCode(Message pMessage)
    throws MessagingException, EmailException;

  //-------------------------------------
  /**
   * Returns the SMTP Reply Code as defined by RFC 821/2821 which is
   * usually embedded in the SMTP diagnostic line (the message/delivery-status MIME section).
   *
   * @param pMessage a Message to scan
   *
   * @exception MessagingException if an I/O problem is encountered.
   *
   */
  public String getBouncedReplyCode(Message pMessage)
    throws MessagingException, EmailException;
  
  //-------------------------------------
  /**
   * Returns the meaningful information discovered in examining the Message pMessage.
   *
   */
  public Object examineEmail(Message pMessage)
    throws MessagingException, EmailException;


  
}
