package atg.service.portregistry;

import static org.junit.Assert.*;

import atg.nucleus.Nucleus;

import java.io.File;

import org.junit.Test;

/**
 * The port registry as a component: an entry is a port with its
 * service, registered once, and removed only by the same pair.
 */
public class PortRegistryTest
{
  @Test
  public void entriesAreKeyedByPortAndService() throws Exception {
    System.setProperty("atg.license.read", "true");
    Nucleus n = Nucleus.startNucleus(new String[] {
        "src/main/config" + File.pathSeparator + "src/test/resources/atg/service/portregistry/layer" });
    try {
      PortRegistry ports = (PortRegistry) n.resolveName("/test/PortRegistry");
      ports.addEntry(8860, "/atg/dynamo/server/HttpServer");
      ports.addEntry(8860, "/atg/dynamo/server/HttpServer");
      ports.addEntry(8860, "/other/Server");
      assertEquals(2, ports.mEntries.size());
      ports.removeEntry(8860, "/elsewhere/Server");
      assertEquals(2, ports.mEntries.size());
      ports.removeEntry(8860, "/other/Server");
      assertEquals(1, ports.mEntries.size());
    } finally {
      n.stopService();
    }
  }
}
