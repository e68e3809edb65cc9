package atg.xml;

import atg.core.exception.ContainerException;

/**
 * This object will be passed up through all of the other objects indicating that they are unable to process the xml file.
 */
public class XMLFileException
  extends ContainerException
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/XMLFileException.java#2 $$Change: 651448 $";

  /**
   * Create an exception with the specified detail message.
   */
  public XMLFileException(String pMessage)
  {
    super(pMessage);
  }

  /**
   * Create an exception with the specified detail message and cause.
   */
  public XMLFileException(String pMessage, Throwable pException)
  {
    // Used for parse failures, so the SAX or IO exception stays reachable as the cause.
    super(pMessage, pException);
  }

  /**
   * Create an exception wrapping the specified exception.
   */
  public XMLFileException(Throwable pException)
  {
    super(pException);
  }

}
