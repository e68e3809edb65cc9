package atg.server.loadmanagement;

import atg.server.snmp.UdpPacketPool;

import java.net.DatagramPacket;
import java.net.InetAddress;

/**
 * A CmldrpServer manages messages formated per the CMLDRP
 * (Connection Manager to Load Distribution Protocol).
 * To communicate with a given CmldrpServer,
 * it needs to have access to the host name (or the InetAddress) and
 * the port. In addition, each CmldrpServer is associated with
 * a CmAgent to handle the CMLDRP request sent to it.
 */
public interface CmldrpServer {
  //-------------------------------------
  // class version string
  //-------------------------------------
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/server/loadmanagement/CmldrpServer.java#2 $$Change: 651448 $";

  /**
   * This returns the agent that handles the CMLDRP packets this server reads and decides whether a
   * reply is sent. The implementation returns null until an agent is set, and callers skip the
   * packet in that case.
   */
  public CmAgentImpl getCmAgent();
  
  /**
   * Method to set the port on which this CmldrpServer communicates
   */
  public void setPort(int pPort);

  /**
   * Method to get the port on which this CmldrpServer communicates
   */
  public int getPort();

  /**
   * Method to get the address of the machine where this CmldrpServer is
   * receiving requests from.
   */
  public InetAddress getHostAddr();

  /**
   * Method to set the address of the machine where this CmldrpServer is
   * receiving requests from.
   */
  public void setHostAddr(InetAddress pHostAddr);

  /**
   * Method to return the name of the machine used by this CmldrpServer
   */
  public String getHostName();

  /**
   * Method to retrieve the address for the Connection Manager
   */
  public InetAddress getCmldrpHostAddr();

  /**
   * Method to set the address for the Connection Manager
   */
  public void setCmldrpHostAddr(InetAddress pHostAddr);


  /**
   * Starts the server.
   */
  public void startServer();

  /**
   * Send a datagram packet of CMLDRP data to the Connection Manager.
   */
  public void sendPacket(DatagramPacket pPacket);

  /**
   * Method to return the packet pool to be used when sending packets
   */
  public UdpPacketPool getTxPacketPool();
}
