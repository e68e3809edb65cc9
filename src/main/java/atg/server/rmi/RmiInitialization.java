package atg.server.rmi;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.rmi.server.RMISocketFactory;

/**
 * An RmiInitialization Nucleus component serves one purpose, and that is to
 * initialize one or all of the following parameters before using RMI:
 * codebase, RMISocketFactory, and useCodebaseOnly.  These RMI initialization
 * parameters can be generated automatically, or explicitly set using this
 * component.<P>
 *
 * In order for an RMI client to retrieve stub classes out of the server,
 * the codebase should point to the module directories using http.  This
 * component will default the codebase to point to 
 * <CODE>http://[hostName]:[adminPort]/[systemPathPrefix]</CODE>.
 */

public class RmiInitialization extends GenericService
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/server/rmi/RmiInitialization.java#2 $$Change: 651448 $";

  public RmiInitialization() {
  }

  //-----------------------------------
  // property: RMISocketFactoryClass
  //-----------------------------------

  Class mRMISocketFactoryClass;
  /**
   * Set the RMISocketFactoryClass property to initialize the RMI
   * connection to provide your own options when performing connections.
   * This property is a subclass of RMISocketFactory, instantiated with
   * its no-argument constructor.
   */
  public void setRMISocketFactoryClass(Class pRMISocketFactoryClass) {
    mRMISocketFactoryClass = pRMISocketFactoryClass;
  }

  /**
   * Return the RMISocketFactory class, used to initialize the RMI connection.
   */
  public Class getRMISocketFactoryClass() {
    return mRMISocketFactoryClass;
  }

  //-----------------------------------
  // property: UseCodebaseOnly
  //-----------------------------------

  boolean mUseCodebaseOnly = true;

  /**
   * Set the UseCodebaseOnly property to true for RMI to look for
   * classes only in codebases.  This property is set to true by default,
   * so that RMI looks for class definitions in codebases only.  If set
   * to false, the java.rmi.server.useCodebaseOnly system property is
   * left unchanged.
   */
  public void setUseCodebaseOnly(boolean pUseCodebaseOnly) {
    mUseCodebaseOnly = pUseCodebaseOnly;
  }

  /**
   * Return the UseCodebaseOnly property.
   */
  public boolean isUseCodebaseOnly() {
    return mUseCodebaseOnly;
  }

  //-----------------------------------
  // property: defaultPort
  //-----------------------------------

  int mDefaultPort = 0;
  /**
   * Set the defaultPort property to listen for RMI requests on a 
   * specific port only.  If the defaultPort property is not specified, then 
   * RMI will listen for requests on a randomly assigned port.<p>
   *
   * Also see property RMISocketFactoryClass.
   */
  public void setDefaultPort(int pDefaultPort) {
    mDefaultPort = pDefaultPort;
  }

  /**
   * Return the default port for RMI.
   */
  public int getDefaultPort() {
    return mDefaultPort;
  }

  //-----------------------------------
  // property: systemPathPrefix
  //-----------------------------------

  String mSystemPathPrefix;

  /**
   * Set the SystemPathPrefix to the prefix for CSS content.
   */
  public void setSystemPathPrefix(String pSystemPathPrefix) {
    mSystemPathPrefix = pSystemPathPrefix;
  }

  /**
   * Return the prefix for CSS content.
   */
  public String getSystemPathPrefix() {
    return mSystemPathPrefix;
  }
  
  //-----------------------------------
  // property: adminPort
  //-----------------------------------

  int mAdminPort;

  /**
   * Set the admin port for the EAS
   */
  public void setAdminPort(int pPort) {
    mAdminPort = pPort;
  }
  
  /**
   * Return the admin port for the EAS.
   */
  public int getAdminPort() {
    return mAdminPort;
  }
  
  //-----------------------------------
  // property: hostname
  //-----------------------------------

  String mHostName = null;

  /**
   * Set the HostName to the hostname to use in creating RMI http codebases
   */
  public void setHostName(String pHostName) {
    mHostName = pHostName;
  }
  
  /**
   * Return the hostname for http codebases
   */
  public String getHostName() {
    // The result is cached. The order is the explicit property, then java.rmi.server.hostname,
    // then the local host name. If the lookup fails, it stays null and is tried again on the next
    // call.
    if (mHostName == null) {
      mHostName = System.getProperty("java.rmi.server.hostname");
      if (mHostName == null) {
	try {
	  mHostName = InetAddress.getLocalHost().getHostName();
	}
	catch (java.net.UnknownHostException exc) {
	  logError(exc); // at this point not much to do with the exc!
	}
      }
    }

    return mHostName;
  }

  //--------------------------------------
  // property: Enabled || disabled
  //--------------------------------------
  boolean mEnabled = true;
  public void setEnabled(boolean pEnabled) {
    mEnabled = pEnabled;
  }

  public boolean getEnabled() {
    return mEnabled;
  }

  //-----------------------------------
  // property: RMISocketFactory
  //-----------------------------------

  RMISocketFactory mRMISocketFactory;

  //---------------------------------------------------------
  public void setRMISocketFactory(RMISocketFactory pRMISocketFactory) {
    mRMISocketFactory = pRMISocketFactory;
  }

  public RMISocketFactory getRMISocketFactory() {
    return mRMISocketFactory;
  }

  //---------------------------------------------------------

  /**
   * Sets the useCodebaseOnly and codebase system properties and, if none
   * is installed yet, the RMI socket factory.
   **/
  public synchronized void doStartService()
    throws ServiceException
  {
    // This runs before the enabled check, so it applies even when the component is disabled. It
    // only ever sets true and never clears an existing value.
    if (mUseCodebaseOnly)
      System.getProperties().put("java.rmi.server.useCodebaseOnly","true");

    // When disabled, neither the codebase nor the socket factory is touched.
    if (!getEnabled())
      return;

    // A codebase already set, for example on the command line, is never overridden.
    if (System.getProperty("java.rmi.server.codebase") == null) {
      URL url = getSystemResourceBase();
      // With no system path prefix there is no URL, and the codebase stays unset.
      if (url != null)
	System.getProperties().put("java.rmi.server.codebase",
				   url.toString());
    }

    // Only one branch applies, in this priority: factory class, then factory instance, then
    // default port.
    if (mRMISocketFactoryClass != null) {
      try {
	// The JVM accepts a socket factory only once, so an already installed factory is left in
	// place. Failures are logged and startup continues.
	if (RMISocketFactory.getSocketFactory() == null) {
	  // The class needs a no-argument constructor and must extend RMISocketFactory; otherwise the
	  // exception is caught and logged.
	  RMISocketFactory.setSocketFactory((RMISocketFactory)
	    				mRMISocketFactoryClass.newInstance());
	}
      }
      catch (Exception e) {
	logError(e);
      }
    }
    else if (getRMISocketFactory() != null) {
      try {
	if (RMISocketFactory.getSocketFactory() == null) {
	  RMISocketFactory.setSocketFactory(getRMISocketFactory());
	}
      }
      catch (Exception e) {
	logError(e);
      }
    }
    else if (getDefaultPort() != 0) {
      try {
	// Unlike the branches above, this one catches only IOException.
	if (RMISocketFactory.getSocketFactory() == null) {
	  RMISocketFactory.setSocketFactory(new DefaultPortRMISocketFactory
					    (getDefaultPort()));
	}
	// Dummy call to start the RMI services
	new TestImpl();
      }
      catch (IOException e) {
	logError(e);
      }
    }
  }

  /**
   * Return the URL of the main CSS entry
   * @return URL of the CSS module
   */
  public URL getSystemResourceBase() {
    try {
      String systemPathPrefix = getSystemPathPrefix();

      if (systemPathPrefix != null && systemPathPrefix.length() > 0) {

	// Build URL from http, hostname, port, and prefix.	
	return new URL("http", getHostName(), getAdminPort(), 
	    		systemPathPrefix);
      }

      return null;
    }
    catch (MalformedURLException e) {
      // A malformed URL is treated like a missing prefix, so the codebase is left unset.
      return null;
    }
  }
}
