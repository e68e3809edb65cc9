package atg.core.net;

/**
 * Thrown when a socket could not be opened within the timeout.
 *
 * @version $Id: //product/DAS/Java/atg/core/net/SocketGetterTimeoutException.java $
 */
public class SocketGetterTimeoutException extends java.io.InterruptedIOException
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/net/SocketGetterTimeoutException.java $";

  static final long serialVersionUID = 1L;

  //-------------------------------------
  public SocketGetterTimeoutException() {
    super();
  }

  //-------------------------------------
  public SocketGetterTimeoutException(String pMessage) {
    super(pMessage);
  }
}
