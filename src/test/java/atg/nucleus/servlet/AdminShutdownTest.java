/*
 * Starts Nucleus on the shipped configuration plus a temporary layer that moves the admin port to
 * a free one and adds AdminHttpServer to the initial services. It then checks that stopDynamo
 * without -configPath returns 1 and leaves Nucleus running, while stopDynamo with it returns 0 and
 * stops Nucleus.
 */
package atg.nucleus.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Test;

import atg.nucleus.Nucleus;
import atg.service.dynamo.CommandController;

/**
 * stopDynamo asks the admin server on the admin port (the shipped
 * AdminHttpServer, started by a layer) for /nucleus/?op=shutdown, which
 * stops the Nucleus.
 */
public class AdminShutdownTest
{
  @Test
  public void stopDynamoStopsNucleus() throws Exception {
    System.setProperty("atg.license.read", "true");
    int port;
    // Port 0 asks the OS for a free port; the socket closes at the end of the try, so the admin
    // server can bind that port.
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    File layer = Files.createTempDirectory("admin").toFile();
    new File(layer, "atg/dynamo").mkdirs();
    Files.write(new File(layer, "atg/dynamo/Configuration.properties").toPath(),
                ("adminPort=" + port + "\n").getBytes());
    Files.write(new File(layer, "Initial.properties").toPath(),
                "initialServices+=/atg/dynamo/server/AdminHttpServer\n".getBytes());
    String configPath = new File("src/main/config").getAbsolutePath() + File.pathSeparator + layer;
    Nucleus n = Nucleus.startNucleus(new String[] { configPath });
    assertTrue(n.isRunning());
    // a mistake the command checks: no -configPath
    assertEquals(1, CommandController.invokeCommandController(new String[] { "stopDynamo", "-verbose" }));
    assertTrue(n.isRunning());
    assertEquals(0, CommandController.invokeCommandController(
      new String[] { "stopDynamo", "-configPath", configPath }));
    // Nucleus may still be running when the command returns, so this polls up to 100 times at 100
    // ms, about 10 s in all.
    for (int i = 0; i < 100 && n.isRunning(); i++)
      Thread.sleep(100);
    assertFalse(n.isRunning());
  }
}
