/*
 * Encodes and decodes the file deployment conversation over a pair of streams. The source calls
 * sendHeaders, then sendCommand once per command, then sendClose; each writes a request, flushes
 * it and then reads the reply, because the target answers only once the whole request has arrived.
 * On the target, handleReceiving reads the same sequence and answers each step through a
 * DeploymentReceiverActor. Both sides use the same static string and message helpers, so any
 * change to what one side writes must be matched in what the other reads, byte for byte.
 */
package atg.deployment.file;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The wire protocol between a file deployment source and a FileDeploymentServer.
 * <p>
 * Everything is written with a DataOutputStream. Strings are an int byte length (-1 for null)
 * followed by UTF-8 bytes; a string longer than the actor's maximum string length ends the
 * connection. A reply ("message") is a boolean, then, when true, the error level, code and text.
 * <ul>
 * <li>header: MAGIC, VERSION, deployment id, number of info entries, key/value strings;
 *     answered by a message.
 * <li>file command: 'F', operation code, file path, component path, last modified, size,
 *     checksum, compression code. Add and update are answered by a message and a transfer id
 *     (a string, null when nothing is to be sent); with an id the content follows as chunks (an
 *     int length and the bytes, ended by length 0, or by -1 when the source could not read the
 *     content, which the target then does not commit) and the commit is answered by a message.
 *     Delete and checksum are answered by a message.
 * <li>component command: 'C', component path, operation; answered by a message.
 * <li>close: 'X'; answered by a message.
 * </ul>
 */
public class DeploymentProtocolImpl implements DeploymentProtocol, DeploymentConstants
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/file/DeploymentProtocolImpl.java#2 $$Change: 651448 $";

  /** "ATGD" */
  public static final int MAGIC = 0x41544744;
  /**
   * The receiver accepts only this exact value and ends the connection with an IOException for any
   * other.
   */
  public static final int VERSION = 1;

  /**
   * Command bytes are read with in.read(), which returns -1 at end of stream, so they never
   * collide with the end-of-stream case.
   */
  static final byte CMD_FILE = 'F';
  static final byte CMD_COMPONENT = 'C';
  static final byte CMD_CLOSE = 'X';

  /**
   * Sizes the sender's read buffer and the receiver's copy buffer; the receiver splits any larger
   * announced chunk into pieces of this size, so the two sides need not agree on it.
   */
  static final int CHUNK_SIZE = 8192;

  //-------------------------------------
  // Receiving (target side)
  //-------------------------------------

  public void handleReceiving(InputStream pInputStream, OutputStream pOutputStream,
                              DeploymentReceiverActor pDeployment) throws IOException
  {
    DataInputStream in = new DataInputStream(pInputStream);
    DataOutputStream out = new DataOutputStream(pOutputStream);
    // The same limit governs every readString call on this connection; zero or negative means no
    // limit.
    int max = pDeployment.getMaximumStringLength();
    // The finally block runs connectionClosed on every exit, including the IOExceptions thrown for
    // a bad header, an oversized string or an unknown command.
    try {
      // header
      if (in.readInt() != MAGIC)
        throw new IOException("not a file deployment connection");
      int version = in.readInt();
      if (version != VERSION)
        throw new IOException("unsupported file deployment protocol version " + version);
      // The id may come back as null if the source wrote a length of -1.
      String id = readString(in, max);
      int n = in.readInt();
      Map info = new HashMap();
      for (int i = 0; i < n; i++) {
        String key = readString(in, max);
        // Because the map is a HashMap, a repeated key keeps the last value sent.
        info.put(key, readString(in, max));
      }
      // The id is registered before the info is checked; an info failure goes back only in the
      // header reply, and the command loop still runs afterwards.
      pDeployment.addDeploymentId(id);
      FileDeploymentError headerError = null;
      try {
        pDeployment.addDeploymentInfo(info);
      }
      catch (DeploymentTargetException exc) {
        headerError = new FileDeploymentError(exc);
      }
      writeMessage(out, headerError);
      out.flush();

      // commands
      while (true) {
        // A result of -1 means the source closed the stream without sending 'X'; the method then
        // returns without writing a reply.
        int cmd = in.read();
        if (cmd < 0 || cmd == CMD_CLOSE) {
          if (cmd == CMD_CLOSE) {
            writeMessage(out, null);
            out.flush();
          }
          return;
        }
        if (cmd == CMD_COMPONENT) {
          String component = readString(in, max);
          String operation = readString(in, max);
          // The actor's result is written as the reply; null is sent as the success flag alone.
          writeMessage(out, pDeployment.componentOperation(operation, component));
        }
        else if (cmd == CMD_FILE) {
          receiveFile(in, out, pDeployment, max);
        }
        else {
          // After an unknown byte the reader cannot tell where the next command starts, so the
          // connection is ended.
          throw new IOException("unknown file deployment command " + cmd);
        }
        // Each reply is flushed here, because the source blocks in readMessage until it arrives.
        out.flush();
      }
    }
    finally {
      pDeployment.connectionClosed();
    }
  }

  void receiveFile(DataInputStream in, DataOutputStream out, DeploymentReceiverActor pDeployment, int pMax)
    throws IOException
  {
    // The fields are read in exactly the order that sendFile writes them.
    int op = in.readInt();
    String path = readString(in, pMax);
    String component = readString(in, pMax);
    long lastModified = in.readLong();
    long size = in.readLong();
    long checksum = in.readLong();
    int compression = in.readInt();
    FileOperationReturn ret;
    switch (op) {
      case DEPLOYMENT_FILE_OP_ADD:
        ret = pDeployment.fileOperationAdd(path, component, lastModified, size, checksum, compression);
        break;
      case DEPLOYMENT_FILE_OP_UPDATE:
        ret = pDeployment.fileOperationUpdate(path, component, lastModified, size, checksum, compression);
        break;
      case DEPLOYMENT_FILE_OP_DELETE:
        // Delete and checksum carry no content and no transfer id, so only the message is written.
        writeMessage(out, pDeployment.fileOperationDelete(path, component, lastModified).getMessage());
        return;
      case DEPLOYMENT_FILE_OP_CHECKSUM:
        writeMessage(out, pDeployment.fileOperationChecksum(path, component, lastModified, size, checksum).getMessage());
        return;
      // By this point every field has been consumed, so the stream stays aligned; the error reply
      // carries no transfer id, which matches the sender, because it reads only a message for
      // operations other than add and update.
      default:
        FileDeploymentError e = new FileDeploymentError();
        e.setErrorLevel(ERROR_LEVEL_COMMAND_ERROR);
        e.setErrorCode("deploymentProtocolBadOperation");
        e.setErrorMessage("unknown file operation " + op);
        writeMessage(out, e);
        return;
    }
    writeMessage(out, ret.getMessage());
    String id = ret.getOperationId();
    writeString(out, id);
    out.flush();
    // A null id means there is nothing to send; the sender reads the same null and sends no
    // chunks.
    if (id == null)
      return;

    // content
    OutputStream target = null;
    // Only the first error is kept; later failures do not replace it.
    FileDeploymentError error = null;
    try {
      // If no stream can be obtained, the chunks are still read and thrown away so that the next
      // command lines up.
      target = pDeployment.getTransferStream(id);
    }
    catch (DeploymentTargetException exc) {
      error = new FileDeploymentError(exc);
    }
    long total = 0;
    long maxSize = pDeployment.getMaximumFileSize();
    byte[] buf = new byte[CHUNK_SIZE];
    int len;
    // Holds the bytes still unread in the current chunk; a new length is read only once it reaches
    // 0. Example: a chunk of 20000 is read as pieces of 8192, 8192 and 3616, and then the next
    // length is read. A length of 0 ends the loop normally; -1 ends it to signal a failure at the
    // source.
    int remaining = 0;
    while (remaining > 0 || (remaining = in.readInt()) > 0) {
      len = Math.min(remaining, buf.length);
      remaining -= len;
      in.readFully(buf, 0, len);
      total += len;
      // Once the file is over the limit, writing stops but reading goes on to drain the remaining
      // chunks. Example: with a limit of 10000, the second 8192-byte piece brings the total to
      // 16384 and sets the error. A limit of zero or less means no limit.
      if (maxSize > 0 && total > maxSize && error == null) {
        error = new FileDeploymentError();
        error.setErrorLevel(ERROR_LEVEL_COMMAND_ERROR);
        error.setErrorCode("deploymentProtocolFileTooLarge");
        error.setErrorMessage("file " + path + " is larger than " + maxSize + " bytes");
      }
      if (target != null && error == null) {
        try {
          target.write(buf, 0, len);
        }
        catch (IOException exc) {
          error = new FileDeploymentError(new DeploymentTargetException("deploymentProtocolWriteError", exc.toString(), exc));
        }
      }
    }
    // The stream is closed even after an error, so it is released before the commit.
    if (target != null) {
      try {
        target.close();
      }
      catch (IOException exc) {
        if (error == null)
          error = new FileDeploymentError(new DeploymentTargetException("deploymentProtocolWriteError", exc.toString(), exc));
      }
    }
    // The -1 terminator is reported only when nothing else has already failed.
    if (remaining < 0 && error == null) {
      error = new FileDeploymentError();
      error.setErrorLevel(ERROR_LEVEL_COMMAND_ERROR);
      error.setErrorCode("deploymentProtocolNoContent");
      error.setErrorMessage("the source could not read the content of " + path);
    }
    // commitTransfer is always called, with false when any error occurred so the target can
    // discard the transfer; the reply is the local error if there is one, otherwise the commit
    // result.
    FileDeploymentError commit = pDeployment.commitTransfer(id, error == null);
    writeMessage(out, (error != null) ? error : commit);
  }

  //-------------------------------------
  // Sending (source side)
  //-------------------------------------

  public void sendHeaders(InputStream pInputStream, OutputStream pOutputStream,
                          DeploymentSenderActor pDeployment) throws IOException
  {
    DataOutputStream out = new DataOutputStream(pOutputStream);
    out.writeInt(MAGIC);
    out.writeInt(VERSION);
    writeString(out, pDeployment.getDeploymentId());
    Map info = pDeployment.getDeploymentInfo();
    // A null info map is sent as zero entries.
    if (info == null) {
      out.writeInt(0);
    }
    else {
      out.writeInt(info.size());
      for (Iterator it = info.entrySet().iterator(); it.hasNext(); ) {
        Map.Entry e = (Map.Entry)it.next();
        writeString(out, String.valueOf(e.getKey()));
        // Keys and values are sent as their String.valueOf text, while a null value stays null on
        // the wire, written as length -1.
        writeString(out, (e.getValue() == null) ? null : String.valueOf(e.getValue()));
      }
    }
    out.flush();
    // A header error is handed to the actor rather than thrown, so the caller goes on to send
    // commands.
    FileDeploymentError error = readMessage(new DataInputStream(pInputStream), pDeployment.getMaximumStringLength());
    if (error != null)
      pDeployment.registerDeploymentHeaderError(error);
  }

  public void sendCommand(InputStream pInputStream, OutputStream pOutputStream,
                          DeploymentSenderActor pDeployment, DeploymentCommand pCommand) throws IOException
  {
    DataOutputStream out = new DataOutputStream(pOutputStream);
    DataInputStream in = new DataInputStream(pInputStream);
    int max = pDeployment.getMaximumStringLength();
    FileDeploymentError error;
    if (pCommand instanceof ComponentCommand) {
      ComponentCommand cc = (ComponentCommand)pCommand;
      out.write(CMD_COMPONENT);
      writeString(out, cc.getComponentPath());
      writeString(out, cc.getOperation());
      out.flush();
      error = readMessage(in, max);
    }
    else if (pCommand instanceof FileDeploymentCommand) {
      error = sendFile(in, out, pDeployment, (FileDeploymentCommand)pCommand, max);
    }
    else {
      throw new IOException("unknown deployment command " + pCommand);
    }
    // Every reply error is registered as a message.
    if (error != null)
      pDeployment.registerCommandMessage(pCommand, error);
    // A reply whose level is below the command-error level, such as a warning, counts both as a
    // message and as a success.
    if (error == null || error.getErrorLevel() < ERROR_LEVEL_COMMAND_ERROR)
      pDeployment.registerCommandSuccess(pCommand);
  }

  FileDeploymentError sendFile(DataInputStream in, DataOutputStream out, DeploymentSenderActor pDeployment,
                               FileDeploymentCommand pCommand, int pMax) throws IOException
  {
    int op = pCommand.getOperationCode();
    // Only add and update send content and receive a transfer id.
    boolean content = (op == DEPLOYMENT_FILE_OP_ADD || op == DEPLOYMENT_FILE_OP_UPDATE);
    try {
      // Delete sends -1 for size and checksum without asking the command for them; compression is
      // sent as 0 whenever there is no content.
      long size = (op == DEPLOYMENT_FILE_OP_DELETE) ? -1 : pCommand.getFileSize();
      long checksum = (op == DEPLOYMENT_FILE_OP_DELETE) ? -1 : pCommand.getChecksum();
      out.write(CMD_FILE);
      out.writeInt(op);
      writeString(out, pCommand.getFilePath());
      writeString(out, pCommand.getComponentPath());
      out.writeLong(pCommand.getLastModified());
      out.writeLong(size);
      out.writeLong(checksum);
      out.writeInt(content ? pCommand.getCompressionCode() : 0);
    }
    catch (DeploymentSourceException exc) {
      // nothing of the command has reached the target yet when the source cannot describe it
      return new FileDeploymentError(exc);
    }
    out.flush();
    // For delete and checksum this first reply is the whole result.
    FileDeploymentError error = readMessage(in, pMax);
    if (!content)
      return error;
    // The transfer id is read only for add and update, which matches what receiveFile writes.
    String id = readString(in, pMax);
    if (id == null)
      return error;

    FileDeploymentError sourceError = null;
    InputStream src = null;
    try {
      // If the content cannot be opened, no chunks are sent and the -1 terminator tells the target
      // not to commit.
      src = pCommand.getInputStream();
    }
    catch (DeploymentSourceException exc) {
      sourceError = new FileDeploymentError(exc);
    }
    if (src != null) {
      try {
        byte[] buf = new byte[CHUNK_SIZE];
        int n;
        // Each read becomes one chunk of exactly the number of bytes it returned.
        while ((n = src.read(buf)) > 0) {
          out.writeInt(n);
          out.write(buf, 0, n);
        }
      }
      finally {
        // The source is closed even when a write fails; the IOException then propagates out of
        // sendCommand.
        src.close();
      }
    }
    out.writeInt((sourceError != null) ? -1 : 0);
    out.flush();
    // The commit reply is always read, even after a source error, so the two sides stay in step.
    FileDeploymentError commit = readMessage(in, pMax);
    // Precedence: the source error first, then the commit reply, then the first reply. Example: if
    // the first reply is a warning and the commit reply is null, the warning is returned.
    if (sourceError != null)
      return sourceError;
    return (commit != null) ? commit : error;
  }

  public void sendClose(InputStream pInputStream, OutputStream pOutputStream,
                        DeploymentSenderActor pDeployment) throws IOException
  {
    DataOutputStream out = new DataOutputStream(pOutputStream);
    out.write(CMD_CLOSE);
    out.flush();
    // The close reply is read only to wait for the target's acknowledgement; its content is
    // ignored.
    readMessage(new DataInputStream(pInputStream), pDeployment.getMaximumStringLength());
  }

  //-------------------------------------
  // Encoding
  //-------------------------------------

  static void writeString(DataOutputStream pOut, String pValue) throws IOException {
    if (pValue == null) {
      // Null is written as length -1, which readString turns back into null. Example: "abc" is
      // written as 3 followed by three bytes.
      pOut.writeInt(-1);
      return;
    }
    byte[] b = pValue.getBytes("UTF-8");
    pOut.writeInt(b.length);
    pOut.write(b);
  }

  static String readString(DataInputStream pIn, int pMax) throws IOException {
    int len = pIn.readInt();
    if (len < 0)
      return null;
    // Example: with a limit of 1024, a length of 2000 throws before any buffer is allocated.
    if (pMax > 0 && len > pMax)
      throw new IOException("string of " + len + " bytes is longer than the maximum of " + pMax);
    byte[] b = new byte[len];
    pIn.readFully(b);
    return new String(b, "UTF-8");
  }

  static void writeMessage(DataOutputStream pOut, FileDeploymentError pError) throws IOException {
    // A false flag alone means no error; a true flag is followed by the level, the code and the
    // text, in the order readMessage reads them.
    pOut.writeBoolean(pError != null);
    if (pError == null)
      return;
    pOut.writeInt(pError.getErrorLevel());
    writeString(pOut, pError.getErrorCode());
    writeString(pOut, pError.getErrorMessage());
  }

  static FileDeploymentError readMessage(DataInputStream pIn, int pMax) throws IOException {
    if (!pIn.readBoolean())
      return null;
    FileDeploymentError e = new FileDeploymentError();
    e.setErrorLevel(pIn.readInt());
    e.setErrorCode(readString(pIn, pMax));
    e.setErrorMessage(readString(pIn, pMax));
    return e;
  }
}
