package atg.distributor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;

import atg.server.tcp.RequestServer;
import atg.server.tcp.RequestServerHandler;

/**
 * The distributor server: stores the files DistributorSenders send it
 * under its document root (see DistributorSender for the protocol).
 * Each connection carries one file after another.
 */
public class DistributorServer extends RequestServer
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/distributor/DistributorServer.java#1 $";

  File mDocumentRoot;

  /** Where the files are stored */
  public File getDocumentRoot () { return mDocumentRoot; }
  public void setDocumentRoot (File pDocumentRoot) { mDocumentRoot = pDocumentRoot; }

  //-------------------------------------
  protected RequestServerHandler createHandler (ThreadGroup pGroup, String pThreadName, Socket pSocket) {
    return new RequestServerHandler(pGroup, pThreadName, this, pSocket) {
      protected void handleRequest (Socket pSocket) {
        try {
          DataInputStream in = new DataInputStream(new BufferedInputStream(pSocket.getInputStream()));
          DataOutputStream out = new DataOutputStream(new BufferedOutputStream(pSocket.getOutputStream()));
          while (true) {
            int op;
            try { op = in.readByte(); }
            catch (EOFException exc) { return; }
            if (op != DistributorSender.PUT) throw new IOException("bad distributor request " + op);
            String path = in.readUTF();
            long version = in.readLong();
            long length = in.readLong();
            if (length < 0 || length > Integer.MAX_VALUE) throw new IOException("bad distributor length " + length);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (long left = length; left > 0; ) {
              int n = in.read(chunk, 0, (int) Math.min(chunk.length, left));
              if (n < 0) throw new EOFException();
              buffer.write(chunk, 0, n);
              left -= n;
            }
            byte[] data = buffer.toByteArray();
            String message = store(path, version, data);
            out.writeByte(message == null ? 0 : 1);
            out.writeUTF(message == null ? "stored" : message);
            out.flush();
          }
        }
        catch (IOException exc) {
          if (isLoggingError()) logError(exc);
        }
      }
    };
  }

  /**
   * Stores a file under the document root.
   * @return null when stored, otherwise why not
   */
  String store (String pPath, long pVersion, byte[] pData) {
    if (mDocumentRoot == null) return "no documentRoot";
    File file = new File(mDocumentRoot, pPath);
    try {
      if (!file.getCanonicalPath().startsWith(mDocumentRoot.getCanonicalPath() + File.separator))
        return "path outside the document root: " + pPath;
      file.getParentFile().mkdirs();
      Files.write(file.toPath(), pData);
      if (pVersion > 0) file.setLastModified(pVersion);
      if (isLoggingDebug()) logDebug("stored " + file);
      return null;
    }
    catch (IOException exc) {
      if (isLoggingError()) logError(exc);
      return exc.toString();
    }
  }
}
