package atg.service.email;

import java.util.Properties;

import javax.mail.Session;

//--------------------------------------------------------------------------------
/**
 * Helpers for javax.mail messages.
 **/
public class MimeMessageUtils
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/email/MimeMessageUtils.java#2 $$Change: 651448 $";

  static Session sDefaultSession;

  /**
   * The mail Session shared by everything that has no Session of its own.
   * Nothing that belongs to one message only (such as a return address)
   * may be stored in it.
   **/
  public static synchronized Session getDefaultSession() {
    if (sDefaultSession == null)
      sDefaultSession = Session.getInstance(new Properties());
    return sDefaultSession;
  }
}
