package atg.server.loadmanagement;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Vector;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

/**
 * The load manager's agent for connection modules. It answers each
 * CMLDRP request with the servers that take requests and the probability,
 * worked out by the LoadBalancer, that a new session goes to each. The
 * requests come over TCP through a CmldrpServer or, when packetPort is
 * set, as UDP datagrams. A reply that comes back from another load
 * manager (handleCmPacket without a response packet) is kept as the
 * last report.
 */
public class CmAgentImpl extends GenericService implements CMLDRP
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/server/loadmanagement/CmAgentImpl.java#1 $";

  LoadBalancer mLoadBalancer;
  LoadDataCollector mLoadDataCollector;
  String[] mDrpServers;
  CmldrpServer mCmldrpServer;
  int mPacketPort;
  InetAddress mPacketHostAddr;
  DatagramSocket mPacketSocket;
  Vector mLastReport;

  //-------------------------------------
  // properties
  //-------------------------------------

  /** Works out the probabilities */
  public LoadBalancer getLoadBalancer () { return mLoadBalancer; }
  public void setLoadBalancer (LoadBalancer pLoadBalancer) { mLoadBalancer = pLoadBalancer; }

  /** The servers ("host:port" of their DRP servers) the load is spread over */
  public String[] getDrpServers () { return mDrpServers; }
  public void setDrpServers (String[] pDrpServers) { mDrpServers = pDrpServers; }

  /** The server the CMLDRP requests come through */
  public CmldrpServer getCmldrpServer () { return mCmldrpServer; }
  public void setCmldrpServer (CmldrpServer pCmldrpServer) { mCmldrpServer = pCmldrpServer; }

  /** The UDP port requests are also answered on; 0 for none */
  public int getPacketPort () { return mPacketPort; }
  public void setPacketPort (int pPacketPort) { mPacketPort = pPacketPort; }

  /** The address the UDP port is bound to; null for all */
  public InetAddress getPacketHostAddr () { return mPacketHostAddr; }
  public void setPacketHostAddr (InetAddress pAddr) { mPacketHostAddr = pAddr; }

  /** The servers of the last reply received from a load manager */
  public synchronized Vector getLastReport () { return mLastReport; }

  //-------------------------------------
  /** The current figures of the servers, with their probabilities */
  public Vector getServerStats () throws IOException {
    Vector stats = new Vector();
    if (mDrpServers != null) {
      for (int i = 0; i < mDrpServers.length; i++) {
        String server = mDrpServers[i].trim();
        int colon = server.lastIndexOf(':');
        stats.addElement(new LoadDistStats(InetAddress.getByName(server.substring(0, colon)),
                                           Integer.parseInt(server.substring(colon + 1))));
      }
    }
    if (mLoadBalancer != null) {
      double[] probs = mLoadBalancer.balance(stats);
      for (int i = 0; i < probs.length; i++) {
        LoadDistStats s = (LoadDistStats) stats.elementAt(i);
        s.setProbability(probs[i]);
        if (mLoadDataCollector != null) mLoadDataCollector.record(i, s);
      }
    }
    return stats;
  }

  //-------------------------------------
  /**
   * Handles a CMLDRP packet. With a response packet, pRequest is a
   * request: the reply is written into pResponse, whose length is set.
   * Without one, pRequest is a reply from a load manager and is kept.
   * @return true if pResponse holds a reply to send
   */
  public boolean handleCmPacket (DatagramPacket pRequest, DatagramPacket pResponse) {
    try {
      if (pResponse == null) {
        readReply(pRequest);
        return false;
      }
      Vector stats = getServerStats();
      int total = kReplyHeaderSize + kEntrySize * stats.size();
      atg.server.snmp.UdpPooledPacket.resizeBuffer(pResponse, total);
      byte[] out = pResponse.getData();
      System.arraycopy(pRequest.getData(), 0, out, 0, 6);
      out[kStatusOffset] = 0;
      out[kStatusOffset + 1] = kStatusOk;
      long now = System.currentTimeMillis();
      LoadDistStats.putInt(out, kTimeOffset, (int) (now >>> 32));
      LoadDistStats.putInt(out, kTimeOffset + 4, (int) now);
      out[kNumServersOffset] = (byte) (stats.size() >> 8);
      out[kNumServersOffset + 1] = (byte) stats.size();
      for (int i = 0; i < stats.size(); i++)
        ((LoadDistStats) stats.elementAt(i)).write(out, kReplyHeaderSize + kEntrySize * i);
      pResponse.setLength(total);
      if (isLoggingDebug()) logDebug("answered CMLDRP request from " + pRequest.getAddress());
      return true;
    }
    catch (IOException exc) {
      if (isLoggingError()) logError(exc);
      return false;
    }
  }

  /** Reads a reply into the last report */
  void readReply (DatagramPacket pReply) throws IOException {
    Vector report = readServers(pReply.getData());
    synchronized (this) { mLastReport = report; }
    if (isLoggingDebug()) logDebug("load manager reported " + report);
  }

  /** The server entries of a reply */
  public static Vector readServers (byte[] pData) throws IOException {
    int num = ((pData[kNumServersOffset] & 0xff) << 8) | (pData[kNumServersOffset + 1] & 0xff);
    Vector report = new Vector();
    for (int i = 0; i < num; i++)
      report.addElement(LoadDistStats.read(pData, kReplyHeaderSize + kEntrySize * i));
    return report;
  }

  //-------------------------------------
  // GenericService
  //-------------------------------------

  public void doStartService () throws ServiceException {
    if (mLoadBalancer != null) mLoadDataCollector = mLoadBalancer.makeLoadDataCollector();
    if (mPacketPort <= 0) return;
    try {
      mPacketSocket = new DatagramSocket(mPacketPort, mPacketHostAddr);
    }
    catch (SocketException exc) {
      throw new ServiceException(exc);
    }
    final DatagramSocket socket = mPacketSocket;
    Thread t = new Thread(getName() + "-packets") {
      public void run () {
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
          try {
            DatagramPacket request = new DatagramPacket(buf, buf.length);
            socket.receive(request);
            DatagramPacket response = new DatagramPacket(new byte[2048], 2048);
            if (handleCmPacket(request, response)) {
              response.setAddress(request.getAddress());
              response.setPort(request.getPort());
              socket.send(response);
            }
          }
          catch (IOException exc) {
            if (!socket.isClosed() && isLoggingError()) logError(exc);
          }
        }
      }
    };
    t.setDaemon(true);
    t.start();
  }

  public void doStopService () throws ServiceException {
    if (mPacketSocket != null) mPacketSocket.close();
    mPacketSocket = null;
  }
}
