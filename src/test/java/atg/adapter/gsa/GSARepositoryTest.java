/*
 * Gives each test a fresh GSARepository on its own in-memory HSQLDB database: setUp loads the item
 * types from testRepository.xml in the test's package and runs the DDL the repository generates,
 * and tearDown shuts the database down. The tests cover create, read, update and remove in
 * transactions, RQL and QueryBuilder queries, the template parser's XML operations, data types and
 * collection properties. Cache invalidation is covered both through an invalidation receiver fed a
 * JMS ObjectMessage and through the TCP event server. Most tests call invalidateCaches before
 * checking, so values are read back from the tables.
 */
package atg.adapter.gsa;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.transaction.TransactionManager;

import org.hsqldb.jdbc.JDBCDataSource;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionManagerImpl;
import atg.repository.MutableRepositoryItem;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.rql.RqlStatement;
import atg.service.idgen.TransientIdGenerator;
import atg.vfs.VirtualFileSystem;
import atg.vfs.file.LocalFileSystem;
import atg.xml.XMLFile;
import atg.xml.tools.XMLToolsFactoryImpl;

/**
 * A GSARepository on in-process HSQLDB, item types from a gsa-template XML file:
 * DDL, create, read, update, query and remove.
 */
public class GSARepositoryTest {

  /** An XMLFile read from a directory, instead of the Nucleus configuration path. */
  static class DirXMLFile extends XMLFile {
    /**
     * Directory that definition file names are resolved against through a local file system.
     */
    final File mDir;
    DirXMLFile(File pDir, String pName) { super(pName); mDir = pDir; }
    @Override
    protected VirtualFileSystem[] getConfigurationFileSystems() {
      return new VirtualFileSystem[] { new LocalFileSystem(mDir) };
    }
  }

  /**
   * Made fresh by setUp for each test; GSAInvalidatorServiceTest reads these package-private
   * fields to build a second repository on the same database and transaction manager.
   */
  GSARepository mRepository;
  JDBCDataSource mDataSource;
  TransactionManager mTransactionManager;

  @Before
  public void setUp() throws Exception {
    mDataSource = new JDBCDataSource();
    // The nanoTime suffix gives each setUp its own in-memory database, so no rows carry over
    // between tests.
    mDataSource.setUrl("jdbc:hsqldb:mem:gsatest" + System.nanoTime());
    mDataSource.setUser("SA");
    mDataSource.setPassword("");
    mTransactionManager = new TransactionManagerImpl();

    File dir = templateDir();
    GSARepository repository = new GSARepository();
    repository.setRepositoryName("GSATest");
    repository.setDataSource(mDataSource);
    repository.setTransactionManager(mTransactionManager);
    TransientIdGenerator idGenerator = new TransientIdGenerator();
    idGenerator.setAutoCreate(true);
    idGenerator.initialize();
    repository.setIdGenerator(idGenerator);
    repository.setXMLToolsFactory(new XMLToolsFactoryImpl());
    repository.setDefinitionFiles(new XMLFile[] { new DirXMLFile(dir, "/testRepository.xml") });
    // Table checks and column-info loading are off at startup because the tables do not exist
    // until the generated DDL runs below.
    repository.setCheckTables(false);
    repository.setLoadColumnInfosAtStartup(false);
    // With -Dgsatest.debug=true the repository logs debug output, and every log event is printed
    // along with its stack trace.
    if (Boolean.getBoolean("gsatest.debug")) { repository.setLoggingDebug(true); repository.addLogListener(new atg.nucleus.logging.LogListener() { public void logEvent(atg.nucleus.logging.LogEvent e) { System.out.println("LOG " + e.getMessage()); if (e.getThrowable() != null) e.getThrowable().printStackTrace(System.out); } }); }
    repository.doStartService();
    mRepository = repository;
    // In debug mode every item descriptor and each of its property descriptors also gets debug
    // logging, after the repository has started and built them.
    if (Boolean.getBoolean("gsatest.debug")) {
      for (String n : repository.getItemDescriptorNames()) {
        GSAItemDescriptor d = (GSAItemDescriptor) repository.getItemDescriptor(n);
        d.setLoggingDebug(true);
        for (Object p : d.getPropertyDescriptors()) ((atg.repository.RepositoryPropertyDescriptor) p).setLoggingDebug(true);
      }
    }

    // create the tables from the DDL the repository generates
    String ddl = repository.generateSQL();
    try (Connection c = mDataSource.getConnection(); Statement s = c.createStatement()) {
      for (String stmt : ddl.split(";")) {
        String sql = stmt.trim();
        // DROP statements are skipped because the new database has no tables yet; only non-blank
        // create statements run.
        if (sql.length() == 0 || sql.toLowerCase().startsWith("drop"))
          continue;
        s.execute(sql);
      }
    }
  }

  /**
   * The directory holding testRepository.xml on the classpath; GSAInvalidatorServiceTest uses it
   * too.
   */
  static File templateDir() throws URISyntaxException {
    return new File(GSARepositoryTest.class.getResource("testRepository.xml").toURI()).getParentFile();
  }

  @After
  public void tearDown() throws Exception {
    // SHUTDOWN closes the in-memory database and releases its data before the next setUp makes
    // another.
    try (Connection c = mDataSource.getConnection(); Statement s = c.createStatement()) {
      s.execute("SHUTDOWN");
    }
  }

  /**
   * Debug aid: prints every row of the author, book and tag tables, one line per row with each
   * column value.
   */
  void dump() throws Exception {
    try (Connection c = mDataSource.getConnection(); Statement s = c.createStatement()) {
      for (String t : new String[] {"gsatest_author", "gsatest_book", "gsatest_book_tag"}) {
        java.sql.ResultSet rs = s.executeQuery("select * from " + t);
        while (rs.next()) {
          StringBuilder b = new StringBuilder(t);
          for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) b.append(' ').append(rs.getObject(i));
          System.out.println(b);
        }
      }
    }
  }

  @Test
  public void itemTypesFromTemplate() throws Exception {
    assertNotNull(mRepository.getItemDescriptor("author"));
    GSAItemDescriptor book = (GSAItemDescriptor) mRepository.getItemDescriptor("book");
    assertNotNull(book.getPropertyDescriptor("title"));
    assertEquals(Set.class, book.getPropertyDescriptor("tags").getPropertyType());
    String ddl = mRepository.generateSQL();
    // The DDL is upper-cased before the check, so the case the generator uses for table names does
    // not matter.
    assertTrue(ddl, ddl.toUpperCase().contains("CREATE TABLE GSATEST_BOOK"));
  }

  @Test
  public void createReadUpdateQueryRemove() throws Exception {
    TransactionDemarcation td = new TransactionDemarcation();
    String authorId, bookId;
    // Author and book are created in one transaction, with the book referring to the author item,
    // so both rows are written when td.end commits.
    td.begin(mTransactionManager, TransactionDemarcation.REQUIRED);
    try {
      MutableRepositoryItem author = mRepository.createItem("author");
      author.setPropertyValue("name", "Ann");
      author.setPropertyValue("age", Integer.valueOf(42));
      mRepository.addItem(author);
      authorId = author.getRepositoryId();

      MutableRepositoryItem book = mRepository.createItem("book");
      book.setPropertyValue("title", "Tables");
      book.setPropertyValue("price", Double.valueOf(9.5));
      book.setPropertyValue("author", author);
      Set<String> tags = new HashSet<String>();
      tags.add("sql");
      tags.add("java");
      book.setPropertyValue("tags", tags);
      mRepository.addItem(book);
      bookId = book.getRepositoryId();
    } finally {
      td.end();
    }

    // read it back from the database, not the cache
    if (Boolean.getBoolean("gsatest.debug")) dump();
    // Without invalidateCaches the getItem below could return the cached objects and never touch
    // the tables.
    mRepository.invalidateCaches();
    RepositoryItem book = mRepository.getItem(bookId, "book");
    assertNotNull(book);
    assertEquals("Tables", book.getPropertyValue("title"));
    // A delta of 0 demands the exact value; the price is read as a Number and compared as a
    // double.
    assertEquals(9.5, ((Number) book.getPropertyValue("price")).doubleValue(), 0.0);
    RepositoryItem author = (RepositoryItem) book.getPropertyValue("author");
    assertEquals(authorId, author.getRepositoryId());
    assertEquals("Ann", author.getPropertyValue("name"));
    // a derived property: the first non-null of nick and name
    assertEquals("Ann", author.getPropertyValue("callName"));
    // Both tags, sql and java, must come back from the tag table.
    assertEquals(2, ((Collection<?>) book.getPropertyValue("tags")).size());

    // update
    td.begin(mTransactionManager, TransactionDemarcation.REQUIRED);
    try {
      MutableRepositoryItem m = mRepository.getItemForUpdate(authorId, "author");
      m.setPropertyValue("age", Integer.valueOf(43));
      mRepository.updateItem(m);
    } finally {
      td.end();
    }
    // Caches are cleared again so the age is checked in the stored row, raised from 42 to 43.
    mRepository.invalidateCaches();
    assertEquals(Integer.valueOf(43), mRepository.getItem(authorId, "author").getPropertyValue("age"));

    // query with the QueryBuilder
    RepositoryView view = mRepository.getView("author");
    QueryBuilder qb = view.getQueryBuilder();
    QueryExpression age = qb.createPropertyQueryExpression("age");
    QueryExpression forty = qb.createConstantQueryExpression(Integer.valueOf(40));
    // Only one author exists and its age is 43, so age > 40 finds exactly one item.
    RepositoryItem[] found = view.executeQuery(qb.createComparisonQuery(age, forty, QueryBuilder.GREATER_THAN));
    assertNotNull(found);
    assertEquals(1, found.length);
    found = view.executeQuery(qb.createComparisonQuery(age, forty, QueryBuilder.LESS_THAN));
    // No author is younger than 40, and executeQuery answers no match with null rather than an
    // empty array.
    assertNull(found);

    // query with RQL, across the reference
    RqlStatement rql = RqlStatement.parseRqlStatement("author.name = ?0");
    // ?0 is bound to the first element of the parameter array, and author.name follows the book's
    // reference into the author.
    found = rql.executeQuery(mRepository.getView("book"), new Object[] { "Ann" });
    assertNotNull(found);
    assertEquals(bookId, found[0].getRepositoryId());
    // a derived property in a query: translated to the properties it derives from
    found = RqlStatement.parseRqlStatement("callName = \"Ann\"").executeQuery(mRepository.getView("author"), null);
    assertEquals(authorId, found[0].getRepositoryId());
    // INCLUDES matches books whose tags set holds sql.
    found = RqlStatement.parseRqlStatement("tags INCLUDES \"sql\"").executeQuery(mRepository.getView("book"), null);
    assertNotNull(found);

    // remove
    td.begin(mTransactionManager, TransactionDemarcation.REQUIRED);
    try {
      mRepository.removeItem(bookId, "book");
    } finally {
      td.end();
    }
    mRepository.invalidateCaches();
    assertNull(mRepository.getItem(bookId, "book"));
    // Removing the book leaves the author it referred to in place.
    assertNotNull(mRepository.getItem(authorId, "author"));
  }

  /** The xml operations of the admin page, run through the template parser */
  @Test
  public void xmlOperations() throws Exception {
    // The < in the query text is written as &lt; because the operations are XML; they add author
    // a7, query, print a7 and print the DDL.
    String ops = "<gsa-template>\n"
      + "  <add-item item-descriptor=\"author\" id=\"a7\">\n"
      + "    <set-property name=\"name\"><![CDATA[Bea]]></set-property>\n"
      + "    <set-property name=\"age\" value=\"31\"/>\n"
      + "  </add-item>\n"
      + "  <query-items item-descriptor=\"author\">age &lt; 40</query-items>\n"
      + "  <print-item item-descriptor=\"author\" id=\"a7\"/>\n"
      + "  <print-ddl/>\n"
      + "</gsa-template>\n";
    java.io.StringWriter out = new java.io.StringWriter();
    TransactionDemarcation td = new TransactionDemarcation();
    td.begin(mTransactionManager, TransactionDemarcation.REQUIRED);
    try {
      // Parser output goes to the StringWriter, and the operations run inside the transaction
      // begun above.
      atg.adapter.gsa.xml.TemplateParser.addToTemplate(
        new java.io.ByteArrayInputStream(ops.getBytes("UTF-8")), null,
        mRepository.getXMLToDOMParser(), mRepository, 0, new java.io.PrintWriter(out));
    } finally {
      td.end();
    }
    String printed = out.toString();
    assertTrue(printed, printed.contains("Bea"));
    assertTrue(printed, printed.contains("a7"));
    assertTrue(printed, printed.toUpperCase().contains("CREATE TABLE GSATEST_AUTHOR"));
    mRepository.invalidateCaches();
    // The age given as the string attribute 31 is stored and read back as an Integer.
    assertEquals(Integer.valueOf(31), mRepository.getItem("a7", "author").getPropertyValue("age"));
  }

  /** the other data types, list and map tables, defaults, and the item cache */
  @Test
  public void dataTypesAndCache() throws Exception {
    java.sql.Timestamp when = java.sql.Timestamp.valueOf("2020-05-06 07:08:09");
    java.sql.Date day = java.sql.Date.valueOf("2020-05-06");
    String id;
    TransactionDemarcation td = new TransactionDemarcation();
    td.begin(mTransactionManager, TransactionDemarcation.REQUIRED);
    try {
      MutableRepositoryItem e = mRepository.createItem("event");
      e.setPropertyValue("when", when);
      e.setPropertyValue("day", day);
      e.setPropertyValue("open", Boolean.TRUE);
      // 1L << 40 is 1099511627776, larger than any int, so the count must round-trip as a long.
      e.setPropertyValue("count", Long.valueOf(1L << 40));
      e.setPropertyValue("kind", "large");
      e.setPropertyValue("steps", java.util.Arrays.asList("one", "two", "three"));
      java.util.Map<String, String> attrs = new java.util.HashMap<String, String>();
      attrs.put("color", "red");
      e.setPropertyValue("attrs", attrs);
      e.setPropertyValue("labels", new String[] { "x", "y" });
      mRepository.addItem(e);
      id = e.getRepositoryId();
    } finally {
      td.end();
    }
    mRepository.invalidateCaches();
    RepositoryItem e = mRepository.getItem(id, "event");
    assertEquals(when, e.getPropertyValue("when"));
    // The date is compared by its string form, so the class returned for day does not matter as
    // long as it prints the same date.
    assertEquals(day.toString(), e.getPropertyValue("day").toString());
    assertEquals(Boolean.TRUE, e.getPropertyValue("open"));
    assertEquals(Long.valueOf(1L << 40), e.getPropertyValue("count"));
    // kind goes through String.valueOf, so the check holds whatever object the repository returns
    // for the enumerated value.
    assertEquals("large", String.valueOf(e.getPropertyValue("kind")));
    // note was never set, so this is the default the repository supplies.
    assertEquals("none", e.getPropertyValue("note"));
    assertEquals(java.util.Arrays.asList("one", "two", "three"), e.getPropertyValue("steps"));
    assertEquals("red", ((java.util.Map<?, ?>) e.getPropertyValue("attrs")).get("color"));
    // an array property reads back as an array of its component type
    assertArrayEquals(new String[] { "x", "y" }, (String[]) e.getPropertyValue("labels"));
    try (Connection c = mDataSource.getConnection(); Statement s = c.createStatement()) {
      // The row holds 2 in the kind column, so large is stored as a code rather than as its text.
      java.sql.ResultSet rs = s.executeQuery("select kind from gsatest_event");
      assertTrue(rs.next());
      assertEquals(2, rs.getInt(1));
    }
    // the item comes from the cache now
    assertSame(e, mRepository.getItem(id, "event"));
  }

  /** a map property's value changed in place and then set back reads and stores what was set back */
  @Test
  public void mapValueChangedAndSetBack() throws Exception {
    TransactionDemarcation td = new TransactionDemarcation();
    String id;
    td.begin(mTransactionManager, TransactionDemarcation.REQUIRED);
    try {
      MutableRepositoryItem e = mRepository.createItem("event");
      java.util.Map<String, String> attrs = new java.util.HashMap<String, String>();
      attrs.put("color", "red");
      e.setPropertyValue("attrs", attrs);
      mRepository.addItem(e);
      id = e.getRepositoryId();
    } finally {
      td.end();
    }
    td.begin(mTransactionManager, TransactionDemarcation.REQUIRED);
    try {
      MutableRepositoryItem e = mRepository.getItemForUpdate(id, "event");
      java.util.Map<String, String> attrs = (java.util.Map<String, String>) e.getPropertyValue("attrs");
      // color goes to blue and back to red in place; the map must report red with one entry, and
      // after updateItem the stored value must be red.
      attrs.put("color", "blue");
      attrs.put("color", "red");
      assertEquals("red", attrs.get("color"));
      assertEquals(1, attrs.size());
      mRepository.updateItem(e);
    } finally {
      td.end();
    }
    mRepository.invalidateCaches();
    assertEquals("red", ((java.util.Map<?, ?>) mRepository.getItem(id, "event").getPropertyValue("attrs")).get("color"));
  }

  /** a set property's value removed and added back is reported as added */
  @Test
  public void setValueRemovedAndAddedBack() throws Exception {
    TransactionDemarcation td = new TransactionDemarcation();
    td.begin(mTransactionManager, TransactionDemarcation.REQUIRED);
    try {
      MutableRepositoryItem book = mRepository.createItem("book");
      book.setPropertyValue("tags", new HashSet<String>(java.util.Arrays.asList("sql", "java")));
      mRepository.addItem(book);
      Set<String> tags = (Set<String>) book.getPropertyValue("tags");
      // Removing sql and adding it back reports true for the add, a second add of the same tag
      // returns false, and the set still has two elements.
      assertTrue(tags.remove("sql"));
      assertTrue(tags.add("sql"));
      assertFalse(tags.add("sql"));
      assertEquals(2, tags.size());
    } finally {
      td.end();
    }
  }

  /** An invalidation message for one item makes the next read go to the database */
  @Test
  public void invalidationReceiver() throws Exception {
    TransactionDemarcation td = new TransactionDemarcation();
    String id;
    td.begin(mTransactionManager, TransactionDemarcation.REQUIRED);
    try {
      MutableRepositoryItem a = mRepository.createItem("author");
      a.setPropertyValue("name", "Cy");
      mRepository.addItem(a);
      id = a.getRepositoryId();
    } finally {
      td.end();
    }
    assertEquals("Cy", mRepository.getItem(id, "author").getPropertyValue("name"));
    // another server changes the row
    try (Connection c = mDataSource.getConnection(); Statement s = c.createStatement()) {
      // Writing straight to the table bypasses the repository, so its cache keeps Cy.
      s.executeUpdate("update gsatest_author set name = 'Dee' where author_id = '" + id + "'");
    }
    assertEquals("Cy", mRepository.getItem(id, "author").getPropertyValue("name"));

    final GSARepository repository = mRepository;
    // The receiver resolves only /test/GSATest, to this repository; any other name gives null.
    atg.adapter.gsa.invalidator.GSAInvalidationReceiver receiver = new atg.adapter.gsa.invalidator.GSAInvalidationReceiver() {
      @Override
      public Object resolveName(String pName) {
        return "/test/GSATest".equals(pName) ? repository : null;
      }
    };
    receiver.setEnabled(true);
    final java.io.Serializable body = new atg.adapter.gsa.invalidator.GSAInvalidationMessage("/test/GSATest", "author", id);
    // A dynamic proxy implements ObjectMessage: getObject returns the invalidation body and every
    // other method returns null.
    javax.jms.ObjectMessage message = (javax.jms.ObjectMessage) java.lang.reflect.Proxy.newProxyInstance(
      getClass().getClassLoader(), new Class<?>[] { javax.jms.ObjectMessage.class },
      (proxy, method, args) -> "getObject".equals(method.getName()) ? body : null);
    receiver.receiveMessage("invalidation", message);
    // The message names repository, item type and id, so that author leaves the cache and the read
    // returns Dee from the table.
    assertEquals("Dee", mRepository.getItem(id, "author").getPropertyValue("name"));
  }

  /** An invalidation event sent over TCP by one event server reaches the repository listening on another */
  @Test
  public void eventServerInvalidation() throws Exception {
    TransactionDemarcation td = new TransactionDemarcation();
    String id;
    td.begin(mTransactionManager, TransactionDemarcation.REQUIRED);
    try {
      MutableRepositoryItem a = mRepository.createItem("author");
      a.setPropertyValue("name", "Eve");
      mRepository.addItem(a);
      id = a.getRepositoryId();
    } finally {
      td.end();
    }
    assertEquals("Eve", mRepository.getItem(id, "author").getPropertyValue("name"));
    try (Connection c = mDataSource.getConnection(); Statement s = c.createStatement()) {
      s.executeUpdate("update gsatest_author set name = 'Fay' where author_id = '" + id + "'");
    }

    // Only the receiving server is started; the sending one is used just to connect and write the
    // event to the receiver's local port.
    atg.adapter.gsa.event.GSAEventServer receiving = new atg.adapter.gsa.event.GSAEventServer();
    atg.adapter.gsa.event.GSAEventServer sending = new atg.adapter.gsa.event.GSAEventServer();
    receiving.doStartService();
    try {
      final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
      // The repository and a latch listener are both registered; the latch lets the test wait
      // until the event has been delivered.
      receiving.addEventListener(mRepository);
      receiving.addEventListener(new atg.adapter.gsa.event.GSAEventListener() {
        public void receiveEvent(atg.adapter.gsa.event.GSAEvent pEvent) { done.countDown(); }
      });
      // The event data is the repository's invalidation name, an empty string when it has none,
      // then item type and id.
      String name = mRepository.getInvalidationAbsoluteName();
      sending.sendRemoteEvent(new atg.adapter.gsa.event.GSAEvent(1, new Object[] { name == null ? "" : name, "author", id }),
                              "127.0.0.1", receiving.getLocalPort(), true);
      // Waits up to 10 seconds for delivery, failing instead of hanging if the event never
      // arrives.
      assertTrue(done.await(10, java.util.concurrent.TimeUnit.SECONDS));
    } finally {
      receiving.doStopService();
    }
    assertEquals("Fay", mRepository.getItem(id, "author").getPropertyValue("name"));
  }

  /** An event holding a class outside the event protocol is refused; the next event still comes through */
  @Test
  public void eventServerRefusesOtherClasses() throws Exception {
    atg.adapter.gsa.event.GSAEventServer receiving = new atg.adapter.gsa.event.GSAEventServer();
    receiving.doStartService();
    try {
      final java.util.List got = java.util.Collections.synchronizedList(new java.util.ArrayList());
      final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
      receiving.addEventListener(new atg.adapter.gsa.event.GSAEventListener() {
        public void receiveEvent(atg.adapter.gsa.event.GSAEvent pEvent) { got.add(pEvent); if (pEvent.getEventType() == 3) done.countDown(); }
      });
      try {
        // The first event carries a java.util.Date, a class the receiver refuses.
        receiving.sendRemoteEvent(new atg.adapter.gsa.event.GSAEvent(1, new Object[] { new java.util.Date(0) }), "127.0.0.1", receiving.getLocalPort(), true);
      } catch (java.io.IOException e) {
        // the server may drop the connection before the event is all written
      }
      // A second, empty event of type 3 is what releases the latch, showing the server keeps
      // accepting after the refusal.
      receiving.sendRemoteEvent(new atg.adapter.gsa.event.GSAEvent(3, new Object[0]), "127.0.0.1", receiving.getLocalPort(), true);
      assertTrue(done.await(10, java.util.concurrent.TimeUnit.SECONDS));
      // Exactly one event reached the listener, so the Date event never did.
      assertEquals(1, got.size());
    } finally {
      receiving.doStopService();
    }
  }

  /** Sorted and ranged RQL queries, counts, OR, NOT, STARTS WITH and IN across many items */
  @Test
  public void sortedRangedAndCountQueries() throws Exception {
    TransactionDemarcation td = new TransactionDemarcation();
    td.begin(mTransactionManager, TransactionDemarcation.REQUIRED);
    try {
      // Ages follow array order: Gus 20, Ada 21, Max 22, Bea 23, Zed 24.
      String[] names = { "Gus", "Ada", "Max", "Bea", "Zed" };
      for (int i = 0; i < names.length; i++) {
        MutableRepositoryItem a = mRepository.createItem("author");
        a.setPropertyValue("name", names[i]);
        a.setPropertyValue("age", Integer.valueOf(20 + i));
        mRepository.addItem(a);
      }
    } finally {
      td.end();
    }
    RepositoryView view = mRepository.getView("author");
    // By name the order is Ada, Bea, Gus, Max, Zed; RANGE 1+3 skips the first item and takes
    // three, giving Bea, Gus, Max.
    RepositoryItem[] sorted = RqlStatement.parseRqlStatement("age >= 20 ORDER BY name RANGE 1+3").executeQuery(view, null);
    assertEquals(3, sorted.length);
    assertEquals("Bea", sorted[0].getPropertyValue("name"));
    assertEquals("Max", sorted[2].getPropertyValue("name"));
    // Descending by age puts Zed, age 24, first.
    RepositoryItem[] desc = RqlStatement.parseRqlStatement("ALL ORDER BY age SORT DESC").executeQuery(view, null);
    assertEquals("Zed", desc[0].getPropertyValue("name"));
    // Ada matches the prefix and Zed is the only author over 23, so two match.
    assertEquals(2, RqlStatement.parseRqlStatement("name STARTS WITH \"A\" OR age > 23").executeCountQuery(view, null));
    // Five authors minus Ada and Bea leaves three.
    assertEquals(3, RqlStatement.parseRqlStatement("NOT (name = \"Ada\" OR name = \"Bea\")").executeCountQuery(view, null));
  }

  /** Negated and referenced-by item queries keep their sense when derived properties are translated */
  @Test
  public void negatedAndReferencedByItemQueries() throws Exception {
    TransactionDemarcation td = new TransactionDemarcation();
    td.begin(mTransactionManager, TransactionDemarcation.REQUIRED);
    try {
      // Friendships: Ann lists Bea, Cid lists Ann, Bea lists nobody.
      MutableRepositoryItem bea = mRepository.createItem("author");
      bea.setPropertyValue("name", "Bea");
      mRepository.addItem(bea);
      MutableRepositoryItem ann = mRepository.createItem("author");
      ann.setPropertyValue("name", "Ann");
      ann.setPropertyValue("friends", new HashSet<Object>(java.util.Collections.singleton(bea)));
      mRepository.addItem(ann);
      MutableRepositoryItem cid = mRepository.createItem("author");
      cid.setPropertyValue("name", "Cid");
      cid.setPropertyValue("friends", new HashSet<Object>(java.util.Collections.singleton(ann)));
      mRepository.addItem(cid);
    } finally {
      td.end();
    }
    RepositoryView view = mRepository.getView("author");
    QueryBuilder qb = view.getQueryBuilder();
    // authors without Ann among their friends
    RepositoryItem[] found = RqlStatement.parseRqlStatement("NOT (friends INCLUDES ITEM (name = \"Ann\"))").executeQuery(view, null);
    // Only Cid's friends include Ann, so Bea and Ann are found.
    assertEquals(2, found.length);
    // Ann's friends
    found = view.executeQuery(qb.createReferencedByQuery(
      (atg.repository.RepositoryPropertyDescriptor) mRepository.getItemDescriptor("author").getPropertyDescriptor("friends"),
      qb.createComparisonQuery(qb.createPropertyQueryExpression("name"), qb.createConstantQueryExpression("Ann"), QueryBuilder.EQUALS)));
    // The referenced-by query finds items that the friends property of an author named Ann points
    // to, which is just Bea.
    assertEquals(1, found.length);
    assertEquals("Bea", found[0].getPropertyValue("name"));
  }

  /** A locale-sensitive sort collates names rather than ordering them by code unit */
  @Test
  public void localeSensitiveSortCollates() throws Exception {
    // Set before any query, so the ORDER BY below sorts by locale collation.
    mRepository.setLocaleSensitiveSorting(true);
    TransactionDemarcation td = new TransactionDemarcation();
    td.begin(mTransactionManager, TransactionDemarcation.REQUIRED);
    try {
      String[] names = { "Zed", "\u00c9mile", "Ada" };
      for (int i = 0; i < names.length; i++) {
        MutableRepositoryItem a = mRepository.createItem("author");
        a.setPropertyValue("name", names[i]);
        a.setPropertyValue("age", Integer.valueOf(20 + i));
        mRepository.addItem(a);
      }
    } finally {
      td.end();
    }
    RepositoryItem[] sorted = RqlStatement.parseRqlStatement("ALL ORDER BY name").executeQuery(mRepository.getView("author"), null);
    // The name starting with U+00C9 collates between Ada and Zed; by code unit 0xC9 is above every
    // ASCII letter, so it would sort last.
    assertEquals("\u00c9mile", sorted[1].getPropertyValue("name"));
    assertEquals("Zed", sorted[2].getPropertyValue("name"));
  }

  @Test
  public void valuesSetOutsideTransactionAreKept() throws Exception {
    // No transaction is begun: values set on the new item before addItem must still be written, as
    // the read after invalidateCaches shows.
    MutableRepositoryItem author = mRepository.createItem("author");
    author.setPropertyValue("name", "Bob");
    assertEquals("Bob", author.getPropertyValue("name"));
    mRepository.addItem(author);
    mRepository.invalidateCaches();
    assertEquals("Bob", mRepository.getItem(author.getRepositoryId(), "author").getPropertyValue("name"));
  }
}
