/*
 * Holds one outgoing email as an event, with plain fields that are set through the constructors or
 * setters and read by a sender such as SMTPEmailSender's sendEmailEvent.
 */
package atg.service.email;

import java.util.EventObject;

//--------------------------------------------------------------------------------
/**
 * An email to send: sender, recipients, subject, body and extra headers
 * (each one "Name: value").
 **/
public class EmailEvent
  extends EventObject
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/email/EmailEvent.java#2 $$Change: 651448 $";

  String mFrom;
  String[] mRecipientList;
  String mSubject;
  String mBody;
  String[] mExtraHeaders;

  public EmailEvent() {
    // EventObject throws on a null source, so the class object serves as the source here.
    super(EmailEvent.class);
  }

  public EmailEvent(Object pSource) {
    super(pSource);
  }

  /** An email from pFrom to pTo */
  public EmailEvent(String pFrom, String pTo, String pSubject, String pBody) {
    this();
    mFrom = pFrom;
    // A null pTo gives a null list rather than a list with a null entry, and SMTPEmailSender
    // rejects a null list as having no recipients.
    mRecipientList = pTo == null ? null : new String[] { pTo };
    mSubject = pSubject;
    mBody = pBody;
  }

  public String getFrom() { return mFrom; }
  public void setFrom(String pFrom) { mFrom = pFrom; }

  public String[] getRecipientList() { return mRecipientList; }
  public void setRecipientList(String[] pRecipientList) { mRecipientList = pRecipientList; }

  public String getSubject() { return mSubject; }
  public void setSubject(String pSubject) { mSubject = pSubject; }

  public String getBody() { return mBody; }
  public void setBody(String pBody) { mBody = pBody; }

  public String[] getExtraHeaders() { return mExtraHeaders; }
  /**
   * Arrays are kept as given, not copied, so a caller's later changes show through.
   */
  public void setExtraHeaders(String[] pExtraHeaders) { mExtraHeaders = pExtraHeaders; }

  public String toString() {
    return "EmailEvent from " + mFrom + " to " +
      (mRecipientList == null ? null : java.util.Arrays.asList(mRecipientList)) + ": " + mSubject;
  }
}
