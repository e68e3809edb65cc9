package atg.server.loadmanagement;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Vector;

import atg.server.snmp.IpEntityList;

/**
 * Checks load managers: tx sends a CMLDRP request to each, rx reads
 * their replies and prints the servers each reports. Over UDP the
 * requests go out from the local port; over TCP each manager gets a
 * connection of its own.
 */
public class LoadManagerTester implements CMLDRP
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/server/loadmanagement/LoadManagerTester.java#1 $";

  IpEntityList mManagers;
  int mLocalPort;
  int mTimeout;
  boolean mUseTcp;
  DatagramSocket mDatagramSocket;
  Socket[] mSockets;
  Vector mReports = new Vector();

  //-------------------------------------
  /**
   * @param pManagers the load managers
   * @param pLocalPort the local UDP port
   * @param pTimeout how long rx waits for a reply, in milliseconds
   * @param pUseTcp true to talk CMLDRP over TCP
   */
  public LoadManagerTester (IpEntityList pManagers, int pLocalPort, int pTimeout, boolean pUseTcp) {
    mManagers = pManagers;
    mLocalPort = pLocalPort;
    mTimeout = pTimeout;
    mUseTcp = pUseTcp;
  }

  /** The servers each manager reported (a Vector of LoadDistStats each), after rx */
  public Vector getReports () { return mReports; }

  //-------------------------------------
  /** A request identifying this tester */
  byte[] makeRequest () {
    String id = "LoadManagerTester:" + mLocalPort;
    byte[] req = new byte[kRequestHeaderSize + id.length()];
    LoadDistStats.putInt(req, 0, (int) (System.currentTimeMillis() / 1000));
    req[kIdLengthOffset] = (byte) (id.length() >> 8);
    req[kIdLengthOffset + 1] = (byte) id.length();
    for (int i = 0; i < id.length(); i++) req[kRequestHeaderSize + i] = (byte) id.charAt(i);
    return req;
  }

  /** Sends a request to each manager */
  public void tx () throws IOException {
    byte[] req = makeRequest();
    if (mUseTcp) {
      mSockets = new Socket[mManagers.size()];
      try {
        for (int i = 0; i < mSockets.length; i++) {
          mSockets[i] = new Socket(mManagers.getAddress(i), mManagers.getPort(i));
          mSockets[i].setSoTimeout(mTimeout);
          OutputStream out = mSockets[i].getOutputStream();
          out.write(req);
          out.flush();
        }
      }
      catch (IOException e) {
        for (int i = 0; i < mSockets.length; i++) if (mSockets[i] != null) try { mSockets[i].close(); } catch (IOException ignore) {}
        throw e;
      }
    }
    else {
      mDatagramSocket = new DatagramSocket(mLocalPort);
      mDatagramSocket.setSoTimeout(mTimeout);
      for (int i = 0; i < mManagers.size(); i++)
        mDatagramSocket.send(new DatagramPacket(req, req.length, mManagers.getAddress(i), mManagers.getPort(i)));
    }
  }

  /**
   * Reads one reply from each manager and prints it.
   * @exception java.io.InterruptedIOException if a manager does not answer in time
   */
  public void rx () throws IOException {
    mReports.clear();
    try {
      for (int i = 0; i < mManagers.size(); i++) {
        byte[] data;
        InetAddress from;
        if (mUseTcp) {
          DataInputStream in = new DataInputStream(mSockets[i].getInputStream());
          byte[] head = new byte[kReplyHeaderSize];
          in.readFully(head);
          int num = ((head[kNumServersOffset] & 0xff) << 8) | (head[kNumServersOffset + 1] & 0xff);
          data = new byte[kReplyHeaderSize + kEntrySize * num];
          System.arraycopy(head, 0, data, 0, head.length);
          in.readFully(data, head.length, data.length - head.length);
          from = mSockets[i].getInetAddress();
        }
        else {
          DatagramPacket reply = new DatagramPacket(new byte[65536], 65536);
          mDatagramSocket.receive(reply);
          data = reply.getData();
          from = reply.getAddress();
        }
        Vector servers = CmAgentImpl.readServers(data);
        mReports.addElement(servers);
        System.out.println("load manager " + from.getHostAddress() + ": " + servers.size() + " server(s)");
        for (int s = 0; s < servers.size(); s++) System.out.println("  " + servers.elementAt(s));
      }
    }
    finally {
      if (mSockets != null) for (int i = 0; i < mSockets.length; i++) if (mSockets[i] != null) mSockets[i].close();
      if (mDatagramSocket != null) mDatagramSocket.close();
    }
  }
}
