package atg.server.dictionary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.SocketFactory;

/**
 * A connection to the dictionary server that backs up session data.
 * Each session is a set of DictionaryBindings kept under the session id.
 * <p>
 * The protocol: the client sends an operation byte and its arguments;
 * strings are UTF, values are serialized objects sent as a length and
 * bytes. 'T' answers the server's start time; 'P' (id, count, bindings,
 * notify) and 'D' (id) answer one byte; 'G' (id) answers a count of
 * bindings (-1 for an unknown session) and the bindings.
 */
public class DictionaryClient
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/server/dictionary/DictionaryClient.java#1 $";

  public static final int OP_GET_START_TIME = 'T';
  public static final int OP_PUT = 'P';
  public static final int OP_GET = 'G';
  public static final int OP_DELETE = 'D';

  Socket mSocket;
  DataInputStream mIn;
  DataOutputStream mOut;
  int mWrittenByteCount;

  //-------------------------------------
  public DictionaryClient(String pServerAddress, int pServerPort, long pConnectTimeout)
    throws IOException
  {
    this(pServerAddress, pServerPort, null, 0, pConnectTimeout, null);
  }

  public DictionaryClient(String pServerAddress, int pServerPort, long pConnectTimeout,
                          SocketFactory pSocketFactory)
    throws IOException
  {
    this(pServerAddress, pServerPort, null, 0, pConnectTimeout, pSocketFactory);
  }

  /**
   * Connects to the server, from the given local address and port when
   * one is given.
   */
  public DictionaryClient(String pServerAddress, int pServerPort, String pClientAddress, int pClientPort,
                          long pConnectTimeout, SocketFactory pSocketFactory)
    throws IOException
  {
    mSocket = (pSocketFactory != null ? pSocketFactory : SocketFactory.getDefault()).createSocket();
    boolean connected = false;
    try {
      if (pClientAddress != null)
        mSocket.bind(new InetSocketAddress(InetAddress.getByName(pClientAddress), pClientPort));
      mSocket.connect(new InetSocketAddress(pServerAddress, pServerPort), (int) pConnectTimeout);
      mIn = new DataInputStream(mSocket.getInputStream());
      mOut = new DataOutputStream(mSocket.getOutputStream());
      connected = true;
    }
    finally {
      if (!connected) {
        try {
          mSocket.close();
        }
        catch (IOException exc) {}
      }
    }
  }

  /** The number of bytes sent to the server so far */
  public int getWrittenByteCount() {
    return mWrittenByteCount + mOut.size();
  }

  //-------------------------------------
  /** The time the server started; a new time means the backups were lost */
  public synchronized long getStartTime() throws IOException
  {
    mOut.writeByte(OP_GET_START_TIME);
    mOut.flush();
    return mIn.readLong();
  }

  /**
   * Stores the bindings of a session, replacing those stored before.
   * @param pNotify whether the server is to tell the other servers of the change
   */
  public synchronized void put(String pSessionId, DictionaryBinding[] pBindings, boolean pNotify)
    throws IOException
  {
    mOut.writeByte(OP_PUT);
    mOut.writeUTF(pSessionId);
    mOut.writeInt(pBindings == null ? 0 : pBindings.length);
    for (int i = 0; pBindings != null && i < pBindings.length; i++) {
      mOut.writeUTF(pBindings[i].getName());
      byte[] value = serialize(pBindings[i].getValue());
      mOut.writeInt(value.length);
      mOut.write(value);
    }
    mOut.writeBoolean(pNotify);
    mOut.flush();
    mIn.readByte();
  }

  /** The bindings stored for a session, or null if there are none */
  public synchronized DictionaryBinding[] get(String pSessionId) throws IOException
  {
    mOut.writeByte(OP_GET);
    mOut.writeUTF(pSessionId);
    mOut.flush();
    int count = mIn.readInt();
    if (count < 0) return null;
    DictionaryBinding[] ret = new DictionaryBinding[count];
    for (int i = 0; i < count; i++) {
      String name = mIn.readUTF();
      byte[] value = new byte[mIn.readInt()];
      mIn.readFully(value);
      ret[i] = new DictionaryBinding(name, deserialize(value));
    }
    return ret;
  }

  /** Removes the bindings of a session */
  public synchronized void delete(String pSessionId) throws IOException
  {
    mOut.writeByte(OP_DELETE);
    mOut.writeUTF(pSessionId);
    mOut.flush();
    mIn.readByte();
  }

  public synchronized void close()
  {
    mWrittenByteCount += mOut.size();
    // a new wrapper counts from 0, so a later count or a second close adds nothing again
    mOut = new DataOutputStream(mOut);
    try {
      mSocket.close();
    }
    catch (IOException exc) {}
  }

  //-------------------------------------
  static byte[] serialize(Serializable pValue) throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ObjectOutputStream out = new ObjectOutputStream(bytes);
    out.writeObject(pValue);
    out.close();
    return bytes.toByteArray();
  }

  static Serializable deserialize(byte[] pBytes) throws IOException
  {
    ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(pBytes)) {
      protected Class resolveClass(java.io.ObjectStreamClass pDesc) throws IOException, ClassNotFoundException {
        return Class.forName(pDesc.getName(), false, Thread.currentThread().getContextClassLoader());
      }
    };
    try {
      return (Serializable) in.readObject();
    }
    catch (ClassNotFoundException exc) {
      throw new IOException(exc.toString());
    }
  }
}
