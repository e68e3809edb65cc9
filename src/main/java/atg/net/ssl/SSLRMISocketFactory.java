package atg.net.ssl;

import atg.core.util.ResourceUtils;
import atg.service.dynamo.LangLicense;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;
import java.util.ResourceBundle;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * An RMI socket factory that delegates to the SSL factories set on it. A side with no factory set
 * throws IOException when a socket is requested.
 */
public class SSLRMISocketFactory extends RMISocketFactory {

  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/net/ssl/SSLRMISocketFactory.java#2 $$Change: 651448 $";

  
  //-------------------------------------
  // Constants
  //-------------------------------------
  // resource bundle info
  final static String MY_RESOURCE_NAME = "atg.net.ssl.SSLConfigurationResources";
  // error messages
  private static ResourceBundle sResourceBundle = null;
  
  //-------------------------------------
  // private members
  //-------------------------------------
  ServerSocketFactory mServerSocketFactory;
  /**
   * The fields hold plain factory types, and the public SSL getters cast them back to their SSL
   * types.
   */
  SocketFactory mClientSocketFactory;

  //-------------------------------------
  // Bean accessor methods
  //-------------------------------------
  /**
   * Used by the server side to create server sockets.
   */  
  void setServerSocketFactory(ServerSocketFactory pServerSocketFactory) {
    mServerSocketFactory = pServerSocketFactory;
  }
  ServerSocketFactory getServerSocketFactory() {
    return mServerSocketFactory;
  }
  
  //-------------------------------------  
  /**
   * Used by the client side to connect to a SSL-capable server.
   */  
  void setClientSocketFactory(SocketFactory pClientSocketFactory) {
    mClientSocketFactory = pClientSocketFactory;
  }
  SocketFactory getClientSocketFactory() {
    return mClientSocketFactory;
  }
  
  //-------------------------------------  
  /**
   * The SSL server socket factory used on the server side.
   */
  public void setSSLServerSocketFactory(SSLServerSocketFactory pServerSocketFactory) {
    setServerSocketFactory(pServerSocketFactory);
  }
  public SSLServerSocketFactory getSSLServerSocketFactory() {
    // A null factory casts to null. A non-SSL factory set through the package-level setter throws
    // ClassCastException here.
    SSLServerSocketFactory sslServerSocketFactory = 
      (SSLServerSocketFactory) getServerSocketFactory();
    return sslServerSocketFactory;
  }
  //-------------------------------------
  /**
   * The SSL socket factory used on the client side.
   */
  public void setSSLClientSocketFactory(SSLSocketFactory pClientSocketFactory) {
    setClientSocketFactory(pClientSocketFactory);
  }
  public SSLSocketFactory getSSLClientSocketFactory() {
    SSLSocketFactory sslClientSocketFactory = 
      (SSLSocketFactory) getClientSocketFactory();
    return sslClientSocketFactory;
  }
  //-------------------------------------  
  /*
   * The configured default listening port, and whether it was set.
   */
  private int mDefaultServerPort = 0;
  /**
   * The flag is needed because 0 is both the unset value and a real port argument. With only the
   * int, an unset default could not be told apart from an explicit 0.
   */
  private boolean mDefaultServerPortSet = false;

  /**
   * The listening port to use when createServerSocket() is called with port 0.
   * Setting it marks the default port as set.
   */  
  public void setDefaultServerPort(int pDefaultServerPort) {
    mDefaultServerPort = pDefaultServerPort;
    // Setting the port, even to 0, marks it as set. An explicit 0 still maps a port 0 request to
    // 0.
    mDefaultServerPortSet = true;
  }
  public int getDefaultServerPort() {
    return mDefaultServerPort;
  }
  //-------------------------------------
  /**
   * If this getter returns true, it means that the mDefaultServerPort was explicitly
   * set with the setter, so createServerSocket() uses it when the caller
   * passes port 0.
   */
  public boolean isDefaultServerPortSet() {
    return mDefaultServerPortSet;
  }
  
  //-------------------------------------  
  // implementation of RmiSocketFactory methods
  //-------------------------------------  
  
  
  /**
   * Only lets you create the socket if a local or remote SSLFactory
   * has been set.
   */
  @Override
  public ServerSocket createServerSocket(int pPort)
    throws IOException {
    int port = pPort;

    // check if we have a factory to use
    if (getServerSocketFactory() == null) {
      // Throws IOException rather than failing on a null factory, because createServerSocket may
      // only throw IOException.
      throw new IOException(ResourceUtils.getMsgResource("generalConfigError", 
                            MY_RESOURCE_NAME, getResourceBundle(), null));
    }
    
    // Example: after setDefaultServerPort(8443), createServerSocket(0) listens on 8443 and
    // createServerSocket(9000) listens on 9000. With no default set, port 0 is passed through
    // unchanged.
    if (isDefaultServerPortSet()){
      // if caller chooses to use default port, then use config value, else use
      // caller value since it will override default.
      port = (port == 0) ? getDefaultServerPort() : port;  
    }
    
    return getServerSocketFactory().createServerSocket(port);
  } // createServerSocket
  //-------------------------------------  
  @Override
  public Socket createSocket(String pHost,
                             int pPort)
    throws IOException {
    // check if we have a factory to use
    if (getClientSocketFactory() == null) {
        // The client side has the same rule: no factory means IOException, never a plain socket.
        throw new IOException(ResourceUtils.getMsgResource("generalConfigError", 
                              MY_RESOURCE_NAME, getResourceBundle(), null));
    }
    return getClientSocketFactory().createSocket(pHost, pPort);
  } // createSocket
  //-------------------------------------
  /**
   * Get the ResourceBundle object at runtime.  The bundle is looked up
   * on first use, then shared by all instances of the class.
   */
  static ResourceBundle getResourceBundle() {
    // This cache is separate from SSLConfiguration's, although both load the same bundle name.
    if (sResourceBundle == null) {
      sResourceBundle = ResourceBundle.getBundle(
                        MY_RESOURCE_NAME, LangLicense.getLicensedDefault());
    }
    return sResourceBundle;
  } // getResourceBundle
  
  
} // SSLRMISocketFactory
