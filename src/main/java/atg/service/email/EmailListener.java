package atg.service.email;

import java.util.EventListener;

//--------------------------------------------------------------------------------
/**
 * Takes emails to send, as EmailEvents.
 **/
public interface EmailListener
  extends EventListener
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/email/EmailListener.java#2 $$Change: 651448 $";

  /** Sends the email */
  public void sendEmailEvent(EmailEvent pEvent) throws EmailException;
}
