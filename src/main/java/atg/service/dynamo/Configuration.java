package atg.service.dynamo;

import atg.applauncher.AppLauncher;
import atg.applauncher.AppLauncherException;
import atg.applauncher.AppModule;
import atg.core.net.URLUtils;
import atg.core.util.ResourceUtils;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Dynamo configuration properties.
 */
public class Configuration extends DynamoProperties
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/dynamo/Configuration.java#2 $$Change: 651448 $";

  //----------------------------------
  // constants
  //----------------------------------

  public static final String DYNAMO_VERSION =
    (sResourceBundle.getString("dynamoVersionString"));

  static final String LOAD_MANAGER_PATH="/atg/dynamo/server/snmp/LoadManager";
  static final String LOAD_PACKET_SERVER_PATH="/atg/dynamo/server/snmp/LoadPacketServer";
  static final String CM_AGENT_PATH="/atg/dynamo/server/snmp/CmAgent";
  static final String SNMP_AGENT_PACKET_SERVER_PATH = "/atg/dynamo/server/snmp/SnmpAgentPacketServer";
  static final String SNMP_AGENT_PATH = "/atg/dynamo/server/snmp/SnmpAgent";

  //----------------------------------
  // version
  //----------------------------------

  /** the ATG version of dynamo we are running, used when no module version is available. */
  String mVersion = null;

  /** return the version of DAS that is running (normally from the DAS module), or the
    * configured version if the module has none, or DYNAMO_VERSION if neither is known */
  public String getVersion() {
    String version;

    version= mVersion;
    try {
      // A DAS module overrides the value from setVersion. If the module exists but lacks
      // ATG-Version, version becomes null and DYNAMO_VERSION is returned, not mVersion. Launcher
      // errors keep mVersion.
      AppModule mod= AppLauncher.getAppLauncher(getClass()).getModule( "DAS" );
      if ( mod != null )
        version= mod.getAttribute( "ATG-Version" );
      
    } catch ( AppLauncherException exc ) {}
    
    // if we have a null version, fall back to the old DYNAMO_VERSION string
    if ( version == null )
      return DYNAMO_VERSION;
    return version;
  }

  /** return the build number that is running (normally from the jar file). This might be null
    * if we can't find module information (for example, if you start Dynamo from classes
    * instead of jar files).
    */
  public String getBuildNumber(  ) {
    try {
      AppModule mod= AppLauncher.getAppLauncher(getClass()).getModule( "DAS" );
      // Returns null when there is no DAS module, when the attribute is absent, or when the
      // launcher throws.
      if ( mod == null )
        return null;
      return mod.getAttribute( "ATG-Build" );
    } catch ( AppLauncherException exc ) {}
    return null;
  }

  /**
   * Sets the dynamo version string
   **/
  public void setVersion(String pVersion) {
    mVersion = pVersion;
  }

  //----------------------------------
  // checking for bad versions and so on
  //----------------------------------

  /** should we check for the bad SDK version that broke getting query params in GET requests. Defaults to true */
  boolean mCheckForBadSDK= true;
  /**
   * Controls whether Dynamo checks for a bad Servlet SDK version when it starts up. The default is true (check).
   **/
  public void setCheckForBadSDK(boolean pCheckForBadSDK) { mCheckForBadSDK= pCheckForBadSDK; }
  public boolean getCheckForBadSDK() { return mCheckForBadSDK; }
 
  /** minimum VM version for each VM vendor */
  Properties mMinimumVMVersions;
  public void setMinimumVMVersions(Properties pMinimumVMVersions) {
    mMinimumVMVersions = pMinimumVMVersions;
  }
  public Properties getMinimumVMVersions() {
    return mMinimumVMVersions;
  }

  //-------------------------------------
  /**
   * Initialize Dynamo's startup services.
   */
  @Override
  public void doStartService () 
    throws ServiceException
  {
    Nucleus n = getNucleus();

    // The welcome banner with the admin port is printed only on the first start.
    if (n.isFirstTime()) {
      String msg = sResourceBundle.getString("welcomeToDynamo");
      Object[] args = {
        new Integer(getAdminPort()).toString()
      };

      System.out.println(MessageFormat.format(msg, args));
    }

    n.setDocumentRoot(getDocumentRoot());
    n.setConfigurationCompileCommand(getCompileCommand());

    if( mMinimumVMVersions != null )
      checkForVMVersion();

    if (getCheckForBadSDK()) checkForBadSDK();
    if ( getLoadManagerEnabled() )
      validateDynamoServers();

    // When not running as the Dynamo app server (DAF), the admin servlets
    // are disabled and enabled HTTP is warned about.
    if (!isDynamoAppServer()) {
      // DAF does not support the Dynamo Administration Servlets.
      if (isAdminEnabled()) {
        if (isLoggingError()) {
          logError(ResourceUtils.
            getMsgResource("adminEnabledForDAF", "atg.service.ServiceResources",
                           sResourceBundle));
        }
        // Admin servlets are forced off here, overriding configuration. HTTP is only warned about
        // and stays enabled.
        setAdminEnabled(false);
      } // end if (isAdminEnabled())

      if (getHttpEnabled()) {
        if (isLoggingWarning()) {
          logWarning(ResourceUtils.
            getMsgResource("httpEnabledForDAF", "atg.service.ServiceResources",
                           sResourceBundle));
        }
      } // end if (getHttpEnabled())

    } // end if (!isDynamoAppServer())
  } // end of doStartService()

  //-------------------------------------
  /**
   * Warn the user if they are not using a new enough VM.
   */
  void checkForVMVersion() {
    // check version.
    String vmVendor = System.getProperty("java.vendor");
    String vmVersion = System.getProperty("java.version");

    if ((vmVendor == null) ||
        (vmVersion == null)) {
      // Unable to get VM vendor or version. Bailing.
      return;
    }

    // Okay, so now check the vendor against the list of known vendors.
    if( mMinimumVMVersions != null ) {

      // The table is keyed by the exact java.vendor string. Any vendor not listed is never
      // checked.
      String vmVersionToCompare = mMinimumVMVersions.getProperty(vmVendor);

      if (vmVersionToCompare == null){
        // No vendor in our table. Bail.
        return;
      }

      // The configured minimum is the reference and the running VM version is compared against it.
      // The warning is logged only when the running version is older.
      if (versionLessThan(vmVersionToCompare, vmVersion) &&
          isLoggingWarning()) {
        String msg;
        msg = ResourceUtils.getMsgResource("dynamoConfigurationOldVM",
                                           "atg.service.ServiceResources",
                                           sResourceBundle,
                                           new Object[] {vmVendor, vmVersion});
        logWarning(msg);
      }
    }
  }

  // Check to see if pCompareVersion is less than pReferenceVersion
  private boolean versionLessThan (String pReferenceVersion,
                                   String pCompareVersion){
    // Compares dot-separated integers from left to right. Examples: "1.5.0" against "1.6" gives
    // true (5 < 6), and "1" against "1.6" gives true because it has fewer parts. "1.6.1" against
    // "1.6" gives false, since extra parts after an equal prefix are ignored. Equal versions give
    // false.
    StringTokenizer referenceTok = new StringTokenizer(pReferenceVersion, ".");
    StringTokenizer compareTok = new StringTokenizer(pCompareVersion, ".");

    try {
      while (referenceTok.hasMoreElements()){
        String ref = (String) referenceTok.nextElement();
        if (!compareTok.hasMoreElements()){
          // The comparison has fewer digits than the reference version.
          // so the reference version is more advanced than the comparison.
          return true;
        }
        String cmp = (String) compareTok.nextElement();

        // If we are here, two tokens to be compared are valid.
        int refInt = Integer.parseInt(ref);
        int cmpInt = Integer.parseInt(cmp);

        if (cmpInt < refInt){
          return true;
        }
        if (cmpInt > refInt){
          return false;
        }
      }
    } catch (Throwable t){
      // Any non-numeric part, such as "0_20" in "1.6.0_20", makes parseInt throw. The result is
      // then false, so unparsable versions never produce a warning.
      return false;
    }

    return false;
  }


  //-------------------------------------
  /**
   * Warn the user if they are using a bad version of the Servlet SDK.
   */
  void checkForBadSDK() {
    Hashtable h = URLUtils.parseQueryString("xxx=yyy");
    // The warning fires only when a single query value comes back as a plain String rather than
    // some other type.
    if (h.get("xxx") instanceof String) {
      if (isLoggingWarning()) {
        logWarning(ResourceUtils.
                   getMsgResource("dynamoConfigurationOldServletSDK", 
                                  "atg.service.ServiceResources",
                                  sResourceBundle));
      }
    }
  }

  //-------------------------------------
  /**
   * Convert an InetAddress to an IP address, which looks like x.y.z.q
   * where each of x, y, z, and q is a unsigned number in the range 0 to 255.
   * Return the IP Address as a String.
   */
  public static String convertInetAddressToIPAddress(InetAddress pAddress) {
    // Builds dotted decimal from every address byte. IPv4 gives four numbers and IPv6 gives
    // sixteen.
    String rtnStr = "";
    int  c, num;

    byte[] b = pAddress.getAddress();
    for (c = 0; c < b.length; c++){
      // Java bytes are signed, so 256 is added to negatives. For example, byte -64 becomes 192.
      num = (int) b[c];
      if (num < 0){
        // Get the unsigned form..
        num = 256 + num;
      }

      rtnStr += num;
      if (c < b.length - 1) {
        rtnStr += ".";
      }
    }
    return rtnStr;
  }

  public static void main(String[] pArgs) {

    // Arguments are handled in order, so repeated flags repeat their output. Unrecognized
    // arguments are ignored.
    for (int c = 0; c < pArgs.length; c++) {
      if (pArgs[c].equalsIgnoreCase("-v")) {
        System.out.println(DYNAMO_VERSION);
      }

      // Print the current IP address.

      else if (pArgs[c].equalsIgnoreCase("-i")) {
        try {
          InetAddress ipaddrs[];
          InetAddress local = InetAddress.getLocalHost();
          String myName = null;
          // Guard against a null local address or host name.
          if (local != null)
            myName = local.getHostName();
          // If no host name is available, only the local address itself is printed.
          if (myName != null)
            ipaddrs = InetAddress.getAllByName(myName);
          else {
            ipaddrs = new InetAddress[1];
            ipaddrs[0] = local;
          }
          System.out.print("IP addresses for: " + myName + ": ");
          for (int ix = 0; ix < ipaddrs.length; ix++) {
            System.out.print (convertInetAddressToIPAddress(ipaddrs[ix]));
            if (ix != ipaddrs.length - 1) {
              System.out.print(", ");
            }
          }
          System.out.println ();
        } catch (UnknownHostException exc) {
          System.err.println ("*** Unable to get ip addresses: " + exc);
        }
      }
    }
  }
} // end of class Configuration
