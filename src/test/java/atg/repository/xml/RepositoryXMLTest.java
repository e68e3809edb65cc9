package atg.repository.xml;

import atg.repository.MutableRepository;
import atg.repository.RepositoryItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * An item goes out as XML, is changed there and comes back in
 * through the update service; a document naming a new id adds an item.
 */
public class RepositoryXMLTest
{
  static Books sBooks;

  @BeforeClass
  public static void start() throws Exception {
    sBooks = new Books(new String[][] {{"b1.xml", "Dune", "412"}});
  }

  @AfterClass
  public static void stop() throws Exception {
    sBooks.stop();
  }

  @Test
  public void itemGoesOutAsXmlAndComesBackIn() throws Exception {
    MutableRepository repo = (MutableRepository) sBooks.repository();
    RepositoryXMLTools tools = (RepositoryXMLTools) sBooks.mNucleus.resolveName("/test/books/XMLTools");
    UpdateService update = (UpdateService) sBooks.mNucleus.resolveName("/test/books/UpdateService");

    String xml = tools.toXML(repo.getItem("/b1.xml", "book"));
    assertTrue(xml, xml.contains("repositoryId=\"/b1.xml\"") && xml.contains("<pages>412</pages>"));

    update.updateItem(xml.replace("412", "500"));
    assertEquals(Integer.valueOf(500), repo.getItem("/b1.xml", "book").getPropertyValue("pages"));

    RepositoryItem added = update.updateItem(xml.replace("/b1.xml", "/b9.xml").replace("Dune", "Kim"));
    assertEquals("/b9.xml", added.getRepositoryId());
    assertEquals("Kim", repo.getItem("/b9.xml", "book").getPropertyValue("title"));
    RepositoryItem[] found = tools.getRepositoryItemsFromXML(xml.replace("412", "500"), new String[] {"pages"});
    assertEquals(1, found.length);
  }

  @Test
  public void nestedItemNamedOnlyByIdKeepsItsValues() throws Exception {
    atg.adapter.gsa.GSARepository repo = (atg.adapter.gsa.GSARepository) sBooks.mNucleus.resolveName("/test/content/Repository");
    try (java.sql.Connection c = repo.getDataSource().getConnection(); java.sql.Statement st = c.createStatement()) {
      st.execute("CREATE TABLE ldtest_cfolder (id VARCHAR(254) PRIMARY KEY, parent VARCHAR(254))");
      st.execute("CREATE TABLE ldtest_document (id VARCHAR(40) PRIMARY KEY, folder VARCHAR(254), name VARCHAR(254), " +
                 "path VARCHAR(254), body VARCHAR(1000), length BIGINT)");
      st.execute("INSERT INTO ldtest_cfolder (id, parent) VALUES ('/', NULL), ('/sub', '/')");
      st.execute("INSERT INTO ldtest_document (id, folder, name) VALUES ('d1', '/sub', 'a')");
    }
    XMLSchemaManager schemas = new XMLSchemaManager();
    schemas.setRepositories(new atg.repository.Repository[] {repo});
    UpdateService update = new UpdateService();
    update.setSchemaManager(schemas);
    update.setMissingTagIsNull(true);
    update.updateItem("<document xmlns=\"" + XMLSchemaConstants.NAMESPACE_PREFIX + "content\" repositoryId=\"d1\">" +
                      "<name>b</name><folder><folder repositoryId=\"/sub\"/></folder></document>");
    assertEquals("b", repo.getItem("d1", "document").getPropertyValue("name"));
    assertEquals(repo.getItem("/", "folder"), repo.getItem("/sub", "folder").getPropertyValue("parent"));
  }

  @Test(expected = UpdateException.class)
  public void unknownPropertyValueIsRefused() throws Exception {
    UpdateService update = (UpdateService) sBooks.mNucleus.resolveName("/test/books/UpdateService");
    update.updateItem("<book xmlns=\"" + XMLSchemaConstants.NAMESPACE_PREFIX + "books\" repositoryId=\"/b1.xml\">" +
                      "<pages>many</pages></book>");
  }

  @Test
  public void addServiceAddsDocumentsAndSkipsUnmappedOnes() throws Exception {
    AddService add = (AddService) sBooks.mNucleus.resolveName("/atg/repository/xml/AddService");
    String ns = XMLSchemaConstants.NAMESPACE_PREFIX + "books";
    for (String id : new String[] {"/a1.xml", "/a2.xml"}) {
      RepositoryItem added = add.addItem("<book xmlns=\"" + ns + "\" repositoryId=\"" + id + "\">" +
                                         "<title>T" + id + "</title><pages>7</pages></book>");
      assertEquals(id, added.getRepositoryId());
      assertEquals("T" + id, sBooks.repository().getItem(id, "book").getPropertyValue("title"));
    }
    assertNull(add.addItem("<book xmlns=\"" + XMLSchemaConstants.NAMESPACE_PREFIX + "films\" repositoryId=\"/f.xml\"/>"));
  }

  @Test
  public void aFailedCheckInFailsTheAddWithErrorLoggingOff() throws Exception {
    AddService shared = (AddService) sBooks.mNucleus.resolveName("/atg/repository/xml/AddService");
    AddService add = new AddService();
    add.setSchemaManager(shared.getSchemaManager());
    add.setTransactionManager(shared.getTransactionManager());
    add.setSAXParserPool(shared.getSAXParserPool());
    ModifyHandlerResourcePool pool = new ModifyHandlerResourcePool() {
      public void checkIn(atg.service.resourcepool.ResourceObject pResource)
        throws atg.service.resourcepool.ResourcePoolException {
        super.checkIn(pResource);
        throw new atg.service.resourcepool.ResourcePoolException("the pool is gone");
      }
    };
    pool.doStartService();
    add.setAddHandlerPool(pool);
    add.setLoggingError(false);
    try {
      add.addItem("<book xmlns=\"" + XMLSchemaConstants.NAMESPACE_PREFIX + "books\" repositoryId=\"/c1.xml\">" +
                  "<title>C</title><pages>7</pages></book>");
      fail("the add was rolled back");
    }
    catch (AddException e) {
    }
  }
}
