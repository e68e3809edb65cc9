package atg.service.email;

import java.util.Map;

/**
 * This interface defines an email sending mechanism that can store an arbitrary
 * amount of tracking data in the Session of an email message sent via this email
 * sender.
 *
 * The embedded tracking data allows an application to retrieve key value
 * pairs of tracking data from undeliverable messages, provided the
 * recipient mail server returns the undeliverable message to the return
 * path specified in the original Session delivering the message.
 *
 */
public interface TrackableEmailSender 
  extends EmailSender
{
  /**
   * Fields declared in an interface are implicitly public, static and final, so this string cannot
   * be reassigned. The two sendEmailMessage overloads differ only in taking one primary recipient
   * or an array of them. Each accepts a tracking-data Map whose entries, if the data can be
   * stored, go into the return address of the Session that sends the message.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/email/TrackableEmailSender.java#2 $$Change: 651448 $";
    
  /**
   * Sends an email message with tracking data, recipients specified as strings.
   *
   * @param pFrom email address of the person sending this message
   * @param pTo email address of primary recipient of this message
   * @param pSubject Subject of this message
   * @param pMessageBody body of this message
   * @param pCcAddresses array of email addresses of those who should receive
   * a carbon-copy of this message. may be null.
   * @param pTrackingData data which will be stored in the return path of this
   * message session if possible.
   *
   * @exception EmailException general exception representing a mail problem
   */
  public void sendEmailMessage(String pFrom, String pTo, 
                               String pSubject, String pMessageBody, String[] pCcAddresses, Map pTrackingData)
    throws EmailException;

  //-------------------------------------
  /**
   * Sends an email message with tracking data, recipients specified as strings.
   *
   * @param pFrom email address of the person sending this message
   * @param pTos email addresses of primary recipients of this message
   * @param pSubject Subject of this message
   * @param pMessageBody body of this message
   * @param pCcAddresses array of email addresses of those who should receive
   * a carbon-copy of this message. may be null.
   * @param pTrackingData data which will be stored in the return path of this
   * message session if possible.
   *
   * @exception EmailException general exception representing a mail problem
   */
  public void sendEmailMessage(String pFrom, String[] pTos, 
                               String pSubject, String pMessageBody, String[] pCcAddresses, Map pTrackingData)
    throws EmailException;

}
