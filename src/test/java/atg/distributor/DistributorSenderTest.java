/*
 * Starts a Nucleus with a temporary configuration layer that gives the distributor server a free
 * port and a temporary document root, and points the sender pool at that port. The test checks a
 * sender out of the pool and sends one file. It then checks that resending the same version writes
 * nothing and that a path leading above the document root is refused. The layer is built in
 * start() before Nucleus reads its configuration, and stop() shuts the Nucleus down after each
 * test.
 */
package atg.distributor;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import atg.nucleus.Nucleus;
import atg.service.resourcepool.ResourceObject;

/** A sender from the pool sends a file to the distributor server, once per version. */
public class DistributorSenderTest
{
  Nucleus mNucleus;
  File mRoot;

  @Before
  public void start() throws Exception {
    // Set before Nucleus starts, because startNucleus reads it.
    System.setProperty(Nucleus.LICENSE_READ_PROPERTY, "true");
    int port;
    // Binding to port 0 lets the system pick a free port; the socket is closed at once so the
    // server can bind that port itself.
    try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
    File layer = Files.createTempDirectory("dist").toFile();
    mRoot = new File(layer, "root");
    File dir = new File(layer, "atg/dynamo/server");
    dir.mkdirs();
    // Backslashes are escape characters in a properties file, so a Windows path is rewritten with
    // forward slashes before it is written.
    Files.write(new File(dir, "DistributorServer.properties").toPath(),
                ("port=" + port + "\ndocumentRoot=" + mRoot.getPath().replace('\\', '/') + "\n").getBytes());
    Files.write(new File(dir, "DistributorSender.properties").toPath(),
                ("serverList=localhost:" + port + "\nflatten=false\n").getBytes());
    // Later entries on the configuration path override earlier ones, so the temporary layer's
    // properties win over src/main/config.
    mNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + layer.getPath(), "-initialService", "/atg/dynamo/server/DistributorServer" });
  }

  @After
  public void stop() throws Exception {
    mNucleus.stopService();
  }

  @Test
  public void sendsAFileToTheServer() throws Exception {
    SenderResourcePool pool = (SenderResourcePool) mNucleus.resolveName("/atg/dynamo/server/DistributorSender");
    ResourceObject resource = pool.checkOut("test");
    try {
      DistributorSender sender = (DistributorSender) resource.getResource();
      // The path holds a folder and a space; the server is expected to create both under mRoot.
      sender.sendFile("docs/a b.txt", "hello".getBytes(), 1000L);
      File sent = new File(mRoot, "docs/a b.txt");
      assertEquals("hello", new String(Files.readAllBytes(sent.toPath())));
      // the same version is not sent again
      sent.delete();
      // Same path and same version 1000 as before, so nothing is written and the deleted file does
      // not come back.
      sender.sendFile("docs/a b.txt", "hello".getBytes(), 1000L);
      assertFalse(sent.exists());
      // a path outside the document root is refused
      try {
        // "../x.txt" would resolve to the parent of mRoot; the catch block checks that no file was
        // written there.
        sender.sendFile("../x.txt", "x".getBytes(), 1L);
        fail();
      } catch (ServerConnectionException exc) {
        assertFalse(new File(mRoot.getParentFile(), "x.txt").exists());
      }
    } finally {
      // Checking in from finally returns the sender to the pool even when an assertion fails.
      pool.checkIn(resource);
    }
  }
}
