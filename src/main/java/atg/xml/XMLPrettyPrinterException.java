package atg.xml;

/**
 * An XML pretty printer exception.
 *
 */
public class XMLPrettyPrinterException extends Exception
{
  //-----------------------------------------------------------------
  /**
   * The class Version string.
   */
  //-----------------------------------------------------------------

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/XMLPrettyPrinterException.java#2 $$Change: 651448 $";


  //-------------------------------------
  /**
   * Constructs a XMLPrettyPrinterException.
   */
  //-------------------------------------

  public XMLPrettyPrinterException ()
  {
    // Carries neither a message nor a cause.
    super();
  }

  //-------------------------------------
  /**
   * Constructs a XMLPrettyPrinterException with an error message.
   * @param pMessage Error message generated from exception
   */
  //-------------------------------------

  public XMLPrettyPrinterException(String pMessage)
  {
    super(pMessage);
  }

  //-------------------------------------
  /**
   * Constructs a XMLPrettyPrinterException with an error message and a
   * cause
   * @param pMessage Error message generated from exception
   * @param pCause The cause of the exception
   */
  //-------------------------------------

  public XMLPrettyPrinterException(String pMessage, Throwable pCause)
  {
    // Keeps both the explicit message and the cause, for chaining.
    super(pMessage, pCause);
  }

  //-------------------------------------
  /**
   * Constructs a XMLPrettyPrinterException with a cause
   * @param pCause The cause of the exception
   */
  //-------------------------------------

  public XMLPrettyPrinterException(Throwable pCause)
  {
    // Throwable sets the message to the cause's toString(), so wrapped parser or encoding errors
    // keep their text.
    super(pCause);
  }
}
