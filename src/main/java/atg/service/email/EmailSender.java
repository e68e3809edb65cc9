package atg.service.email;

//--------------------------------------------------------------------------------
/**
 * Sends emails.
 **/
public interface EmailSender
  extends EmailListener
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/email/EmailSender.java#2 $$Change: 651448 $";

  /** Sends a text email to one recipient */
  public void sendEmailMessage(String pFrom, String pTo,
                               String pSubject, String pMessageBody)
    throws EmailException;

  /** Sends a text email to several recipients */
  public void sendEmailMessage(String pFrom, String[] pTos,
                               String pSubject, String pMessageBody)
    throws EmailException;
}
