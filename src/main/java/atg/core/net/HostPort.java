package atg.core.net;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * <code>HostPort</code> is used to represent a particular host and port.
 */
public class HostPort {

///////////////////////////////////////////////////////////////////////////////
// Constants
///////////////////////////////////////////////////////////////////////////////

  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/net/HostPort.java#2 $$Change: 651448 $";

  
///////////////////////////////////////////////////////////////////////////////
// Properties 
///////////////////////////////////////////////////////////////////////////////

  //-------------------------------------
  // property: HostName
  String mHostName;

  /**
   * Sets the hostname of the destination host.
   */
  public void setHostName(String pHostName) {
    // The cached mInetAddress is not reset here, so an address that was already resolved stays in
    // use after the name changes.
    mHostName = pHostName;
  }

  /**
   * Returns the hostname of the destination host.
   */
  public String getHostName() {
    return mHostName;
  }

  //-------------------------------------
  // property: Port
  int mPort;

  /**
   * Sets the port on the destination host.
   */
  public void setPort(int pPort) {
    // No range check is made on the port.
    mPort = pPort;
  }

  /**
   * Returns the port on the destination host.
   */
  public int getPort() {
    return mPort;
  }

///////////////////////////////////////////////////////////////////////////////
// Member Variables
///////////////////////////////////////////////////////////////////////////////

  //-------------------------------------
  InetAddress mInetAddress;

///////////////////////////////////////////////////////////////////////////////
// Public Methods
///////////////////////////////////////////////////////////////////////////////

  //-------------------------------------
  /**
   * Returns the <code>InetAddress</code> that this <code>HostPort</code>
   * describes, or null if the host cannot be resolved.
   */
  public InetAddress getInetAddress(){
    // The lookup runs once and is then cached. A failed lookup leaves null, so the next call tries
    // again. A null host name resolves to the loopback address.
    if (mInetAddress == null) {
      try { mInetAddress = InetAddress.getByName(getHostName()); }
      catch(UnknownHostException uhe){}
    }
    return mInetAddress;
  }

  /**
   * Empty Constructor
   */
  public HostPort() {
  }

  /**
   * Convenience constructor which calls the associated setters
   * with the arguments.
   */
  public HostPort(String pHostName, int pPort) {
    // Going through the setters keeps any override of them in effect.
    setHostName(pHostName);
    setPort(pPort);
  }
} // HostPort
