/*
 * Sends one CMLDRP request over a TCP socket and reads back the reply. The request bytes are
 * written unchanged, then a fixed-size reply header is read; the entry count at kNumServersOffset
 * says how many fixed-size entries follow. The response buffer is grown to fit those entries, and
 * the whole reply goes to the bound server's CmAgent. The socket-taking overload stores the
 * buffered streams in fields that the two-argument overload then uses, so it has to run first.
 * main builds a sample request and sends it to a host and port given as arguments.
 */
package atg.server.loadmanagement;

import atg.server.snmp.UdpPooledPacket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.Socket;

public class CmldrpRequestSender implements CMLDRP {
  //-------------------------------------
  // class version string
  //-------------------------------------
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/server/loadmanagement/CmldrpRequestSender.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Variables
  //-------------------------------------

  protected CmldrpRequestServer mCmldrpRequestServer;
  
  protected Socket mSocket;
  protected InputStream mSocketIn;
  protected OutputStream mSocketOut;
  protected java.io.BufferedInputStream mBuffSocketIn;
  protected java.io.BufferedOutputStream mBuffSocketOut;

  //-------------------------------------
  // Methods
  //-------------------------------------
  
  /**
   * Constructor
   */
  public CmldrpRequestSender()
  {
  }
  
  /**
   * Binding a server enables logging and handing replies to its CmAgent; with the no-argument
   * constructor both are skipped.
   */
  public CmldrpRequestSender(CmldrpRequestServer pServer)
  {
    mCmldrpRequestServer = pServer;
  }

  /**
   * This method is called for each request.
   */
  public synchronized void sendCmldrpRequest(DatagramPacket pRequest,
                                             DatagramPacket pResponse,
                                             Socket pSocket) 
  {
    try {
      mSocket = pSocket;
      mSocketIn  = pSocket.getInputStream();
      mSocketOut = pSocket.getOutputStream();
      mBuffSocketIn = new BufferedInputStream(mSocketIn);
      mBuffSocketOut = new BufferedOutputStream(mSocketOut);
      // The two-argument overload reads and writes only through the buffered stream fields set
      // just above.
      sendCmldrpRequest(pRequest,pResponse);
    } catch (IOException exc) {
      if (mCmldrpRequestServer != null && mCmldrpRequestServer.isLoggingDebug())
        mCmldrpRequestServer.logDebug(exc);
    } finally {
      // The socket is closed whether or not the exchange succeeded; errors from close are ignored.
      try {
        if (pSocket != null)
          pSocket.close();
      } catch (IOException exc) {
      }
    }
  } 

  public void sendCmldrpRequest(DatagramPacket pRequest,
                                DatagramPacket pResponse) throws IOException
  {
    byte[] data = pRequest.getData();
    // The first two bytes form an unsigned big-endian number that is only printed; main's request
    // starts 0x00,0x01, giving 1.
    int num = data[0] & 0xff;
    num <<= 8;
    num |= data[ 1] & 0xff;  
    System.err.println("Num found = "+num);
    System.err.println(pRequest.getLength());
    
    // Only the first getLength() bytes are sent; main's packet keeps its length of 500, so all 500
    // bytes go out.
    mBuffSocketOut.write(data,0,pRequest.getLength());
    mBuffSocketOut.flush();
    
    data = pResponse.getData();
    // The request has already been sent when a response buffer under 100 bytes is rejected, so its
    // reply is never read.
    if (data.length < 100) {
      if (mCmldrpRequestServer != null && mCmldrpRequestServer.isLoggingError())
        mCmldrpRequestServer.logError("CMLDRP(TCP) sender default packet size too small.");
      return;
    }
    
    // Pre read the 18-byte header; the number of dynamos is in bytes 16 and 17
    
    if (!CmldrpRequestHandler.readFully(mBuffSocketIn,data,0,kReplyHeaderSize)) {
      if (mCmldrpRequestServer != null && mCmldrpRequestServer.isLoggingError())
        mCmldrpRequestServer.logError("CMDLRP(TCP) sender protocol error, missing header");
      return;
    }

    // Find out the number of registered dynamos
    int numDynamos = data[kNumServersOffset] & 0xff;
    // The count is unsigned big-endian, so it ranges from 0 to 65535.
    numDynamos <<= 8;
    numDynamos |= data[kNumServersOffset + 1] & 0xff;

    // Grow the buffer if the dynamo entries don't fit
    int total = (kEntrySize*numDynamos)+kReplyHeaderSize;

    // For 3 entries, total is 3*kEntrySize+kReplyHeaderSize. When that exceeds the buffer, it is
    // resized and data is fetched again so the next read fills the packet's current array.
    if (total > data.length) {
      UdpPooledPacket.resizeBuffer(pResponse,total);
      data = pResponse.getData();
    }

    // With zero entries nothing more is read and the reply still reaches the agent.
    if (!CmldrpRequestHandler.readFully(mBuffSocketIn,data,kReplyHeaderSize,numDynamos*kEntrySize)) {
      if (mCmldrpRequestServer != null && mCmldrpRequestServer.isLoggingError())
        mCmldrpRequestServer.logError("CmldrpRequestSender: protocol error, missing header");
      return;
    }

    if (mCmldrpRequestServer != null) {
      CmAgentImpl agent = mCmldrpRequestServer.getCmAgent();
      if (agent != null) {
        // The reply is passed as the request with a null response, and the agent's result is
        // ignored.
        agent.handleCmPacket(pResponse,null);
      }
    }
  } 
  
  public static void main(String[] pArgs) 
  {
    try {
      String host = pArgs[0];
      int port = Integer.parseInt(pArgs[1]);
      int localport = Integer.parseInt(pArgs[2]);
      
      System.out.println("Host = "+host);
      System.out.println("Port = "+port);
      System.out.println("LocalPort = "+localport);
      
      java.net.Socket connection = new java.net.Socket(host,port);
      CmldrpRequestSender cmldrpConnection = new CmldrpRequestSender();
      InetAddress localAddress=null;
      localAddress=InetAddress.getLocalHost();

      DatagramPacket request = new DatagramPacket(new byte[500],500);
      DatagramPacket response = new DatagramPacket(new byte[500],500);

      byte[] requestPacket = request.getData();
      String id = "CmldrpRequestSender at "+localAddress+":"+localport;
      int cnt=0;
      requestPacket[cnt++] = (byte) 0x00;		// timestamp
      requestPacket[cnt++] = (byte) 0x01;
      requestPacket[cnt++] = (byte) 0xda;
      requestPacket[cnt++] = (byte) 0xba;
      requestPacket[cnt++] = (byte) 0x00;		// MAGIC
      requestPacket[cnt++] = (byte) 0x00;
      // The id length is written high byte first, the order the handler reads it at
      // kIdLengthOffset.
      requestPacket[cnt++] = (byte)((id.length()>>8) & 0xff);	// Id Length
      requestPacket[cnt++] = (byte) (id.length() & 0xff);
      // This getBytes overload copies one byte per char, so exactly id.length() bytes follow the
      // header.
      id.toString().getBytes(0,id.length(),requestPacket,cnt);
      cnt+=id.length();
      
      cmldrpConnection.sendCmldrpRequest(request,response,connection);
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }
}
