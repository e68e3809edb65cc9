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
 * E1: a GSARepository on in-process HSQLDB, item types from a gsa-template XML file:
 * DDL, create, read, update, query and remove.
 */
public class GSARepositoryTest {

  /** An XMLFile read from a directory, instead of the Nucleus configuration path. */
  static class DirXMLFile extends XMLFile {
    final File mDir;
    DirXMLFile(File pDir, String pName) { super(pName); mDir = pDir; }
    @Override
    protected VirtualFileSystem[] getConfigurationFileSystems() {
      return new VirtualFileSystem[] { new LocalFileSystem(mDir) };
    }
  }

  GSARepository mRepository;
  JDBCDataSource mDataSource;
  TransactionManager mTransactionManager;

  @Before
  public void setUp() throws Exception {
    mDataSource = new JDBCDataSource();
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
    repository.setCheckTables(false);
    repository.setLoadColumnInfosAtStartup(false);
    if (Boolean.getBoolean("gsatest.debug")) { repository.setLoggingDebug(true); repository.addLogListener(new atg.nucleus.logging.LogListener() { public void logEvent(atg.nucleus.logging.LogEvent e) { System.out.println("LOG " + e.getMessage()); if (e.getThrowable() != null) e.getThrowable().printStackTrace(System.out); } }); }
    repository.doStartService();
    mRepository = repository;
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
        if (sql.length() == 0 || sql.toLowerCase().startsWith("drop"))
          continue;
        s.execute(sql);
      }
    }
  }

  static File templateDir() throws URISyntaxException {
    return new File(GSARepositoryTest.class.getResource("testRepository.xml").toURI()).getParentFile();
  }

  @After
  public void tearDown() throws Exception {
    try (Connection c = mDataSource.getConnection(); Statement s = c.createStatement()) {
      s.execute("SHUTDOWN");
    }
  }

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
    assertTrue(ddl, ddl.toUpperCase().contains("CREATE TABLE GSATEST_BOOK"));
  }

  @Test
  public void createReadUpdateQueryRemove() throws Exception {
    TransactionDemarcation td = new TransactionDemarcation();
    String authorId, bookId;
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
    mRepository.invalidateCaches();
    RepositoryItem book = mRepository.getItem(bookId, "book");
    assertNotNull(book);
    assertEquals("Tables", book.getPropertyValue("title"));
    assertEquals(9.5, ((Number) book.getPropertyValue("price")).doubleValue(), 0.0);
    RepositoryItem author = (RepositoryItem) book.getPropertyValue("author");
    assertEquals(authorId, author.getRepositoryId());
    assertEquals("Ann", author.getPropertyValue("name"));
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
    mRepository.invalidateCaches();
    assertEquals(Integer.valueOf(43), mRepository.getItem(authorId, "author").getPropertyValue("age"));

    // query with the QueryBuilder
    RepositoryView view = mRepository.getView("author");
    QueryBuilder qb = view.getQueryBuilder();
    QueryExpression age = qb.createPropertyQueryExpression("age");
    QueryExpression forty = qb.createConstantQueryExpression(Integer.valueOf(40));
    RepositoryItem[] found = view.executeQuery(qb.createComparisonQuery(age, forty, QueryBuilder.GREATER_THAN));
    assertNotNull(found);
    assertEquals(1, found.length);
    found = view.executeQuery(qb.createComparisonQuery(age, forty, QueryBuilder.LESS_THAN));
    assertNull(found);

    // query with RQL, across the reference
    RqlStatement rql = RqlStatement.parseRqlStatement("author.name = ?0");
    found = rql.executeQuery(mRepository.getView("book"), new Object[] { "Ann" });
    assertNotNull(found);
    assertEquals(bookId, found[0].getRepositoryId());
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
    assertNotNull(mRepository.getItem(authorId, "author"));
  }
}
