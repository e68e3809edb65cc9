/*
 * Runs a deployment source against a FileDeploymentHandlerImpl in one process. The handler serves
 * a local file system under COMPONENT on its own thread, reading and writing through two pipes.
 * Meanwhile the test sends headers, a start command and file commands through
 * DeploymentProtocolImpl. The Sender actor records each success, message and header error the
 * target reports, and the assertions check both those records and the files in the temporary root.
 */
package atg.deployment.file;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.ApplicationLoggingImpl;
import atg.vfs.VirtualFileSystem;
import atg.vfs.file.LocalFileSystem;

/**
 * A file deployment source talks the deployment protocol to a FileDeploymentHandlerImpl over
 * a pair of pipes; files are added, checked and deleted in a local file system on the target.
 */
public class FileDeploymentTest implements DeploymentConstants {

  /**
   * Key of the handler's file system map and the component path every command names, so commands
   * reach that local file system.
   */
  static final String COMPONENT = "/test/TargetFS";

  /** the source side: records what the target answered */
  static class Sender implements DeploymentSenderActor {
    final List<String> mSuccesses = new ArrayList<String>();
    final List<FileDeploymentError> mMessages = new ArrayList<FileDeploymentError>();
    FileDeploymentError mHeaderError;
    public int getMaximumStringLength() { return 4096; }
    public long getMaximumFileSize() { return 0; }
    public ApplicationLogging getLogger() { return new ApplicationLoggingImpl(); }
    public byte[] getBuffer(long pFileSize) { return new byte[8192]; }
    public String getDeploymentId() { return "d1"; }
    public Map getDeploymentInfo() { return new HashMap(); }
    public void registerDeploymentHeaderError(FileDeploymentError pError) { mHeaderError = pError; }
    public void registerCommandMessage(DeploymentCommand pCommand, FileDeploymentError pError) { mMessages.add(pError); }
    /**
     * Successes are recorded by the command's toString, which for file commands is the op code and
     * path.
     */
    public void registerCommandSuccess(DeploymentCommand pCommand) { mSuccesses.add(String.valueOf(pCommand)); }
  }

  static FileDeploymentCommand file(final int pOp, final String pPath, final byte[] pContent, final long pChecksum) {
    return new FileDeploymentCommand() {
      public int getOperationCode() { return pOp; }
      public String getFilePath() { return pPath; }
      public String getComponentPath() { return COMPONENT; }
      // A fixed time, compared with the written file's modification time after the add.
      public long getLastModified() { return 1500000000000L; }
      public long getChecksum() { return pChecksum; }
      // Null content stands for an unreadable file: the size is -1 and getInputStream throws.
      public long getFileSize() { return pContent == null ? -1 : pContent.length; }
      public int getCompressionCode() { return 0; }
      public InputStream getInputStream() throws DeploymentSourceException {
        if (pContent == null) throw new DeploymentSourceException("unreadable");
        return new ByteArrayInputStream(pContent);
      }
      public String toString() { return pOp + ":" + pPath; }
    };
  }

  @Test
  public void deployFiles() throws Exception {
    File root = Files.createTempDirectory("deploytarget").toFile();
    final FileDeploymentHandlerImpl handler = new FileDeploymentHandlerImpl();
    Map<String, VirtualFileSystem> systems = new HashMap<String, VirtualFileSystem>();
    systems.put(COMPONENT, new LocalFileSystem(root));
    handler.setVirtualFileSystems(systems);

    PipedOutputStream toTarget = new PipedOutputStream();
    // Each direction has its own pipe with a 65536-byte buffer; a pipe's reader and writer belong
    // on different threads, so the handler runs on its own thread.
    final PipedInputStream targetIn = new PipedInputStream(toTarget, 65536);
    final PipedOutputStream targetOut = new PipedOutputStream();
    PipedInputStream fromTarget = new PipedInputStream(targetOut, 65536);
    // A one-element array lets the target thread hand its exception back to the test, which checks
    // it after join.
    final Exception[] failure = new Exception[1];
    Thread target = new Thread() {
      public void run() {
        try { handler.handleConnection(targetIn, targetOut); }
        catch (Exception e) { failure[0] = e; }
      }
    };
    target.start();

    byte[] content = "hello deployment".getBytes("UTF-8");

    DeploymentProtocol protocol = new DeploymentProtocolImpl();
    Sender sender = new Sender();
    protocol.sendHeaders(fromTarget, toTarget, sender);
    assertNull(sender.mHeaderError);
    protocol.sendCommand(fromTarget, toTarget, sender, new ComponentCommandImpl(COMPONENT_OP_START_DEPLOYMENT, COMPONENT));
    protocol.sendCommand(fromTarget, toTarget, sender, file(DEPLOYMENT_FILE_OP_ADD, "docs/a.txt", content, -1));
    File written = new File(root, "docs/a.txt");
    assertTrue(written.exists());
    assertEquals("hello deployment", new String(Files.readAllBytes(written.toPath()), "UTF-8"));
    assertEquals(1500000000000L, written.lastModified());

    // the target's checksum of what it wrote is the one the source checks against
    long targetChecksum = systems.get(COMPONENT).getFile("docs/a.txt").getChecksum();
    protocol.sendCommand(fromTarget, toTarget, sender, file(DEPLOYMENT_FILE_OP_CHECKSUM, "docs/a.txt", content, targetChecksum));
    assertTrue(sender.mMessages.toString(), sender.mMessages.isEmpty());
    // One more than the target's checksum must come back as a command-level error message.
    protocol.sendCommand(fromTarget, toTarget, sender, file(DEPLOYMENT_FILE_OP_CHECKSUM, "docs/a.txt", content, targetChecksum + 1));
    assertEquals(1, sender.mMessages.size());
    assertEquals(ERROR_LEVEL_COMMAND_ERROR, sender.mMessages.get(0).getErrorLevel());

    protocol.sendCommand(fromTarget, toTarget, sender, file(DEPLOYMENT_FILE_OP_DELETE, "docs/a.txt", null, -1));
    assertFalse(written.exists());
    // An unknown operation name draws the second message.
    protocol.sendCommand(fromTarget, toTarget, sender, new ComponentCommandImpl("noSuchOperation", COMPONENT));
    assertEquals(2, sender.mMessages.size());
    // the source cannot read the content after the target gave a transfer id: nothing is written
    protocol.sendCommand(fromTarget, toTarget, sender, file(DEPLOYMENT_FILE_OP_ADD, "docs/b.txt", null, -1));
    assertEquals(3, sender.mMessages.size());
    assertFalse(new File(root, "docs/b.txt").exists());
    // After sendClose the target thread is expected to end; join waits at most ten seconds for it.
    protocol.sendClose(fromTarget, toTarget, sender);
    target.join(10000);
    assertNull(failure[0]);
    // Seven commands followed the headers and three drew messages; the test expects the start, the
    // add, the matching checksum and the delete to be the four successes.
    assertEquals(4, sender.mSuccesses.size());
  }
}
