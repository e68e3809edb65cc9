package atg.server.loadmanagement;

import atg.core.util.DictionaryThreadKey;
import atg.server.tcp.RequestServerHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.Socket;

/**
 * A CmldrpRequestHandler is a subclass of RequestServerHandler that
 * is used to handling the request of the CmldrpRequestServer.
 */
public class CmldrpRequestHandler extends RequestServerHandler implements CMLDRP {
  //-------------------------------------
  // class version string
  //-------------------------------------
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/server/loadmanagement/CmldrpRequestHandler.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Variables
  //-------------------------------------

  protected CmldrpRequestServer mCmldrpRequestServer;

  protected Socket mSocket;
  protected InputStream mSocketIn;
  protected OutputStream mSocketOut;
  protected java.io.BufferedInputStream mBuffSocketIn;
  protected java.io.BufferedOutputStream mBuffSocketOut;

  protected int mPacketSize = 2048;

  /**
   * Method to set the size of the UDP datagram.  Should always be at least
   * 100.
   */
  public void setPacketSize(int pSize)
  {
    mPacketSize=pSize;
  }

  /**
   * Method to get the size of the UDP datagram
   */
  public int getPacketSize()
  {
    return mPacketSize;
  }

  //-------------------------------------
  // Methods
  //-------------------------------------

  /**
   * Dictionary key for the dictionary thread to make a request packet
   */
  DictionaryThreadKey mRequestPacketKey = new DictionaryThreadKey() {
      public Object createObject() {
        // The buffer is sized from getPacketSize() when createObject runs, and the packet's length
        // is set to the whole buffer.
        return new DatagramPacket( new byte[getPacketSize()],
                                   getPacketSize());
      }
    };

  DictionaryThreadKey mResponsePacketKey = new DictionaryThreadKey() {
      public Object createObject() {
        return new DatagramPacket( new byte[getPacketSize()],
                                   getPacketSize());
      }
    };

  
  /**
   * Constructor
   */
  public CmldrpRequestHandler(ThreadGroup pGroup,
                              String pThreadName,
                              CmldrpRequestServer pServer,
                              Socket pSocket) 
  {
    // The handler keeps its own reference to the server so it can reach the CmAgent and the
    // logging settings.
    super(pGroup, pThreadName, pServer, pSocket);
    mCmldrpRequestServer = pServer;
  }

  /**
   * This method is called for each request.
   */
  protected void handleRequest(Socket pSocket)
  {
    try {
      // The streams are kept in fields so handleCmldrpRequest and handleCmPacket can use them, and
      // they are replaced on every request.
      mSocket = pSocket;
      mSocketIn  = pSocket.getInputStream();
      mSocketOut = pSocket.getOutputStream();
      mBuffSocketIn = new java.io.BufferedInputStream(mSocketIn);
      mBuffSocketOut = new java.io.BufferedOutputStream(mSocketOut);
      
      handleCmldrpRequest();
    } catch (java.io.IOException exc) {
      if (mCmldrpRequestServer.isLoggingDebug())
        mCmldrpRequestServer.logDebug(exc);
    } finally {
      try {
        // The socket is closed after every request, whether or not it succeeded, so each
        // connection carries one request and at most one reply.
        if (pSocket != null)
          pSocket.close();
      } catch (java.io.IOException exc) {
      }
    }
  } 

  /**
   * Reads one CMLDRP request from the socket and passes it to the CmAgent.
   */
  protected void handleCmldrpRequest() throws IOException
  {
    DatagramPacket request = (DatagramPacket)
        atg.core.util.DictionaryThread.getObject(mRequestPacketKey);
    
    // The peer's address and port are copied onto the packet so the agent can see where the
    // request came from.
    request.setAddress(mSocket.getInetAddress());
    request.setPort(mSocket.getPort());
    byte[] data = request.getData();
    // 100 bytes is the smallest buffer accepted here, so a packet size set below 100 makes every
    // request be dropped after an error is logged.
    if (data.length < 100) {
      if (mCmldrpRequestServer.isLoggingError())
        mCmldrpRequestServer.logError("CMLDRP(TCP): default packet size too small.");
      return;
    }

    // Pre read the 8-byte header; the id length is in bytes 6 and 7
    if (!readFully(mBuffSocketIn,data,0,kRequestHeaderSize)) {
      if (mCmldrpRequestServer.isLoggingError())
        mCmldrpRequestServer.logError("CMLDRP(TCP): protocol error, missing header");
      return;
    }

    // Read the first two header bytes
    int num = data[0] & 0xff;
    num <<= 8;
    num |= data[ 1] & 0xff;

    // The id length is a big-endian unsigned 16-bit value from 0 to 65535. For example, 0x00 0x2a
    // gives 42, so total is 50.
    int idLength = data[kIdLengthOffset] & 0xff;
    idLength <<= 8;
    idLength |= data[kIdLengthOffset + 1] & 0xff;

    // Grow the buffer if the id doesn't fit
    int total = idLength+kRequestHeaderSize;

    if (total > data.length) {
      // data is fetched again after resizing so the id is read into the buffer the packet now
      // holds.
      atg.server.snmp.UdpPooledPacket.resizeBuffer(request,total);
      data = request.getData();
    }

    if (!readFully(mBuffSocketIn,data,kRequestHeaderSize,idLength)) {
      if (mCmldrpRequestServer.isLoggingError())
        mCmldrpRequestServer.logError("CMLDRP(TCP): protocol error, missing id");
      return;
    }

    DatagramPacket response = (DatagramPacket)
        atg.core.util.DictionaryThread.getObject(mResponsePacketKey);
    
    // A reply is written only when the agent's handleCmPacket returns true.
    handleCmPacket(request,response);
  }

  /**
   * Reads exactly pLen bytes from pIn into pData at pOff; returns false if the stream ends first.
   */
  static boolean readFully(InputStream pIn, byte[] pData, int pOff, int pLen) throws IOException
  {
    while (pLen > 0) {
      int n = pIn.read(pData, pOff, pLen);
      if (n == -1)
        return false;
      pOff += n;
      pLen -= n;
    }
    return true;
  }

  protected void handleCmPacket(DatagramPacket pRequest, DatagramPacket pResponse) throws IOException
  {
    if (mCmldrpRequestServer!=null) {
      CmAgentImpl agent = mCmldrpRequestServer.getCmAgent();
      if ((agent!=null) && (agent.handleCmPacket(pRequest,pResponse))) {
        byte[] data = pResponse.getData();
        // Only the first getLength() bytes are sent. The flush is needed because output is
        // buffered and the socket is closed right after.
        mBuffSocketOut.write(data,0,pResponse.getLength());
        mBuffSocketOut.flush();
      }
    }
  }
}
