/*
 * Builds a TLS/SSL client socket factory from an SSLConfiguration when Nucleus starts the
 * component, then forwards every createSocket variant and cipher-suite query to it. startService
 * calls initialize, which creates an SSLContext, loads the key store and trust store from files,
 * initializes key and trust managers and stores the context's socket factory in mSocketFactory.
 * Unlike SSLServerSocketFactoryService, the create methods have no null check on that field and no
 * localized error text, so they only work once initialize has set the factory.
 */
package atg.net.ssl;

import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;
import atg.nucleus.ServiceListener;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

//------------------------------------------------------------------------------

/**
 * This factory creates SSL sockets which will be used to communicate.
 *
 * @see javax.net.ssl.SSLSocketFactory
 */

//------------------------------------------------------------------------------

public class SSLSocketFactoryService extends javax.net.ssl.SSLSocketFactory
  implements ServiceListener
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/net/ssl/SSLSocketFactoryService.java#2 $$Change: 651448 $";

  //-- Property Variables ---------------------------------------------------

  SocketFactory mSocketFactory;

  /**
   * Package-private, so code in this package can install a factory that is not an
   * SSLSocketFactory; getSSLSocketFactory's cast would then fail.
   */
  void setSocketFactory(SocketFactory pSocketFactory)
  {
    mSocketFactory = pSocketFactory;
  }

  SocketFactory getSocketFactory()
  {
    return mSocketFactory;
  }

  /**
   * Lets a subclass replace the factory that initialize builds; the later call wins because both
   * write the same field.
   */
  protected void setSSLSocketFactory(SSLSocketFactory pSSLSocketFactory)
  {
    setSocketFactory(pSSLSocketFactory);
  }

  protected SSLSocketFactory getSSLSocketFactory()
  {
    return (SSLSocketFactory)getSocketFactory();
  }

  //-------------------------------------

  private SSLConfiguration mConfiguration;

  /**
   * Must be set before startService, because initialize reads every setting from it without
   * checking for null.
   */
  public void setConfiguration(SSLConfiguration pConfiguration)
  {
    mConfiguration = pConfiguration;
  }

  public SSLConfiguration getConfiguration()
  {
    return mConfiguration;
  }

    protected void initialize()
        throws SSLConfigurationException
    {
        // Returning here leaves mSocketFactory null, and because nothing below checks for that, a
        // later createSocket call throws NullPointerException instead of returning a socket.
        if (getConfiguration().isConfigError()) {
            return;
        }

        try {
            SSLContext sslContext = null;

            // A null provider name lets the JCA choose any installed provider for the protocol;
            // the same rule applies to each factory and store created below.
            if (getConfiguration().getSecureSocketProvider() == null) {
                sslContext = SSLContext.getInstance
                    (getConfiguration().getSecureSocketProtocol());
            }
            else {
                sslContext = SSLContext.getInstance
                    (getConfiguration().getSecureSocketProtocol(),
                     getConfiguration().getSecureSocketProvider());
            }

            KeyManagerFactory keyManagerFactory = null;

            if (getConfiguration().getKeyManagerProvider() == null) {
                keyManagerFactory = KeyManagerFactory.getInstance
                    (getConfiguration().getKeyManagerAlgorithm());
            }
            else {
                keyManagerFactory = KeyManagerFactory.getInstance
                    (getConfiguration().getKeyManagerAlgorithm(),
                     getConfiguration().getKeyManagerProvider());
            }

            KeyStore ks = null;

            if (getConfiguration().getKeyStoreProvider() == null) {
                ks = KeyStore.getInstance(getConfiguration().getKeyStoreType());
            }
            else {
                ks = KeyStore.getInstance
                    (getConfiguration().getKeyStoreType(),
                     getConfiguration().getKeyStoreProvider());
            }

            // The stream is closed even if load throws; load checks the store's integrity with the
            // password and rejects a wrong one.
            try (FileInputStream ksIn = new FileInputStream(getConfiguration().getKeyStore())) {
                ks.load(ksIn,   // keystore password (storepass)
                        getConfiguration().getKeyStorePassword().toCharArray());
            }

            // Private keys must share the store password, because that is the only password given
            // to the key manager; otherwise UnrecoverableKeyException follows.
            keyManagerFactory.init(ks, getConfiguration().getKeyStorePassword().toCharArray());   // keystore password (storepass)

            TrustManagerFactory trustManagerFactory = null;

            if (getConfiguration().getTrustManagerProvider() == null) {
                trustManagerFactory = TrustManagerFactory.getInstance
                    (getConfiguration().getTrustManagerAlgorithm());
            }
            else {
                trustManagerFactory = TrustManagerFactory.getInstance
                    (getConfiguration().getTrustManagerAlgorithm(),
                     getConfiguration().getTrustManagerProvider());
            }

            KeyStore ts = null;

            if (getConfiguration().getTrustStoreProvider() == null) {
                ts = KeyStore.getInstance(getConfiguration().getTrustStoreType());
            }
            else {
                ts = KeyStore.getInstance
                    (getConfiguration().getTrustStoreType(),
                     getConfiguration().getTrustStoreProvider());
            }

            try (FileInputStream tsIn = new FileInputStream(getConfiguration().getTrustStore())) {
                ts.load(tsIn, // truststore password (storepass)
                        getConfiguration().getTrustStorePassword().toCharArray());
            }

            // Only the loaded store is needed here; its password mattered only for loading.
            trustManagerFactory.init(ts);

            // Client authentication keys, server-certificate trust and randomness all come from
            // the configuration; a null SecureRandom selects the default.
            sslContext.init(keyManagerFactory.getKeyManagers(),
                            trustManagerFactory.getTrustManagers(),
                            getConfiguration().getSecureRandom());

            // Set only after all steps succeed, so a failed initialize keeps any factory installed
            // earlier.
            setSocketFactory(sslContext.getSocketFactory());
        }
        catch (NoSuchAlgorithmException nsae) {
            // Only the exception message is kept; the FileNotFoundException clause must precede
            // the IOException clause, since it is a subclass.
            throw new SSLConfigurationException(nsae.getMessage());
        }
        catch (NoSuchProviderException nspe) {
            throw new SSLConfigurationException(nspe.getMessage());
        }
        catch (KeyManagementException kme) {
            throw new SSLConfigurationException(kme.getMessage());
        }
        catch (KeyStoreException kse) {
            throw new SSLConfigurationException(kse.getMessage());
        }
        catch (CertificateException ce) {
            throw new SSLConfigurationException(ce.getMessage());
        }
        catch (UnrecoverableKeyException uke) {
            throw new SSLConfigurationException(uke.getMessage());
        }
        catch (FileNotFoundException fnfe) {
            throw new SSLConfigurationException(fnfe.getMessage());
        }
        catch (IOException ioe) {
            throw new SSLConfigurationException(ioe.getMessage());
        }
    }

  //---------------------------------------------------------------------------
  // METHODS
  //---------------------------------------------------------------------------

    //------------------------------
    /**
     * Start the service. This may be called by Nucleus when a component
     * is started.
     */
    public void startService(ServiceEvent pEvt) throws ServiceException
    {
        try {
            // The broad catch also turns runtime failures, such as a missing configuration, into a
            // ServiceException for Nucleus.
            initialize();
        }
        catch (Exception sce) {
            throw new ServiceException(sce);
        }
    }

    //------------------------------
    /**
     * Stop the service.
     */
    public void stopService() throws ServiceException {}

  //-------------------------------------
  /**
   * Creates a socket and connect it to the the specified host and port.
   */

  public Socket createSocket(InetAddress host, int port) throws IOException
  {
    // Connects immediately to host and port through the stored factory; a null field throws
    // NullPointerException.
    return getSocketFactory().createSocket(host, port);
  }

  //-------------------------------------
  /**
   * Creates a socket and connect it to the the specified address and port.
   */

  public Socket createSocket(InetAddress address, int port, InetAddress clientAddress, int clientPort) throws IOException
  {
    // Binds the local end to clientAddress and clientPort before connecting; a clientPort of 0
    // lets the system choose.
    return getSocketFactory().createSocket(address, port, clientAddress, clientPort);
  }

  //-------------------------------------
  /**
   * Creates a socket and connect it to the the specified host and port.
   */

  public Socket createSocket(String host, int port) throws IOException
  {
    // The host name is resolved by the delegate, which may throw UnknownHostException, a subclass
    // of IOException.
    return getSocketFactory().createSocket(host, port);
  }

  //-------------------------------------
  /**
   * Creates a socket and connect it to the the specified address and port.
   */

  public Socket createSocket(String host, int port, InetAddress clientHost, int clientPort) throws IOException
  {
    return getSocketFactory().createSocket(host, port, clientHost, clientPort);
  }

  //-------------------------------------
  /**
   * Creates a socket and connect it to the the specified address and port.
   */

  public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException
  {
    // Layers TLS over an already connected socket, for example one opened through a proxy;
    // autoClose decides whether closing the SSL socket also closes the underlying one.
    return getSSLSocketFactory().createSocket(socket, host, port, autoClose);
  }

  //-------------------------------------
  /**
   * Return the list of cipher suites that are enabled
   */

  public String[] getDefaultCipherSuites()
  {
    // The cast requires the stored factory to be an SSLSocketFactory, which is always so after
    // initialize.
    return getSSLSocketFactory().getDefaultCipherSuites();
  }

  //-------------------------------------
  /**
   * Return the list of cipher suites that are supported
   */

  public String[] getSupportedCipherSuites()
  {
    return getSSLSocketFactory().getSupportedCipherSuites();
  }


} // end of class
