/*
 * Builds a TLS/SSL server socket factory from an SSLConfiguration when Nucleus starts the
 * component, then hands socket creation and cipher-suite queries to it. startService calls
 * initialize, which creates an SSLContext, loads the key store and trust store from files,
 * initializes key and trust managers from them and stores the context's server socket factory in
 * mServerSocketFactory. The three createServerSocket overloads need that field set first; until
 * then they throw an IOException whose text comes from a lazily loaded resource bundle. The
 * cipher-suite methods have no such check and go straight to the stored factory.
 */
package atg.net.ssl;

import atg.core.util.ResourceUtils;
import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;
import atg.nucleus.ServiceListener;
import atg.service.dynamo.LangLicense;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ResourceBundle;

import javax.net.ServerSocketFactory;
import javax.net.ssl.SSLServerSocketFactory;

//------------------------------------------------------------------------------

/**
 * This class is used to generate SSLSocket objects to a client.
 *
 * @see javax.net.ssl.SSLServerSocketFactory
 */

//------------------------------------------------------------------------------

public class SSLServerSocketFactoryService extends SSLServerSocketFactory
  implements ServiceListener
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/net/ssl/SSLServerSocketFactoryService.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Resource name
   */
  static final String MY_RESOURCE_NAME = 
    "atg.net.ssl.SSLConfigurationResources";

  //-- Property Variables ---------------------------------------------------

  /**
   * Resource bundle
   */
  private static ResourceBundle sResourceBundle = null;

  /**
   * Delegate that every create and cipher-suite call forwards to; it stays null until initialize
   * succeeds or a subclass sets it.
   */
  ServerSocketFactory mServerSocketFactory;

  void setServerSocketFactory(ServerSocketFactory pServerSocketFactory)
  {
    mServerSocketFactory = pServerSocketFactory;
  }

  ServerSocketFactory getServerSocketFactory()
  {
    return mServerSocketFactory;
  }

  /**
   * Stores through the same field as initialize, so a subclass can supply its own SSL factory, and
   * whichever of the two runs last wins.
   */
  protected void setSSLServerSocketFactory
    (SSLServerSocketFactory pSSLServerSocketFactory)
  {
    setServerSocketFactory(pSSLServerSocketFactory);
  }

  /**
   * The cast holds for anything set by initialize or setSSLServerSocketFactory; when nothing is
   * set, it returns null, because casting null yields null.
   */
  protected SSLServerSocketFactory getSSLServerSocketFactory()
  {
    return (SSLServerSocketFactory)getServerSocketFactory();
  }

  //-------------------------------------

  private SSLConfiguration mConfiguration;

  /**
   * Must be set before startService runs, because initialize reads every protocol, provider, store
   * and password setting from it.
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
        // A flagged configuration returns quietly without building a factory, so startService
        // still succeeds and the failure only shows later, when createServerSocket throws
        // IOException.
        if (getConfiguration().isConfigError()) {
            return;
        }

        try {
            SSLContext sslContext = null;

            // A null provider name lets the JCA pick the first installed provider that supports
            // the protocol; a named but uninstalled provider raises NoSuchProviderException. The
            // key manager, key store, trust manager and trust store below choose their provider
            // the same way.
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

            // try-with-resources closes the stream even when load throws. A missing file raises
            // FileNotFoundException, and a wrong password or corrupt store usually surfaces from
            // load as IOException.
            try (FileInputStream ksIn = new FileInputStream(getConfiguration().getKeyStore())) {
                ks.load(ksIn,   // keystore password (storepass)
                        getConfiguration().getKeyStorePassword().toCharArray());
            }

            // The store password is also used as the key password, so the private keys must be
            // protected by that same password or init fails with UnrecoverableKeyException.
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

            // The trust manager needs only the loaded store; the trust store password is used
            // solely when loading it above.
            trustManagerFactory.init(ts);

            // A null SecureRandom from the configuration makes SSLContext use its default source
            // of randomness.
            sslContext.init(keyManagerFactory.getKeyManagers(),
                            trustManagerFactory.getTrustManagers(),
                            getConfiguration().getSecureRandom());

            // Assigned only after every step above succeeds, so a failure leaves any earlier
            // factory in place.
            setServerSocketFactory(sslContext.getServerSocketFactory());
        }
        catch (NoSuchAlgorithmException nsae) {
            // Each checked failure is rethrown with only its message carried over; the
            // FileNotFoundException clause must stay above the IOException clause, since it is a
            // subclass and would otherwise not compile.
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

  //-------------------------------------
  /**
   * Create a server socket on the specified port.
   */

  public ServerSocket createServerSocket(int port)
       throws IOException
  {
    // For example, if the configuration reports an error, initialize returns early, this field
    // stays null, and every call here throws IOException built from the generalConfigError
    // resource.
    if (getServerSocketFactory() == null) {
      throw new IOException
      (ResourceUtils.getMsgResource
        ("generalConfigError", MY_RESOURCE_NAME, getResourceBundle(), null));
    }

    return getServerSocketFactory().createServerSocket(port);
  }

  //-------------------------------------
  /**
   * Create a server socket on the specified port and
   * the backlog parameter.
   */

  public ServerSocket createServerSocket(int port, int backlog)
       throws IOException
  {
    // Same guard as the single-argument overload; backlog is passed through unchanged to the
    // delegate.
    if (getServerSocketFactory() == null) {
      throw new IOException
      (ResourceUtils.getMsgResource
        ("generalConfigError", MY_RESOURCE_NAME, getResourceBundle(), null));
    }

    return getServerSocketFactory().createServerSocket(port, backlog);
  }

  //-------------------------------------
  /**
   * Create a server socket on the specified port, the backlog parameter,
   * and the specified network address that the Web server uses to listen to.
   */

  public ServerSocket createServerSocket(int port, int backlog, InetAddress addr)
       throws IOException
  {
    // Same guard; addr selects the local interface to bind and is passed through unchanged.
    if (getServerSocketFactory() == null) {
      throw new IOException
      (ResourceUtils.getMsgResource
        ("generalConfigError", MY_RESOURCE_NAME, getResourceBundle(), null));
    }

    return getServerSocketFactory().createServerSocket(port, backlog, addr);
  }

  //-------------------------------------
  /**
   * Return the list of cipher suites that are enabled
   */

  public String[] getDefaultCipherSuites()
  {
    // There is no null guard here, so this only works after initialize or a subclass has set the
    // factory.
    return getSSLServerSocketFactory().getDefaultCipherSuites();
  }

  //-------------------------------------
  /**
   * Return the list of cipher suites that are supported
   */

  public String[] getSupportedCipherSuites()
  {
    return getSSLServerSocketFactory().getSupportedCipherSuites();
  }

  //------------------------------
  /**
   * Start the service. This may be called by Nucleus when a component
   * is started.
   */
  public void startService(ServiceEvent pEvt) throws ServiceException
  {
    try {
        // Converts configuration failures into ServiceException so Nucleus treats the component as
        // failed to start.
        initialize();
    }
    catch (SSLConfigurationException sce) {
        throw new ServiceException(sce);
    }
  }

  //------------------------------
  /**
   * Stop the service.
   */
  public void stopService() throws ServiceException
  {
  }

    //-------------------------------------
    /**
     * Accessor used to retrieve the localized resources.
     */
    static ResourceBundle getResourceBundle()
    {
      // Loaded on first use with the licensed default locale and then cached in the static field
      // shared by all instances.
      if (sResourceBundle == null)
      {
          //----------------------------------------
          // Get the resources and initialize text
          //----------------------------------------
          sResourceBundle = 
              ResourceBundle.getBundle(MY_RESOURCE_NAME, 
                                           LangLicense.getLicensedDefault());
      }
      
      return sResourceBundle;
    }


} // end of class
