package atg.server.snmp;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * A list of network entities, each a host address and a port, such as
 * the load managers a server reports to.
 */
public class IpEntityList
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/server/snmp/IpEntityList.java#1 $";

  ArrayList mAddresses = new ArrayList();
  ArrayList mPorts = new ArrayList();

  //-------------------------------------
  /**
   * Adds the entity at pHost:pPort.
   * @return false if the entity is in the list already
   * @exception UnknownHostException if the host cannot be resolved
   */
  public synchronized boolean addEntry (String pHost, int pPort) throws UnknownHostException {
    InetAddress addr = InetAddress.getByName(pHost);
    for (int i = 0; i < mAddresses.size(); i++)
      if (addr.equals(mAddresses.get(i)) && getPort(i) == pPort) return false;
    mAddresses.add(addr);
    mPorts.add(Integer.valueOf(pPort));
    return true;
  }

  /** The number of entities */
  public synchronized int size () { return mAddresses.size(); }

  /** The address of entity pIndex */
  public synchronized InetAddress getAddress (int pIndex) { return (InetAddress) mAddresses.get(pIndex); }

  /** The port of entity pIndex */
  public synchronized int getPort (int pIndex) { return ((Integer) mPorts.get(pIndex)).intValue(); }
}
