/*
 * Sets up two GSA repositories over one HSQLDB database, each with its own cache, and starts
 * Nucleus with an RMI server exporting the invalidator service on a free port. After the first
 * repository changes an author, the second still returns its cached name.
 * GSAInvalidatorClient.main is then called with the repository path, item type and id, and the
 * second repository must read the new name.
 */
package atg.adapter.gsa;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Test;

import atg.adapter.gsa.invalidator.GSAInvalidationReceiver;
import atg.adapter.gsa.invalidator.GSAInvalidatorClient;
import atg.dtm.TransactionDemarcation;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepositoryItem;
import atg.service.idgen.TransientIdGenerator;
import atg.xml.XMLFile;
import atg.xml.tools.XMLToolsFactoryImpl;

/**
 * GSAInvalidatorClient calls GSAInvalidatorService over RMI; the service puts the message
 * through the Patch Bay, and GSAInvalidationReceiver drops the item from a second repository's cache.
 */
public class GSAInvalidatorServiceTest {

  /** The receiver of the second server; its repository is not a Nucleus component here. */
  public static class Receiver extends GSAInvalidationReceiver {
    /**
     * Set by the test before Nucleus starts; the receiver finds the second repository here because
     * it is not registered as a component.
     */
    static GSARepository sRepository;
    @Override
    public Object resolveName(String pName) {
      return "/test/GSATest".equals(pName) ? sRepository : super.resolveName(pName);
    }
  }

  @Test
  public void clientInvalidatesSecondRepository() throws Exception {
    // Reuses GSARepositoryTest's setup for the database, transaction manager, tables and first
    // repository; its tearDown runs in the finally block.
    GSARepositoryTest first = new GSARepositoryTest();
    first.setUp();
    GSARepository second = new GSARepository();
    second.setRepositoryName("GSATest");
    second.setDataSource(first.mDataSource);
    second.setTransactionManager(first.mTransactionManager);
    TransientIdGenerator idGenerator = new TransientIdGenerator();
    idGenerator.setAutoCreate(true);
    idGenerator.initialize();
    second.setIdGenerator(idGenerator);
    second.setXMLToolsFactory(new XMLToolsFactoryImpl());
    second.setDefinitionFiles(new XMLFile[] {
      new GSARepositoryTest.DirXMLFile(GSARepositoryTest.templateDir(), "/testRepository.xml") });
    second.setCheckTables(false);
    second.setLoadColumnInfosAtStartup(false);
    second.doStartService();
    Receiver.sRepository = second;

    System.setProperty(Nucleus.LICENSE_READ_PROPERTY, "true");
    // RMI stubs advertise localhost, so the client's calls stay on the loopback address.
    System.setProperty("java.rmi.server.hostname", "localhost");
    int port;
    // Binding port 0 picks a free port, and the socket is closed at once so the RMI server can
    // bind that port.
    try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
    // A temporary configuration layer, last on the config path, sets the RMI server's port and its
    // exported services.
    File layer = Files.createTempDirectory("inv").toFile();
    File server = new File(layer, "atg/dynamo/server");
    server.mkdirs();
    Files.write(new File(server, "RmiServer.properties").toPath(),
                ("port=" + port + "\nexportedServices=/test/GSAInvalidator\n").getBytes());
    Nucleus nucleus = Nucleus.startNucleus(new String[] { "src/main/config" + File.pathSeparator
      + "src/test/resources/atg/adapter/gsa/invalidatorLayer" + File.pathSeparator + layer.getPath() });
    try {
      assertNotNull(nucleus.resolveName("/atg/dynamo/server/RmiServer"));
      TransactionDemarcation td = new TransactionDemarcation();
      MutableRepositoryItem a;
      td.begin(first.mTransactionManager, TransactionDemarcation.REQUIRED);
      try {
        a = first.mRepository.createItem("author");
        a.setPropertyValue("name", "Gil");
        first.mRepository.addItem(a);
      } finally {
        td.end();
      }
      String id = a.getRepositoryId();
      assertEquals("Gil", second.getItem(id, "author").getPropertyValue("name"));

      // the first server changes the item; the second still has the old value in its cache
      td.begin(first.mTransactionManager, TransactionDemarcation.REQUIRED);
      try {
        MutableRepositoryItem m = first.mRepository.getItemForUpdate(id, "author");
        m.setPropertyValue("name", "Hal");
        first.mRepository.updateItem(m);
      } finally {
        td.end();
      }
      // The second repository cached Gil at the earlier read, and nothing has told it of the
      // change.
      assertEquals("Gil", second.getItem(id, "author").getPropertyValue("name"));

      System.setProperty(GSAInvalidatorClient.INVALIDATOR_SERVICE_URI, "rmi://localhost:" + port + "/test/GSAInvalidator");
      GSAInvalidatorClient.main(new String[] { "/test/GSATest", "author", id });
      // The client call has dropped the item from the second cache, so this read reaches the
      // database and sees Hal.
      assertEquals("Hal", second.getItem(id, "author").getPropertyValue("name"));
    } finally {
      // The system property is cleared so later tests in the same JVM do not pick up this URI.
      System.clearProperty(GSAInvalidatorClient.INVALIDATOR_SERVICE_URI);
      nucleus.stopService();
      first.tearDown();
    }
  }
}
