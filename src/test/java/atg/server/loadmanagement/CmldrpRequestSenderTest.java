/*
 * Starts Nucleus with the load manager on a free port and its CM agent listing two DRP servers on
 * localhost, then sends a CMLDRP request packet through the manager. The agent's last report must
 * list both servers with their ports, loopback addresses and an even probability. A separate test
 * drives a bare CmAgentImpl directly and expects a reply that holds only the header and no
 * servers.
 */
package atg.server.loadmanagement;

import static org.junit.Assert.*;

import java.io.File;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import atg.nucleus.Nucleus;

/** The load manager answers a CMLDRP request sent by CmldrpRequestSender. */
public class CmldrpRequestSenderTest
{
  Nucleus mNucleus;

  @Before
  public void start() throws Exception {
    System.setProperty(Nucleus.LICENSE_READ_PROPERTY, "true");
    File layer = Files.createTempDirectory("cmldrp").toFile();
    File snmp = new File(layer, "atg/dynamo/server/snmp");
    snmp.mkdirs();
    // any free port for the load manager; two DRP servers on this machine
    Files.write(new File(snmp, "LoadManager.properties").toPath(), "port=0\n".getBytes());
    Files.write(new File(snmp, "CmAgent.properties").toPath(),
                "drpServers=localhost:8850,localhost:8851\n".getBytes());
    mNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + layer.getPath(), "-initialService", "/atg/dynamo/server/snmp/LoadManager" });
  }

  @After
  public void stop() throws Exception {
    mNucleus.stopService();
  }

  @Test
  public void senderGetsTheServersFromTheLoadManager() throws Exception {
    CmldrpRequestServer manager = (CmldrpRequestServer)
      mNucleus.resolveName("/atg/dynamo/server/snmp/LoadManager");
    assertTrue(manager.getPort() > 0);

    String id = "test";
    // The request is an 8-byte header followed by the id; byte 7 holds the id's length, which is 4
    // for "test".
    byte[] req = new byte[8 + id.length()];
    req[7] = (byte) id.length();
    // This form of String.getBytes copies the low byte of each character, which is enough for the
    // ASCII id.
    id.getBytes(0, id.length(), req, 8);
    DatagramPacket request = new DatagramPacket(req, req.length,
                                                InetAddress.getLoopbackAddress(), manager.getPort());
    // over TCP to the manager; the reply goes to the agent as a report
    manager.sendPacket(request);

    Vector report = manager.getCmAgent().getLastReport();
    assertNotNull(report);
    assertEquals(2, report.size());
    LoadDistStats first = (LoadDistStats) report.elementAt(0);
    assertEquals(8850, first.getPort());
    assertTrue(first.getAddress().isLoopbackAddress());
    // The two listed servers each get 0.5.
    assertEquals(0.5, first.getProbability(), 1e-6);
    assertEquals(8851, ((LoadDistStats) report.elementAt(1)).getPort());
  }

  @Test
  public void requestWithoutAgentGetsNoReply() throws Exception {
    CmAgentImpl agent = new CmAgentImpl();
    DatagramPacket reply = new DatagramPacket(new byte[100], 100);
    // an agent with no servers answers with none
    assertTrue(agent.handleCmPacket(new DatagramPacket(new byte[100], 100), reply));
    // The reply holds only the CMLDRP reply header, with no server entries after it.
    assertEquals(CMLDRP.kReplyHeaderSize, reply.getLength());
    assertEquals(0, CmAgentImpl.readServers(reply.getData()).size());
  }
}
