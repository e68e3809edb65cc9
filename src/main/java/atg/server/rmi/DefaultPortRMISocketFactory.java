package atg.server.rmi;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

/**
 * Configures the RMI server sockets to listen for connections on a default
 * port, instead of an arbitrary port.
 */

public class DefaultPortRMISocketFactory extends RMISocketFactory {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/server/rmi/DefaultPortRMISocketFactory.java#2 $$Change: 651448 $";

  private int mDefaultPort = 0;
  /**
   * Actual socket creation is always delegated to the JVM's default RMI socket factory.
   */
  private RMISocketFactory mFactory = RMISocketFactory.getDefaultSocketFactory();

  public DefaultPortRMISocketFactory() {
    // The system property is read once, at construction; a missing or non-integer value leaves the
    // default port at 0.
    Integer defaultPort = Integer.getInteger("atg.rmi.server.defaultPort");
    if (defaultPort != null) {
      mDefaultPort =  defaultPort.intValue();
    }
  }

  public DefaultPortRMISocketFactory(int defaultPort) {
    mDefaultPort = defaultPort;
  }

  //------------------------------------
  public Socket createSocket(String host, int port)
            throws IOException {

    return mFactory.createSocket(host,port);
  }

  //------------------------------------
  /**
   * Create a ServerSocket listening on the given port, or on the default
   * port when the given port is 0.
   */
  public ServerSocket createServerSocket(int port)
       throws IOException {

    // Port 0 means any free port, so it is remapped: with a default port of 1099, a request for 0
    // listens on 1099. Nonzero ports pass through unchanged.
    return mFactory.createServerSocket( (port == 0) ? mDefaultPort : port);
  }
}
