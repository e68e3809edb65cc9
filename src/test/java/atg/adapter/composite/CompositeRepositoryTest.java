/*
 * Builds two GSA repositories, each on its own in-memory HSQLDB database with tables from the DDL
 * its template generates, and fills them with product and stock rows linked by sku code. It then
 * starts a composite repository over both from a definition file. Joined items are read by id and
 * queried with RQL conditions on either side, and comparing properties from different views must
 * be rejected.
 */
package atg.adapter.composite;

import static org.junit.Assert.*;

import java.io.File;
import java.sql.Connection;
import java.sql.Statement;

import org.hsqldb.jdbc.JDBCDataSource;
import org.junit.Before;
import org.junit.Test;

import atg.adapter.gsa.GSARepository;
import atg.dtm.TransactionManagerImpl;
import atg.repository.MutableRepositoryItem;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.rql.RqlStatement;
import atg.service.idgen.TransientIdGenerator;
import atg.vfs.VirtualFileSystem;
import atg.vfs.file.LocalFileSystem;
import atg.xml.XMLFile;
import atg.xml.tools.XMLToolsFactoryImpl;

/**
 * A composite repository joining items of two GSA repositories (on
 * in-process HSQLDB) by a property link, from its definition file: getItem and queries.
 */
public class CompositeRepositoryTest {

  /**
   * Resolves definition file names against a local directory instead of the configured file
   * systems, so a template can be loaded from the test classpath.
   */
  static class DirXMLFile extends XMLFile {
    final File mDir;
    DirXMLFile(File pDir, String pName) { super(pName); mDir = pDir; }
    @Override
    protected VirtualFileSystem[] getConfigurationFileSystems() {
      return new VirtualFileSystem[] { new LocalFileSystem(mDir) };
    }
  }

  GSARepository mProducts, mStock;
  CompositeRepository mComposite;

  static GSARepository gsa(String pName, String pTemplate) throws Exception {
    JDBCDataSource ds = new JDBCDataSource();
    // The nanosecond suffix gives each call its own in-memory database, so the two repositories
    // and repeated setUp runs never share tables.
    ds.setUrl("jdbc:hsqldb:mem:" + pName + System.nanoTime());
    ds.setUser("SA");
    ds.setPassword("");
    GSARepository r = new GSARepository();
    r.setRepositoryName(pName);
    r.setDataSource(ds);
    r.setTransactionManager(new TransactionManagerImpl());
    TransientIdGenerator ids = new TransientIdGenerator();
    ids.setAutoCreate(true);
    ids.initialize();
    r.setIdGenerator(ids);
    r.setXMLToolsFactory(new XMLToolsFactoryImpl());
    // The template's parent directory becomes the file system root, and the template is looked up
    // by absolute name inside it.
    File dir = new File(CompositeRepositoryTest.class.getResource(pTemplate).toURI()).getParentFile();
    r.setDefinitionFiles(new XMLFile[] { new DirXMLFile(dir, "/" + pTemplate) });
    // Table checks and column loading at startup are off because the tables are only created after
    // doStartService, from the DDL it generates.
    r.setCheckTables(false);
    r.setLoadColumnInfosAtStartup(false);
    r.doStartService();
    try (Connection c = ds.getConnection(); Statement s = c.createStatement()) {
      // Splitting on ';' and skipping blanks and DROP statements runs only the creates, since the
      // fresh database has nothing to drop.
      for (String stmt : r.generateSQL().split(";")) {
        String sql = stmt.trim();
        if (sql.length() > 0 && !sql.toLowerCase().startsWith("drop")) s.execute(sql);
      }
    }
    return r;
  }

  static void add(GSARepository pRep, String pType, String pId, Object... pNameValues)
    throws Exception {
    MutableRepositoryItem item = pRep.createItem(pId, pType);
    // Arguments alternate name, value; an odd count makes the last pNameValues[i + 1] read throw
    // ArrayIndexOutOfBoundsException.
    for (int i = 0; i < pNameValues.length; i += 2)
      item.setPropertyValue((String) pNameValues[i], pNameValues[i + 1]);
    pRep.addItem(item);
  }

  @Before
  public void setUp() throws Exception {
    mProducts = gsa("products", "productRepository.xml");
    mStock = gsa("stock", "stockRepository.xml");
    add(mProducts, "product", "p1", "name", "Chair", "sku", "S-1");
    add(mProducts, "product", "p2", "name", "Table", "sku", "S-2");
    // The skuCode values match the products' sku values: p1 (S-1) gets level 7 and p2 (S-2) gets
    // level 0.
    add(mStock, "stock", "x1", "skuCode", "S-1", "level", Integer.valueOf(7));
    add(mStock, "stock", "x2", "skuCode", "S-2", "level", Integer.valueOf(0));

    mComposite = new CompositeRepository();
    mComposite.setRepositoryName("Catalog");
    mComposite.getRepositories().put("/test/Products", mProducts);
    mComposite.getRepositories().put("/test/Stock", mStock);
    mComposite.setDefinitionFile("atg/adapter/composite/compositeRepository.xml");
    mComposite.doStartService();
  }

  @Test
  public void joinsItemsOfTwoRepositories() throws Exception {
    RepositoryItem item = mComposite.getItem("p1", "catalogItem");
    assertEquals("Chair", item.getPropertyValue("name"));
    assertEquals(Integer.valueOf(7), item.getPropertyValue("level"));

    // a query on a contributing property finds the primary items it belongs to
    RepositoryView view = mComposite.getView("catalogItem");
    // Only x1 has a level above 0, so the single result is its linked product p1, which carries
    // the product's name.
    RepositoryItem[] items = RqlStatement.parseRqlStatement("level > 0").executeQuery(view, null);
    assertEquals(1, items.length);
    assertEquals("p1", items[0].getRepositoryId());
    assertEquals("Chair", items[0].getPropertyValue("name"));

    // an and of queries in two views, and a not
    items = RqlStatement.parseRqlStatement("name = \"Table\" AND level = 0").executeQuery(view, null);
    // Table is p2 and its stock level is 0, so both conditions hold only for p2; the negation
    // below then leaves p1 alone.
    assertEquals("p2", items[0].getRepositoryId());
    items = RqlStatement.parseRqlStatement("NOT name = \"Table\"").executeQuery(view, null);
    assertEquals(1, items.length);
    assertEquals("p1", items[0].getRepositoryId());
  }

  /**
   * sku belongs to the product view and skuCode to the stock view, so building the comparison
   * itself throws.
   */
  @Test(expected = atg.repository.RepositoryException.class)
  public void comparingPropertiesOfTwoViewsIsRefused() throws Exception {
    RepositoryView view = mComposite.getView("catalogItem");
    QueryBuilder b = view.getQueryBuilder();
    b.createComparisonQuery(b.createPropertyQueryExpression("sku"),
                            b.createPropertyQueryExpression("skuCode"), QueryBuilder.EQUALS);
  }
}
