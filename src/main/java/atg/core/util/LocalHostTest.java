package atg.core.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * This class exposes a method which returns true if a given string is a valid
 * hostname which can be associated with the IP address(es) which belong to the
 * system on which this method is executed.  This method differs from the
 * isLocalHost method of the atg.dtm.HostDef class in that this method will
 * check to see if passed in hostnames and the name returned from
 * "java.net.InetAddress.getLocalHost()" really belong to the same host.
 * Remember, if you are altering this class, that it may be used to validate
 * ATGSnap addresses.  ATGSnap addresses, part of the RMI/IIOP settings
 * accessible by administrators during creation and editing of J2EE components,
 * indicate how the J2EE application may be reached from without the host
 * on which it is deployed.  An example of such as ATGSnap address might be
 * "192.168.133.115".
 */
public
class LocalHostTest {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/LocalHostTest.java#2 $$Change: 651448 $";

  /**
   * Checks to see if the passed-in hostname is that associated with a NIC
   * card on this machine.  If an UnknownHostException is thrown, it will be
   * propegated to the caller.
   *
   * @param pHostName the host name to test
   * @returns true if the passed-in hostname is an IP adress (and not a
   *    hostname) associated with a NIC card on this machine.  This method
   *    does a basic DNS test on the first panel, so if you are on a *NIX
   *    machine and you are edting your NSSwitch file (or whatever the
   *    host resolution mechanism is for your OS) so that it does not perform
   *    any DNS lookup at all, then this method will always return false
   *    for every test but "localhost."
   */
  public boolean isLocalHost(String pHostName) throws UnknownHostException {
    return isLocalHost(pHostName, 1);
  } //isLocalHost (String)

  /**
   * Checks to see if the passed-in hostname is that associated with a NIC
   * card on this machine.  If the host name still cannot be resolved after
   * the given number of attempts, the UnknownHostException is propegated
   * to the caller.
   *
   * @param pHostName the host name to test
   * @returns true if the passed-in hostname is an IP adress (and not a
   *    hostname) associated with a NIC card on this machine.  This method
   *    does a basic DNS test on the first panel, so if you are on a *NIX
   *    machine and you are edting your NSSwitch file (or whatever the
   *    host resolution mechanism is for your OS) so that it does not perform
   *    any DNS lookup at all, then this method will always return false
   *    for every test but "localhost."
   */
  public boolean isLocalHost(String pHostName, int pMaxAttempts)
    throws UnknownHostException {
    InetAddress[] addresses;

    //if we have been passed the string "localhost," just return true.
    if ("localhost".equalsIgnoreCase(pHostName)) {
      return true;
    }

    //otherwise, look up the local host and see if it's host name equals
    //the one passed in
    InetAddress localhost = InetAddress.getLocalHost();

    //if the host name passed in is the current machine, return true
    if (localhost.getHostName().equalsIgnoreCase(pHostName)) {
      return true;
    }

    // Otherwise every address the name resolves to is checked, and one address bound to a local
    // network interface is enough. A failed resolution after pMaxAttempts is passed on to the
    // caller.
    addresses = getHostInetAddresses(pHostName, pMaxAttempts);

    //now we have the addresses - filter through them and see if any of them
    //are local
    if (addresses != null) {
      for (InetAddress ia : addresses) {
        NetworkInterface ni = null;
        try {
          // getByInetAddress returns null when no local interface has this address. A
          // SocketException for one address does not stop the check of the remaining addresses.
          ni = NetworkInterface.getByInetAddress(ia);

          //if the address is local, at least by inspection of
          //local network interfaces, let's say we're the winner!
          if (ni != null) {
            return true;
          }
        }
        catch (SocketException se) {
          //ignored; move on to the next address
        }  //try
      } //for
    } //if

    return false;
  } //isLocalHost (String, int)


  /**
   * Checks whether the two given host names identify the same machine.
   *
   * @param pHostA a host name to test
   * @param pHostB a host name to test
   * @return true if the two passed-in host names identify the same machine
   */
  public boolean areHostsTheSame(String pHostA, String pHostB)
    throws UnknownHostException {
    return areHostsTheSame(pHostA, pHostB, 1);
  } //areHostsTheSame (String, String)

  /**
   * Checks whether the two given host names identify the same machine.
   *
   * @param pHostA a host name to test
   * @param pHostB a host name to test
   * @return true if the two passed-in host names identify the same machine
   */
  public boolean areHostsTheSame(String pHostA, String pHostB, int pMaxAttempts)
    throws UnknownHostException {
    InetAddress[] hostAAddrs, hostBAddrs;

    //make the easy test first - do they both share the same hostname?
    if (pHostA.equalsIgnoreCase(pHostB)) {
      return true;
    }

    //make the second easiest test - are they both either localhost or
    //something that points to localhost?
    if (isLocalHost(pHostA, pMaxAttempts) && isLocalHost(pHostB, pMaxAttempts)) {
      return true;
    }

    //finally, go through and check all of the InetAddresses
    hostAAddrs = getHostInetAddresses(pHostA, pMaxAttempts);
    hostBAddrs = getHostInetAddresses(pHostB, pMaxAttempts);

    if ( (hostAAddrs != null) && (hostBAddrs != null) ) {
      Set aaddrs = new HashSet(Arrays.asList(hostAAddrs));
      Set baddrs = new HashSet(Arrays.asList(hostBAddrs));

      //intersect the two sets
      aaddrs.retainAll(baddrs);

      return aaddrs.size() > 0;
    } //if

    return false;
  } //areHostsTheSame (String, String)
  
  
  /**
   * Prints, for each argument, whether it is local, allowing 3 lookup attempts per name.
   */
  public static void main(String[] args) {
    LocalHostTest ht = new LocalHostTest();
    
    for(String arg : args) {
      try {
        System.out.println("--> Host " + arg + " is localhost? " + ht.isLocalHost(arg, 3));
      } catch (UnknownHostException uke) {
        System.out.println("Unknown host: " + uke.getMessage());
      }
    } //for
  } //main (String[])



  /**
   * This is a convenience method to get the InetAddresses associated with
   * the given host name.
   *
   * @param pHostName a host name to test
   * @returns an array containing the InetAddresses associated with the passed-
   *    in host name
   * @throws UnknownHostException if the passed-in host name does not resolve
   *    to an InetAddress
   */
  InetAddress[] getHostInetAddresses(String pHostName, int pMaxAttempts)
    throws UnknownHostException {
    InetAddress[] addresses;
    UnknownHostException unknownHostException = null;

    //lookups sometimes fail transiently, so retry up to pMaxAttempts times
    //with a pause between attempts
    for (int attempts=pMaxAttempts;attempts > 0;attempts--) {
      try {
        addresses = InetAddress.getAllByName(pHostName);
        return addresses;
      }
      catch (UnknownHostException uke) {
        //save this in case we need to throw it eventually
        unknownHostException = uke;

        if (attempts > 1) {
          try {
            Thread.currentThread().sleep(3000L);
          }
          catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
            throw uke;
          } //try
        } //if
      } //try
    } //for

    // With pMaxAttempts of zero or less no lookup is made and null is returned. Both callers treat
    // null as "no addresses" and answer false.
    if (unknownHostException != null) {
      throw unknownHostException;
    }

    return null;
  } //getHostInetAddresses (String)
  
} //class LocalHostTest
