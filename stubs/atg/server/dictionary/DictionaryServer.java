// Stand-in: the session backup (dictionary) server that atg.server.dictionary.DictionaryClient talks
// to. The real server is a separate program that is not part of this code; this one keeps the
// backed-up sessions in memory and answers the client's protocol, so that session backup and
// restore can run on this machine. Run: java atg.server.dictionary.DictionaryServer [port]
package atg.server.dictionary;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class DictionaryServer
{
  final long mStartTime = System.currentTimeMillis();
  final Map<String, Object[]> mSessions = new HashMap<String, Object[]>();  // names and values
  final ServerSocket mServerSocket;

  /** Listens on the given port (0 for any free one) of the loopback address */
  public DictionaryServer(int pPort) throws IOException {
    mServerSocket = new ServerSocket(pPort, 50, InetAddress.getLoopbackAddress());
    Thread t = new Thread(this::acceptLoop, "DictionaryServer");
    t.setDaemon(true);
    t.start();
  }

  public int getPort() { return mServerSocket.getLocalPort(); }

  public void close() throws IOException { mServerSocket.close(); }

  void acceptLoop() {
    while (!mServerSocket.isClosed()) {
      try {
        Socket s = mServerSocket.accept();
        Thread t = new Thread(() -> serve(s), "DictionaryServer-connection");
        t.setDaemon(true);
        t.start();
      }
      catch (IOException exc) { return; }
    }
  }

  void serve(Socket pSocket) {
    try (Socket s = pSocket) {
      DataInputStream in = new DataInputStream(s.getInputStream());
      DataOutputStream out = new DataOutputStream(s.getOutputStream());
      while (true) {
        int op = in.read();
        if (op < 0) return;
        if (op == DictionaryClient.OP_GET_START_TIME) out.writeLong(mStartTime);
        else if (op == DictionaryClient.OP_PUT) {
          String id = in.readUTF();
          int n = in.readInt();
          String[] names = new String[n];
          byte[][] values = new byte[n][];
          for (int i = 0; i < n; i++) {
            names[i] = in.readUTF();
            values[i] = new byte[in.readInt()];
            in.readFully(values[i]);
          }
          in.readBoolean();
          synchronized (mSessions) { mSessions.put(id, new Object[] { names, values }); }
          out.writeByte(1);
        }
        else if (op == DictionaryClient.OP_GET) {
          Object[] entry;
          synchronized (mSessions) { entry = mSessions.get(in.readUTF()); }
          if (entry == null) out.writeInt(-1);
          else {
            String[] names = (String[]) entry[0];
            byte[][] values = (byte[][]) entry[1];
            out.writeInt(names.length);
            for (int i = 0; i < names.length; i++) {
              out.writeUTF(names[i]);
              out.writeInt(values[i].length);
              out.write(values[i]);
            }
          }
        }
        else if (op == DictionaryClient.OP_DELETE) {
          synchronized (mSessions) { mSessions.remove(in.readUTF()); }
          out.writeByte(1);
        }
        else return;
        out.flush();
      }
    }
    catch (IOException exc) {}
  }

  public static void main(String[] pArgs) throws Exception {
    DictionaryServer server = new DictionaryServer(pArgs.length > 0 ? Integer.parseInt(pArgs[0]) : 0);
    System.out.println("Dictionary server listening on port " + server.getPort());
    Thread.currentThread().join();
  }
}
