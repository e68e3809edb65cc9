package atg.service.configuration;

import atg.nucleus.DynamoEnv;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.nucleus.logging.ApplicationLogging;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

/**
 * Holds this machine's host name and address. Whatever is not configured is picked from local
 * addresses when the service starts.
 */
public class LocalHostConfiguration extends GenericService {
  
  // class version string
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/configuration/LocalHostConfiguration.java#2 $$Change: 651448 $";
  
  //-------------------------------------
  public LocalHostConfiguration () { }

  //-------------------------------------
  private String mHostName;
  private String mHostAddress;

  private boolean mAllowIpv4 = true;
  private boolean mAllowIpv6 = true;

  private boolean mPreferIpv4 = true;

  //-------------------------------------
  /**
   * When autoassigning host name and address, whether or not
   * to prefer an ipv4 address as opposed to an ipv6 address.
   */
  public void setPreferIpv4 (boolean pPreferIpv4) { mPreferIpv4 = pPreferIpv4; }

  /**
   * When autoassigning host name and address, whether or not
   * to prefer an ipv4 address as opposed to an ipv6 address.
   */
  public boolean isPreferIpv4 () { return mPreferIpv4; }
  
  //-------------------------------------
  /**
   * Whether or not Ipv4 addresses are allowed when autoassigning
   * the host name and address.
   */
  public boolean isAllowingIpv4 () { return mAllowIpv4; }
  
  /**
   * Whether or not Ipv4 addresses are allowed when autoassigning
   * the host name and address.
   */
  public void setAllowingIpv4 (boolean pAllow) { mAllowIpv4 = pAllow; }
  
  //-------------------------------------
  /**
   * Whether or not Ipv6 addresses are allowed when autoassigning
   * the host name and address.
   */
  public boolean isAllowingIpv6 () { return mAllowIpv6; }
  
  /**
   * Whether or not Ipv6 addresses are allowed when autoassigning
   * the host name and address.
   */
  public void setAllowingIpv6 (boolean pAllow) { mAllowIpv6 = pAllow; }

  //-------------------------------------
  /**
   * The full host name of the dynamo-infected machine, may be autoassigned
   * depending on configuration time.  If the host name and address are not
   * bound at configuration time, they will be autoassigned at run time
   */
  public String getHostName() { return mHostName; }
  
  /**
   * The full host name of the dynamo-infected machine, may be autoassigned
   * depending on configuration time.  If the host name and address are not
   * bound at configuration time, they will be autoassigned at run time
   */
  public void setHostName (String pHostName) {  mHostName = pHostName; }
  
  //-------------------------------------
  /**
   * The ip address of the dynamo-infected machine, may be autoassigned
   * depending on configuration time.  If the host name and address are not
   * bound at configuration time, they will be autoassigned at run time
   */
  public String getHostAddress() { return mHostAddress; }
  
  public void setHostAddress (String pHostAddress) {  mHostAddress = pHostAddress; }

  //-------------------------------------
  /**
   * The InetAddress of this host, if assigned.
   */
  public void setHostInetAddress (InetAddress pHostInetAddress) { mHostInetAddress = pHostInetAddress; }
  
  public InetAddress getHostInetAddress () { return mHostInetAddress; }
  InetAddress mHostInetAddress;

  //-----------------------------------------------
  protected boolean addIfAllowed (
      InetAddress pAddress,
      Collection<InetAddress> pCollection,
      boolean pAllowLoopback,
      boolean pAllowIpv4,
      boolean pAllowIpv6
    ) {
    if (isLoggingDebug ())
      logDebug ("addIfAllowed:" + 
        pAddress +
        ", isIpv4 " + (pAddress instanceof Inet4Address) +
        ", isIpv6 " + (pAddress instanceof Inet6Address) +
        ", loopback " + pAddress.isLoopbackAddress () +
        ", hostname " + pAddress.getHostName ())
      ;


    if (pAddress == null) return false;
    // Loopback is filtered first, so a loopback address is rejected when pAllowLoopback is false,
    // whether it is IPv4 or IPv6.
    if (pAddress.isLoopbackAddress ()) {
      if (!pAllowLoopback)
        return false;
    }
    
    if (pAddress instanceof Inet4Address) {
      if (!pAllowIpv4) return false;
      // Duplicates are not added again, but the method still returns true for an allowed address
      // that is already in the collection.
      if (!pCollection.contains (pAddress))
        pCollection.add (pAddress);
      return true;
    }
      
    if (pAddress instanceof Inet6Address) {
      if (!pAllowIpv6) return false;
      if (!pCollection.contains (pAddress)) pCollection.add (pAddress);
      return true;
    }
    
    // Addresses that are neither IPv4 nor IPv6 are never added.
    return false;
  }

  //-----------------------------------------------
  /**
   * This will get all available addresses available on the current machine,
   * these will be returned as actual InetAddress instances, which can be
   * resolved to their literal form (e.g. 127.0.0.1) and/or hostname 
   * using the InetAddress methods getHostAddress and getHostName.
   *
   * The pLogging is used to log errors. If it is null, exceptions will be
   * silently absorbed.
   * 
   * @returns an array of InetAddress instances that are local to this machine.
   */
  public InetAddress[] getLocalAddresses (
      boolean pAllowLoopback,
      boolean pAllowIpv4,
      boolean pAllowIpv6,
      ApplicationLogging pLogging
    ) {
    
    // Insertion order matters. The local host address and its name's addresses come first, then
    // the canonical name's, then the interfaces'. assignHostNameAndAddressFromAddresses takes the
    // first usable entry.
    ArrayList<InetAddress> listResult = new ArrayList<InetAddress> ();

      // This will get _an_ address, but we have no guarantee which
      // one (in a multi-interface box of which eth to use).
    InetAddress inetAddr = null;
    try {
      inetAddr = InetAddress.getLocalHost ();
      addIfAllowed (inetAddr, listResult, pAllowLoopback, pAllowIpv4, pAllowIpv6);

      String strHostName = 
        inetAddr == null 
        ? null
        : inetAddr.getHostName ()
        ;

      if (strHostName != null) {
        InetAddress[] addrs = InetAddress.getAllByName (strHostName);
        if (addrs != null) {
          for (int i=0; i<addrs.length; i++)
            addIfAllowed (addrs[i], listResult, pAllowLoopback, pAllowIpv4, pAllowIpv6);
        }
      }
    }
    catch (UnknownHostException exc) {
      // Each lookup stage catches its own exception, so a failure in one still lets the later
      // stages add addresses.
      if (pLogging != null && pLogging.isLoggingError ())
        pLogging.logError (exc);
    }

    if (inetAddr != null) {
      try {
        String strCanonicalHostName = inetAddr.getCanonicalHostName ();
        if (! strCanonicalHostName.equals (inetAddr.getHostName ())) {
          InetAddress[] addrs = InetAddress.getAllByName (strCanonicalHostName);
          if (addrs != null)
            for (int i=0; i<addrs.length; i++) {
                // loopback addresses of the canonical host name are skipped
              if (isLoggingDebug ())
                logDebug ("addrs[" + i + "] = " + addrs[i].getHostAddress ());
              // Loopback entries from the canonical name are dropped even when pAllowLoopback is
              // true. Only the local host lookup and its name can contribute loopback addresses.
              if (addrs[i] != null && !addrs[i].isLoopbackAddress ())
                addIfAllowed (addrs[i], listResult, pAllowLoopback, pAllowIpv4, pAllowIpv6);
            }
        }
      }
      catch (UnknownHostException exc) {
        if (pLogging != null && pLogging.isLoggingError ())
          pLogging.logError (exc);
      }
    }

      // get all network interfaces and get whatever addresses we want from it
    try {
      for (
        Enumeration<NetworkInterface> enumInterfaces = NetworkInterface.getNetworkInterfaces ();
        enumInterfaces.hasMoreElements ();
      ) {
        NetworkInterface ni = enumInterfaces.nextElement ();
        for (
          Enumeration<InetAddress> addrs = ni.getInetAddresses ();
          addrs.hasMoreElements ();
        ) {
          InetAddress addrCur = addrs.nextElement ();
          // Interface loopback addresses are skipped whatever pAllowLoopback says.
          if (!addrCur.isLoopbackAddress ())
            addIfAllowed (addrCur, listResult, pAllowLoopback, pAllowIpv4, pAllowIpv6);
        }
      }
    }
    catch (SocketException exc) {
      if (pLogging != null && pLogging.isLoggingError ())
        pLogging.logError (exc);
    }

    if (isLoggingDebug ())
      logDebug ("getLocalAddresses returning: " + listResult);
    return listResult.toArray (new InetAddress[0]);
  }  // getLocalAddresses

  //-----------------------------------------------
  /**
   * Assigns the host name and address from the first address not named
   * "localhost", falling back to a "localhost" address.
   * @return false if no addresses were given
   */
  protected boolean assignHostNameAndAddressFromAddresses (
      InetAddress[] pAddresses
  ) {
    String strHostName = null;
    String strHostAddress = null;
    
    // Once both values are set this returns true without looking at pAddresses, even if the array
    // is empty.
    if (getHostName () != null && getHostAddress () != null)
      return true;

    if (pAddresses == null || pAddresses.length == 0)
      return false;
    
    for (int i=0; i<pAddresses.length; i++) {
      InetAddress addrCur = pAddresses[i];
      // Entries named "localhost" are skipped. The first other entry fills whichever of name and
      // address is still unset.
      if ("localhost".equals (addrCur.getHostName ()))
        continue;
      
      if (getHostName () == null)
        setHostName (addrCur.getHostName ());
      
      if (getHostAddress () == null)
        setHostAddress (addrCur.getHostAddress ());
      
      if (getHostInetAddress () == null)
        setHostInetAddress (addrCur);
      
      return true;
    }
    
    // Reached only when every entry is named "localhost", in which case the first entry is used.
    if (getHostName () == null)
      setHostName (pAddresses[0].getHostName ());
      
    if (getHostAddress () == null)
      setHostAddress (pAddresses[0].getHostAddress ());
    
    if (getHostInetAddress () == null)
      setHostInetAddress (pAddresses[0]);

    return true;
  }

  //-----------------------------------------------
  /**
   * Auto assign the host name and address, taking preferIpv4 into account.
   * pAllowLoopback controls whether loopback addresses are accepted.
   */ 
  protected void autoAssignHostNameAndAddress (boolean pAllowLoopback) {
    if (getHostName () != null && getHostAddress () != null)
      return;
    
    InetAddress[] addressesIpv4 = null;
    InetAddress[] addressesIpv6 = null;
    
    // IPv4 is tried first only when it is preferred; otherwise IPv6 goes first.
    if (isAllowingIpv4 () && isPreferIpv4 ()) {
      addressesIpv4 = getLocalAddresses (pAllowLoopback, true, false, this);
      if (assignHostNameAndAddressFromAddresses (addressesIpv4))
        return;    
    }
    
    if (isAllowingIpv6 ()) {
      addressesIpv6 = getLocalAddresses (pAllowLoopback, false, true, this);
      if (assignHostNameAndAddressFromAddresses (addressesIpv6))
        return;    
    }
    
    // This block runs only when IPv4 is allowed, has not been tried yet, and the host name or
    // address is still unset.
    if (
          isAllowingIpv4 ()
          && addressesIpv4 == null
          && (getHostName () == null
        || getHostAddress () == null)
       ) {
      // This searches IPv4 addresses, despite the variable name.
      addressesIpv6 = getLocalAddresses (pAllowLoopback, true, false, this);
      if (assignHostNameAndAddressFromAddresses (addressesIpv6))
        return;    
    }
    
  } // autoAssignHostNameAndAddress

  //-----------------------------------------------
  /**
   * Reset hostname and address 
   */
  public void resetHostNameAndAddress () {
    // Clearing both values forces fresh values to be looked up. The host InetAddress is left as it
    // was.
    setHostName (null);
    setHostAddress (null);
    
    // There are two passes: the first excludes loopback, and the second allows it as a fallback.
    // The second returns at once if the first set both values.
    autoAssignHostNameAndAddress (false);
    autoAssignHostNameAndAddress (true);
  }
  
  //-------------------------------------
  /**
   * Returns a "short identification" for this machine combined with the
   * bigear server name, as "host+server", or just the host name if
   * there is no server name.
   */
  public String getShortHostAndServerName () {
    String strServer = DynamoEnv.getBigEarServerName ();
      // null will degrade to "localhost"
    String strHostName = getHostName ();
    // Host "web1" with server "s1" gives "web1+s1". With no server name the result is "web1", and
    // with no host name it is "localhost+s1".
    if (strHostName == null) strHostName = "localhost";
    
    if (strServer == null) return strHostName;

    return strHostName + "+" + strServer;
  }

  //---------------------------------------------------------------------------

  /**
   * @see atg.nucleus.GenericService#doStartService()
   */
  @Override
  public void doStartService ()
    throws ServiceException {
    
    // This uses the same two-pass order as resetHostNameAndAddress, so a non-loopback address wins
    // over loopback whenever one exists.
    autoAssignHostNameAndAddress (false);    
    autoAssignHostNameAndAddress (true);
    
  }
  
  //-------------------------------------
}
