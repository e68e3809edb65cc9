package atg.server.loadmanagement;

import atg.nucleus.ServiceException;
import atg.server.snmp.UdpPacketPool;
import atg.server.snmp.UdpPooledPacket;
import atg.server.tcp.RequestServer;
import atg.server.tcp.RequestServerHandler;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.Socket;

/**
 * A CmldrpServer listens for TCP Socket connections on a specific port
 * and manage each connection in a separated thread.  Each connection
 * is handled by a CmldrpRequestHandler, which passes the CMLDRP data
 * to the CmAgent.
 */
public class CmldrpRequestServer extends RequestServer implements CmldrpServer {
  //-------------------------------------
  // class version string
  //-------------------------------------
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/server/loadmanagement/CmldrpRequestServer.java#2 $$Change: 651448 $";

  protected UdpPacketPool mTxPacketPool;

  CmAgentImpl mAgent=null;
  public void setCmAgent(CmAgentImpl pAgent)
  {
    mAgent = pAgent;
  }

  public CmAgentImpl getCmAgent()
  {
    return mAgent;
  }

  protected InetAddress mCmldrpHostAddr=null;

  public InetAddress getCmldrpHostAddr()
  {
    // When no CMLDRP address has been set, this falls back to the server's own host address.
    if (mCmldrpHostAddr==null)
      return getHostAddr();
    else
      return mCmldrpHostAddr;
  }

  public void setCmldrpHostAddr(InetAddress pHostAddr)
  {
    mCmldrpHostAddr=pHostAddr;
  }

  public void setTxPacketPool(UdpPacketPool pPacketPool)
  {
    mTxPacketPool = pPacketPool;
  }

  public UdpPacketPool getTxPacketPool()
  {
    return mTxPacketPool;
  }

  /**
   * Create a handler associated with the request server
   */
  protected RequestServerHandler createHandler(ThreadGroup pGroup,
                                               String pThreadName,
                                               Socket pSocket) 
  {
    // Each accepted connection gets its own handler, bound to this server.
    return new CmldrpRequestHandler(pGroup,pThreadName,this,pSocket);
  }         

  /**
   * Sends the packet over a new TCP connection to the packet's address
   * and port, using a pooled packet for the response.
   */
  public void sendPacket(DatagramPacket pPacket)
  {
    UdpPooledPacket response = null;
    
    try {
      // The response packet comes from the pool and is checked back in the finally block even when
      // the connection or exchange fails.
      response = getTxPacketPool().co("managerResponse");
      Socket connection = new Socket(pPacket.getAddress(),pPacket.getPort());
      CmldrpRequestSender sender = new CmldrpRequestSender(this);
      
      // A new socket and sender are used for every packet, and the sender closes the socket
      // itself.
      sender.sendCmldrpRequest(pPacket,response.getDatagramPacket(),connection);
    } catch (Exception e) {
      if (isLoggingError())
        logError(e);
    } finally {
      try {
        if (response!=null) {
          getTxPacketPool().ci(response);
        }
      } catch (Exception e) {
        if (isLoggingError())
          logError(e);
      }
    }
    
  }

  public void startServer()
  {
    super.startServer();
  }
  

  /**
   * Starts the server if it is enabled and registers it with the CmAgent.
   */
  public void doStartService()
    throws ServiceException
  {
    if (getEnabled())
      startServer();

    // The agent is given this server even when it is disabled, because sendPacket does not need
    // the listener running. setCmAgent must have been called before the service starts.
    mAgent.setCmldrpServer(this);
  }
}
