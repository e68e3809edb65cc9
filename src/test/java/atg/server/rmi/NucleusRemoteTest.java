/*
 * Starts Nucleus with the RMI server on a port found free beforehand, then drives
 * NucleusRemoteClient's main with resolve, stop and remove commands against the NucleusRemote
 * component. After each command the test checks the component through the local Nucleus: first
 * created and running, then stopped, then gone from the tree.
 */
package atg.server.rmi;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.NucleusRemoteClient;

/** NucleusRemoteClient resolves, stops and removes components of a running Nucleus over RMI. */
public class NucleusRemoteTest
{
  Nucleus mNucleus;
  int mPort;

  @Before
  public void start() throws Exception {
    System.setProperty(Nucleus.LICENSE_READ_PROPERTY, "true");
    // remote references name this machine by its loopback name
    System.setProperty("java.rmi.server.hostname", "localhost");
    // Binding port 0 and closing the socket at once yields a port number that the RMI server is
    // then configured with.
    try (ServerSocket s = new ServerSocket(0)) { mPort = s.getLocalPort(); }
    File layer = Files.createTempDirectory("rmi").toFile();
    File server = new File(layer, "atg/dynamo/server");
    server.mkdirs();
    Files.write(new File(server, "RmiServer.properties").toPath(), ("port=" + mPort + "\n").getBytes());
    mNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + layer.getPath(), "-initialService", "/atg/dynamo/server/RmiServer" });
  }

  @After
  public void stop() throws Exception {
    mNucleus.stopService();
  }

  @Test
  public void clientResolvesAndStopsAComponent() throws Exception {
    String url = "rmi://localhost:" + mPort + "/atg/dynamo/server/NucleusRemote";
    String name = "/atg/dynamo/server/snmp/LoadBalancer";
    // The load balancer does not exist yet, so the remote resolve is what creates it.
    assertNull(mNucleus.resolveName(name, false));

    NucleusRemoteClient.main(new String[] { url, "resolve", name });
    GenericService balancer = (GenericService) mNucleus.resolveName(name, false);
    assertNotNull(balancer);
    assertTrue(balancer.isRunning());

    NucleusRemoteClient.main(new String[] { url, "stop", name });
    assertFalse(balancer.isRunning());

    // remove takes the component out of the tree: the next resolve makes a new one
    NucleusRemoteClient.main(new String[] { url, "remove", name });
    assertNull(mNucleus.resolveName(name, false));
    // Removing a name that has no component still returns normally from main.
    NucleusRemoteClient.main(new String[] { url, "remove", "/no/Such" });
    // A fresh resolve creates a new instance, since the stopped one was taken out of the tree.
    assertNotSame(balancer, mNucleus.resolveName(name));
  }
}
