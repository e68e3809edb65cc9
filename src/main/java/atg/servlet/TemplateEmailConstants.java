package atg.servlet;

import atg.nucleus.naming.ParameterName;

/**
 *
 * Holds a collection of constants used for template email.
 *
 */
public interface TemplateEmailConstants
{
  /**
   * Interface members are implicitly public, static and final, so implementing classes use these
   * names unqualified. Every ATTR_ name is built from ATTR_PREFIX; for example, ATTR_EMAIL_SESSION
   * is "atg.templateEmail.emailSession". TEMPLATE_PARAMS lists all nine parameter names, so a new
   * template email parameter belongs in that array as well as in its own constant.
   */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/TemplateEmailConstants.java#2 $$Change: 651448 $";
  
  /***************************************************************************
   * ParameterName objects
   **************************************************************************/

  /**
   * It determines whether parameter values should
   * be read from the mailing template.
   */
  static ParameterName PARAM_FILL_FROM_TEMPLATE =
    ParameterName.getParameterName("fillFromTemplate");

  /**
   * It specifies the template name.
   */
  static ParameterName PARAM_MAILING_NAME =
    ParameterName.getParameterName("mailingName");

  /**
   * It specifies the sender's email address.
   */
  static ParameterName PARAM_MESSAGE_FROM =
    ParameterName.getParameterName("messageFrom");

  /**
   * It specifies the email's subject.
   */
  static ParameterName PARAM_MESSAGE_SUBJECT =
    ParameterName.getParameterName("messageSubject");

  /**
   * It specifies the email address to which any reply to this email
   * should be sent to.
   */
  static ParameterName PARAM_MESSAGE_REPLY_TO = 
    ParameterName.getParameterName("messageReplyTo");

  /**
   * It specifies a list of the intended CC recipients for the email.
   */
  static ParameterName PARAM_MESSAGE_CC = 
    ParameterName.getParameterName("messageCc");

  /**
   * It specifies a list of the intended BCC recipients for the email.
   */
  static ParameterName PARAM_MESSAGE_BCC = 
    ParameterName.getParameterName("messageBcc");
  
  /**
   * It specifies the message "to:" field.
   */
  static ParameterName PARAM_MESSAGE_TO = 
    ParameterName.getParameterName("messageTo");

  /**
   * It specifies attachments to be added to the email message.
   */
  static ParameterName PARAM_MESSAGE_ATTACHMENTS = 
    ParameterName.getParameterName("messageAttachments");

  /**
   * It includes all parameters that are relevant to template email
   * processing.
   */
  static ParameterName [] TEMPLATE_PARAMS = {
    PARAM_FILL_FROM_TEMPLATE,
    PARAM_MAILING_NAME,
    PARAM_MESSAGE_FROM,
    PARAM_MESSAGE_SUBJECT,
    PARAM_MESSAGE_REPLY_TO,
    PARAM_MESSAGE_CC,
    PARAM_MESSAGE_BCC,
    PARAM_MESSAGE_TO,
    PARAM_MESSAGE_ATTACHMENTS
  };

  /***************************************************************************
   * Request Attributes
   **************************************************************************/

  /**
   * Attribute prefix.
   */
  static String ATTR_PREFIX = "atg.templateEmail.";

  /**
   * The name of request attribute, the value of which is the email session.
   */
  static String ATTR_EMAIL_SESSION = ATTR_PREFIX + "emailSession";

  /**
   * The name of request attribute containing the session cookies.
   */
  static String ATTR_SESSION_COOKIES = ATTR_PREFIX + "sessionCookies";

  /**
   * The name of request attribute containing the input parameters.
   */
  static String ATTR_INPUT_PARAMS = ATTR_PREFIX + "inputParams";
}
