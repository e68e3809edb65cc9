/*
 * Builds a jar with properties under two top-level directories, web and batch, pushes it to a
 * server jar manager, and serves it through a configuration server reached by a local access
 * object. A client configured for node type web calls updateConfiguration, and it must unpack only
 * the web part into its node type directory and tell its listener. A second test gives a client
 * instance directory nothing but its instance properties file and expects no directory to be
 * returned for that client.
 */
package atg.service.configuration.group;

import static org.junit.Assert.*;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Test;

/**
 * A configuration group client takes the group's current
 * configuration jar from the server and unpacks its node type's part.
 */
public class ConfigurationClientTest
{
  static void start(GenericService pService) throws Exception {
    pService.startService(new ServiceEvent(pService, pService, null, null));
  }

  @Test
  public void clientUnpacksTheServersConfigJar() throws Exception {
    File dir = Files.createTempDirectory("configgroup").toFile();
    File jar = new File(dir, "upload.jar");
    JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
    // Entry paths start with the node type; the web entry is expected under the client's node type
    // directory without that prefix, as atg/Greeting.properties.
    out.putNextEntry(new JarEntry("web/atg/Greeting.properties"));
    out.write("text=hello\n".getBytes("ISO-8859-1"));
    out.putNextEntry(new JarEntry("batch/atg/Other.properties"));
    out.write("text=other\n".getBytes("ISO-8859-1"));
    // close finishes the jar file, so it must come before pushCurrentJar reads it.
    out.close();

    Configuration conf = new Configuration();
    conf.setGroupName("shop");
    // One Configuration serves both the server and the client role, with web as the client's node
    // type.
    conf.setServerEnabled(true);
    conf.setClientEnabled(true);
    conf.setClientNodeType("web");

    ServerJarManager jars = new ServerJarManager();
    jars.setJarBaseDirectory(new File(dir, "server"));
    start(jars);
    // The jar is made current before the server starts.
    jars.pushCurrentJar(jar);

    ConfigurationServer server = new ConfigurationServer();
    server.setConfiguration(conf);
    server.setServerJarManager(jars);
    start(server);
    LocalConfigurationServerAccessImpl access = new LocalConfigurationServerAccessImpl();
    access.setConfigurationServer(server);

    ConfigurationClient client = new ConfigurationClient();
    client.setConfiguration(conf);
    client.setServerAccess(access);
    client.setBaseDirectory(new File(dir, "client"));
    start(client);
    // A one-element array lets the anonymous listener record the file it was given.
    final File[] unpacked = new File[1];
    // The listener is added after the client starts but before updateConfiguration, so it hears
    // this unpack.
    client.addClientJarUnpackedListener(new ClientJarUnpackedListener() {
        public void clientJarUnpacked(ClientJarUnpackedEvent pEvent) {
          unpacked[0] = pEvent.getJarFile();
        }
      });

    assertTrue(client.updateConfiguration());
    File greeting = new File(client.getNodeTypeDirectory(), "atg/Greeting.properties");
    assertEquals("text=hello\n", new String(Files.readAllBytes(greeting.toPath()), "ISO-8859-1"));
    assertFalse("other node types are not unpacked",
                new File(client.getNodeTypeDirectory(), "atg/Other.properties").exists());
    assertNotNull("the listeners were told", unpacked[0]);
  }

  @Test
  public void incompleteClientDirectoryIsSkipped() throws Exception {
    File dir = Files.createTempDirectory("configgroup").toFile();
    File client = new File(dir, "instance/web1+prod1");
    client.mkdirs();
    Files.write(new File(client, ClientInstanceDirectoryManager.INSTANCE_PROPERTIES_FILE_NAME).toPath(),
                "serverDirectory=/srv/prod1\n".getBytes("ISO-8859-1"));
    ClientInstanceDirectoryManager manager = new ClientInstanceDirectoryManager(dir, new GenericService());
    // The node's name and server directory match what was written above; the expected null shows
    // the incomplete directory is not handed out for this client.
    assertNull(manager.getDirectoryForClient(new NodeInfoImpl("web1", null, "/srv/prod1"), false));
  }
}
