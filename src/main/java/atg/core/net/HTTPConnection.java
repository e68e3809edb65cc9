package atg.core.net;

import java.io.IOException;
import java.net.URL;

/**
 * A simple HTTP/1.0 GET connection over a socket, without keep-alive:
 * the GET form of {@link HTTPPostConnection}.  Header names are kept in
 * lower case.
 *
 * @version $Id: //product/DAS/Java/atg/core/net/HTTPConnection.java $
 */
public class HTTPConnection extends HTTPPostConnection
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/net/HTTPConnection.java $";

  //-------------------------------------
  public HTTPConnection(URL pURL) {
    super(pURL);
  }

  //-------------------------------------
  protected void writeRequest() throws IOException {
    String host = url.getHost() + (url.getPort() >= 0 ? ":" + url.getPort() : "");
    mOut.print("GET " + (url.getFile().length() == 0 ? "/" : url.getFile()) + " HTTP/1.0\r\n");
    mOut.print("Host: " + host + "\r\n");
    mOut.print("User-Agent: Java1.0\r\n");
    mOut.print("Accept: text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2\r\n\r\n");
    mOut.flush();
  }
}
