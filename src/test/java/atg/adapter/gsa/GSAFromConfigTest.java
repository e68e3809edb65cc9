/*
 * Starts Nucleus once for the class over the main configuration plus a test layer, creates the
 * subscriber and shop tables by running SQL scripts against the configured data source, and then
 * works on the shop repository it resolves. All tests share one Nucleus and one database, so items
 * added by one test stay visible to the others. The cases cover sub-typed queries, collection
 * properties changed in place, cache updates between two repositories, and delete records reaching
 * a listener.
 */
package atg.adapter.gsa;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;
import javax.transaction.TransactionManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.reporting.datacollection.RepositoryItemChangeLogEntry;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.repository.rql.RqlStatement;
import atg.service.datacollection.DataListener;

/**
 * GSA repositories started from the shipped configuration layer and the test layer shopLayer
 * (template shop.xml, HSQLDB in-process), the tables made from the shipped DDL and shop.sql:
 * sub-typed items, distributed caches, removal and the cache, reporting of deletes.
 */
public class GSAFromConfigTest {

  /** the data listener at the end of the reporting chain: keeps the log entries */
  public static class Recorder extends GenericService implements DataListener {
    /**
     * Log entries from the reporting chain accumulate here in arrival order; addDataItem is
     * synchronized so calls from several threads cannot lose entries.
     */
    public List<Object> mItems = new ArrayList<Object>();
    public synchronized void addDataItem(Object pDataItem) { mItems.add(pDataItem); }
  }

  static Nucleus sNucleus;
  static GSARepository sShop;

  /**
   * Line comments are stripped before splitting on ';', so a semicolon inside a comment cannot cut
   * a statement, and comment-only chunks turn blank and are skipped.
   */
  static void runSql(DataSource pDataSource, File pFile) throws Exception {
    try (Connection c = pDataSource.getConnection(); Statement s = c.createStatement()) {
      for (String sql : new String(Files.readAllBytes(pFile.toPath()), "UTF-8").replaceAll("--[^\n]*", "").split(";"))
        if (sql.trim().length() > 0)
          s.execute(sql);
    }
  }

  @BeforeClass
  public static void start() throws Exception {
    System.setProperty(Nucleus.LICENSE_READ_PROPERTY, "true");
    String layer = "src/test/resources/atg/adapter/gsa/shopLayer";
    sNucleus = Nucleus.startNucleus(new String[] { "src/main/config" + File.pathSeparator + layer });
    DataSource ds = (DataSource) sNucleus.resolveName("/atg/dynamo/service/jdbc/JTDataSource");
    // The subscriber table comes from the shipped DDL; the distributed-cache test counts rows in
    // it.
    runSql(ds, new File("src/main/config/atg/dynamo/service/jdbc/das_gsa_subscriber.sql"));
    runSql(ds, new File(layer, "test/shop/shop.sql"));
    sShop = (GSARepository) sNucleus.resolveName("/test/shop/Repository");
  }

  @AfterClass
  public static void stop() throws Exception {
    sNucleus.stopService();
  }

  /**
   * Adds an item of the given type with only a title set and returns the id the repository
   * generated.
   */
  String add(String pType, String pTitle) throws Exception {
    MutableRepositoryItem item = sShop.createItem(pType);
    item.setPropertyValue("title", pTitle);
    sShop.addItem(item);
    return item.getRepositoryId();
  }

  /** The root type of a sub-typed family writes its own sub-type value */
  @Test
  public void rootTypeHasItsOwnSubTypeValue() throws Exception {
    add("product", "Mug");
    add("product", "Cap");
    add("book", "Dune");
    // Two plain products and one book are added, so the plain query ordered by title gives Cap
    // then Mug.
    RepositoryItem[] plain = RqlStatement.parseRqlStatement("form = \"plain\" ORDER BY title")
      .executeQuery(sShop.getView("product"), null);
    assertEquals(2, plain.length);
    assertEquals("Cap", plain[0].getPropertyValue("title"));
    assertEquals("book", RqlStatement.parseRqlStatement("form = \"book\"")
      .executeQuery(sShop.getView("product"), null)[0].getItemDescriptor().getItemDescriptorName());
    // a value the enumeration does not have is refused
    try {
      // A form value outside the enumeration makes the query throw, so reaching fail() means it
      // was accepted.
      RqlStatement.parseRqlStatement("form = \"poster\"").executeQuery(sShop.getView("product"), null);
      fail();
    } catch (Exception expected) {
    }
  }

  /**
   * List, set and map properties changed in place are written, by updateItem or at commit; an
   * item got to read and changed in place in a transaction rolled back keeps its cached value
   */
  @Test
  public void collectionChangedInPlaceIsWritten() throws Exception {
    MutableRepositoryItem item = sShop.createItem("product");
    item.setPropertyValue("title", "Tux");
    item.setPropertyValue("tags", new ArrayList<Object>(Arrays.asList("os")));
    item.setPropertyValue("labels", new HashSet<Object>(Arrays.asList("free")));
    sShop.addItem(item);
    String id = item.getRepositoryId();
    // The item is fetched for update and its list and set are changed in place, without
    // setPropertyValue; updateItem must still write both.
    item = sShop.getItemForUpdate(id, "product");
    ((List) item.getPropertyValue("tags")).add("linux");
    Set labels = (Set) item.getPropertyValue("labels");
    labels.add("open");
    labels.add("gnu");
    sShop.updateItem(item);
    TransactionManager tm = sShop.getTransactionManager();
    // Inside a transaction the map is changed in place and never passed to updateItem, so commit
    // alone must write it.
    tm.begin();
    ((Map) sShop.getItemForUpdate(id, "product").getPropertyValue("specs")).put("shell", "bash");
    tm.commit();
    RepositoryItem read = sShop.getItem(id, "product");
    assertEquals(Arrays.asList("os", "linux"), read.getPropertyValue("tags"));
    // The read item's list is changed in a transaction that rolls back, and the item must still
    // report the committed list.
    tm.begin();
    ((List) read.getPropertyValue("tags")).add("bsd");
    tm.rollback();
    assertEquals(Arrays.asList("os", "linux"), read.getPropertyValue("tags"));
    // Clearing the caches forces the next getItem to read rows, showing that list, set and map
    // reached the database; set and map are copied into plain collections so equality does not
    // depend on the repository's own collection classes.
    sShop.invalidateCaches();
    read = sShop.getItem(id, "product");
    assertEquals(Arrays.asList("os", "linux"), read.getPropertyValue("tags"));
    assertEquals(new HashSet<Object>(Arrays.asList("free", "open", "gnu")), new HashSet<Object>((Set) read.getPropertyValue("labels")));
    assertEquals(Collections.singletonMap("shell", "bash"), new HashMap<Object, Object>((Map) read.getPropertyValue("specs")));
  }

  /** Each distributed item type subscribes; an update on one server reaches the other's cache */
  @Test
  public void distributedCacheReachesTheOtherServer() throws Exception {
    GSARepository other = (GSARepository) sNucleus.resolveName("/test/other/Repository");
    DataSource ds = (DataSource) sNucleus.resolveName("/atg/dynamo/service/jdbc/JTDataSource");
    try (Connection c = ds.getConnection(); Statement s = c.createStatement()) {
      // Two subscriber rows for the note type mean both repositories registered for it.
      ResultSet rs = s.executeQuery("select count(*) from das_gsa_subscriber where itemdescriptor = 'note'");
      rs.next();
      assertEquals(2, rs.getInt(1));
    }
    String[] ids = new String[2];
    for (int i = 0; i < ids.length; i++) {
      MutableRepositoryItem note = sShop.createItem("note");
      note.setPropertyValue("text", "draft " + i);
      sShop.addItem(note);
      ids[i] = note.getRepositoryId();
      // Each new note is read through the other repository at once, which also puts it in that
      // repository's cache.
      assertEquals("draft " + i, other.getItem(ids[i], "note").getPropertyValue("text"));
    }
    MutableRepositoryItem note = sShop.getItemForUpdate(ids[1], "note");
    note.setPropertyValue("text", "final");
    sShop.updateItem(note);
    // Polls up to 50 times, 100 ms apart (about 5 seconds), because the update reaches the other
    // cache on its own schedule; the assert after the loop reports the value if it never arrives.
    for (int i = 0; i < 50 && !"final".equals(other.getItem(ids[1], "note").getPropertyValue("text")); i++)
      Thread.sleep(100);
    assertEquals("final", other.getItem(ids[1], "note").getPropertyValue("text"));
    assertEquals("draft 0", other.getItem(ids[0], "note").getPropertyValue("text"));
  }

  /** A removed item is gone from the cache, and the reporting chain logs a DELETE */
  @Test
  public void removalLeavesTheCacheAndIsReported() throws Exception {
    Recorder recorder = (Recorder) sNucleus.resolveName("/test/shop/Recorder");
    assertNotNull(sNucleus.resolveName("/test/shop/ChangeListener"));
    String cached = add("product", "Pen");
    String uncached = add("product", "Ink");
    // Reading the first item puts it in the cache before removal, so removal of a cached item is
    // covered.
    assertNotNull(sShop.getItem(cached, "product"));
    sShop.removeItem(cached, "product");
    assertNull(sShop.getItem(cached, "product"));
    assertNotNull(sShop.getItem(uncached, "product"));
    // With caches cleared, the second removal runs for an item the cache no longer holds.
    sShop.invalidateCaches();
    sShop.removeItem(uncached, "product");
    assertNull(sShop.getItem(uncached, "product"));
    List<String> deleted = new ArrayList<String>();
    // Only DELETE entries are collected; both removed ids must be among them, and the list is the
    // failure message.
    for (Object o : recorder.mItems) {
      RepositoryItemChangeLogEntry e = (RepositoryItemChangeLogEntry) o;
      if ("DELETE".equals(e.getEventType()))
        deleted.add(e.getItemId());
    }
    assertTrue(deleted.toString(), deleted.contains(cached) && deleted.contains(uncached));
  }
}
