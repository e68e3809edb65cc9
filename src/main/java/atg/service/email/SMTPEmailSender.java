/*
 * Builds each email as a JavaMail MimeMessage in a fresh session pointed at the configured SMTP
 * host and port, and sends it with Transport. Every public send method funnels into send. It picks
 * the sender, checks the recipients, optionally writes tracking data into the session and uses it
 * as the envelope sender, then adds addresses, text and extra headers. Any JavaMail failure comes
 * back as an EmailException.
 */
package atg.service.email;

import atg.nucleus.GenericService;

import java.util.Date;
import java.util.Map;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

//--------------------------------------------------------------------------------
/**
 * Sends emails to an SMTP server (emailHandlerHostName:emailHandlerPort).
 * It is an EmailListener, so loggers such as EmailLogger can send through
 * it; with an EmailTrackingTools, the tracking data of a message goes into
 * its return address, where bounces bring it back.
 **/
public class SMTPEmailSender
  extends GenericService
  implements TrackableEmailSender
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/email/SMTPEmailSender.java#2 $$Change: 651448 $";

  //-------------------------------------
  // properties
  //-------------------------------------

  String mEmailHandlerHostName = "localhost";
  /** The host of the SMTP server */
  public void setEmailHandlerHostName(String pHost) { mEmailHandlerHostName = pHost; }
  public String getEmailHandlerHostName() { return mEmailHandlerHostName; }

  int mEmailHandlerPort = 25;
  /** The port of the SMTP server */
  public void setEmailHandlerPort(int pPort) { mEmailHandlerPort = pPort; }
  public int getEmailHandlerPort() { return mEmailHandlerPort; }

  /**
   * Used by send only when the caller passes a null sender.
   */
  String mDefaultFrom;
  /** The sender of emails that name none */
  public void setDefaultFrom(String pDefaultFrom) { mDefaultFrom = pDefaultFrom; }
  public String getDefaultFrom() { return mDefaultFrom; }

  String mCharSet;
  /** The character set of the text, or null for the platform's */
  public void setCharSet(String pCharSet) { mCharSet = pCharSet; }
  public String getCharSet() { return mCharSet; }

  /**
   * Null turns tracking off, and tracking data passed to send is then ignored.
   */
  EmailTrackingTools mEmailTrackingTools;
  /** Stores the tracking data of tracked messages */
  public void setEmailTrackingTools(EmailTrackingTools pTools) { mEmailTrackingTools = pTools; }
  public EmailTrackingTools getEmailTrackingTools() { return mEmailTrackingTools; }

  /**
   * Counts only messages that Transport.send accepted; failed sends leave it unchanged.
   */
  int mEmailsSent;
  /** The number of emails sent */
  public int getEmailsSent() { return mEmailsSent; }

  //-------------------------------------
  // sending
  //-------------------------------------

  public void sendEmailEvent(EmailEvent pEvent) throws EmailException {
    // The only path that passes extra headers; events carry no CC list or tracking data.
    send(pEvent.getFrom(), pEvent.getRecipientList(), null, pEvent.getSubject(),
         pEvent.getBody(), pEvent.getExtraHeaders(), null);
  }

  public void sendEmailMessage(String pFrom, String pTo, String pSubject, String pMessageBody)
    throws EmailException
  {
    send(pFrom, new String[] { pTo }, null, pSubject, pMessageBody, null, null);
  }

  public void sendEmailMessage(String pFrom, String[] pTos, String pSubject, String pMessageBody)
    throws EmailException
  {
    send(pFrom, pTos, null, pSubject, pMessageBody, null, null);
  }

  public void sendEmailMessage(String pFrom, String pTo, String pSubject, String pMessageBody,
                               String[] pCcAddresses, Map pTrackingData)
    throws EmailException
  {
    send(pFrom, new String[] { pTo }, pCcAddresses, pSubject, pMessageBody, null, pTrackingData);
  }

  public void sendEmailMessage(String pFrom, String[] pTos, String pSubject, String pMessageBody,
                               String[] pCcAddresses, Map pTrackingData)
    throws EmailException
  {
    send(pFrom, pTos, pCcAddresses, pSubject, pMessageBody, null, pTrackingData);
  }

  /** A new mail session for the SMTP server */
  Session createSession() {
    Properties props = new Properties();
    props.put("mail.smtp.host", getEmailHandlerHostName());
    props.put("mail.smtp.port", String.valueOf(getEmailHandlerPort()));
    // getInstance builds a new session rather than the shared default one, so tracking properties
    // put into it apply to this one message only.
    return Session.getInstance(props);
  }

  void send(String pFrom, String[] pTos, String[] pCcs, String pSubject, String pBody,
            String[] pExtraHeaders, Map pTrackingData)
    throws EmailException
  {
    String from = pFrom != null ? pFrom : getDefaultFrom();
    // Checked before any session or connection is made; CC addresses alone do not count as
    // recipients.
    if (pTos == null || pTos.length == 0)
      throw new EmailException("No recipients for email " + pSubject);
    // One session per message keeps one message's tracking return address from reaching another,
    // the rule MimeMessageUtils states for its shared session.
    Session session = createSession();
    if (pTrackingData != null && getEmailTrackingTools() != null) {
      getEmailTrackingTools().storeTrackingData(session, pTrackingData);
      // the tracking address is the envelope sender, where bounces go back to
      String returnPath = session.getProperty(getEmailTrackingTools().getSessionPropertyName());
      // JavaMail's SMTP transport uses mail.smtp.from as the MAIL FROM address; when the tools
      // store no value, the message's From address is used instead.
      if (returnPath != null)
        session.getProperties().put("mail.smtp.from", returnPath);
    }
    try {
      MimeMessage msg = new MimeMessage(session);
      // With neither pFrom nor defaultFrom set, no From header is added.
      if (from != null)
        msg.setFrom(new InternetAddress(from));
      for (int i = 0; i < pTos.length; i++)
        msg.addRecipient(Message.RecipientType.TO, new InternetAddress(pTos[i]));
      for (int i = 0; pCcs != null && i < pCcs.length; i++)
        msg.addRecipient(Message.RecipientType.CC, new InternetAddress(pCcs[i]));
      // A null charset means the platform default in both calls; a null body is sent as empty
      // text.
      msg.setSubject(pSubject, getCharSet());
      msg.setText(pBody == null ? "" : pBody, getCharSet());
      msg.setSentDate(new Date());
      for (int i = 0; pExtraHeaders != null && i < pExtraHeaders.length; i++) {
        // Splits at the first colon, so "X-Tag: a:b" gives the name X-Tag and the value a:b.
        // Entries with no colon, or with one at index 0, are skipped.
        int colon = pExtraHeaders[i].indexOf(':');
        if (colon > 0)
          msg.addHeader(pExtraHeaders[i].substring(0, colon).trim(),
                        pExtraHeaders[i].substring(colon + 1).trim());
      }
      Transport.send(msg);
      // Synchronized because several threads may send through this one service at the same time.
      synchronized (this) {
        mEmailsSent++;
      }
      if (isLoggingDebug())
        logDebug("Sent email '" + pSubject + "' to " + java.util.Arrays.asList(pTos));
    }
    catch (MessagingException exc) {
      // Bad addresses end up here too, since AddressException is a MessagingException.
      throw new EmailException("Cannot send email '" + pSubject + "' through " +
                               getEmailHandlerHostName() + ":" + getEmailHandlerPort(), exc);
    }
  }
}
