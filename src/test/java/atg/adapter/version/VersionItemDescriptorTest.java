/*
 * Exercises VersionItemDescriptor's SQL against an in-memory HSQLDB table with version columns:
 * version number, workspace, branch, head, editable and deleted flags, predecessor and check-in
 * time. setUp starts a GSARepository from the test definition file to supply the wrapped doc
 * descriptor. It then builds the descriptor over a VersionRepository on the same data source and
 * seeds one asset with a head version and two working versions made from it. Branch and Snapshot
 * arguments are dynamic proxies that answer only a few getters. tearDown shuts the database down.
 */
package atg.adapter.version;

import static org.junit.Assert.*;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;

import org.hsqldb.jdbc.JDBCDataSource;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.dtm.TransactionManagerImpl;
import atg.service.idgen.TransientIdGenerator;
import atg.vfs.VirtualFileSystem;
import atg.vfs.file.LocalFileSystem;
import atg.xml.XMLFile;
import atg.xml.tools.XMLToolsFactoryImpl;

/**
 * The check-in rules of a versioned type, run as SQL over the version columns of the
 * wrapped type's table: out-of-date working versions, branch heads moving on check-in, active
 * versions.
 */
public class VersionItemDescriptorTest {

  /**
   * XMLFile that resolves its name inside one local directory, so the definition file is found
   * next to the test class.
   */
  static class DirXMLFile extends XMLFile {
    final File mDir;
    DirXMLFile(File pDir, String pName) { super(pName); mDir = pDir; }
    @Override
    protected VirtualFileSystem[] getConfigurationFileSystems() {
      return new VirtualFileSystem[] { new LocalFileSystem(mDir) };
    }
  }

  JDBCDataSource mDataSource;
  VersionItemDescriptor mDescriptor;

  @Before
  public void setUp() throws Exception {
    mDataSource = new JDBCDataSource();
    // nanoTime in the URL gives each test its own in-memory database.
    mDataSource.setUrl("jdbc:hsqldb:mem:vidtest" + System.nanoTime());
    mDataSource.setUser("SA");
    mDataSource.setPassword("");
    // The directory holding versionTestRepository.xml on the classpath.
    File dir = new File(getClass().getResource("versionTestRepository.xml").toURI()).getParentFile();
    GSARepository wrapped = new GSARepository();
    wrapped.setRepositoryName("VersionTest-ver");
    wrapped.setDataSource(mDataSource);
    wrapped.setTransactionManager(new TransactionManagerImpl());
    // autoCreate lets the generator create an id space the first time one is asked for.
    TransientIdGenerator idGenerator = new TransientIdGenerator();
    idGenerator.setAutoCreate(true);
    idGenerator.initialize();
    wrapped.setIdGenerator(idGenerator);
    wrapped.setXMLToolsFactory(new XMLToolsFactoryImpl());
    wrapped.setDefinitionFiles(new XMLFile[] { new DirXMLFile(dir, "/versionTestRepository.xml") });
    // Table checks and startup column loading are off because the table is only created further
    // down.
    wrapped.setCheckTables(false);
    wrapped.setLoadColumnInfosAtStartup(false);
    wrapped.doStartService();

    VersionRepository repository = new VersionRepository();
    repository.setDataSource(mDataSource);
    mDescriptor = new VersionItemDescriptor(repository);
    // Only the wrapped doc type is used by these tests.
    mDescriptor.setWrappedDescriptor((GSAItemDescriptor)wrapped.getItemDescriptor("doc"));

    // The key is asset id plus version, so each version of an asset is its own row.
    sql("CREATE TABLE vtest_doc (doc_id VARCHAR(40), asset_version INT, workspace_id VARCHAR(40), "
        + "branch_id VARCHAR(40), is_head BOOLEAN, version_editable BOOLEAN, version_deleted BOOLEAN, "
        + "pred_version INT, checkin_date TIMESTAMP, title VARCHAR(40), PRIMARY KEY (doc_id, asset_version))");
    // d1 version 1 is the head of main; ws1 and ws2 both checked it out
    sql("INSERT INTO vtest_doc VALUES ('d1', 1, 'ws0', 'main', TRUE, FALSE, FALSE, NULL, CURRENT_TIMESTAMP, 'one')");
    // Versions 2 and 3 are editable, not head and not checked in, and both name version 1 as
    // predecessor.
    sql("INSERT INTO vtest_doc VALUES ('d1', 2, 'ws1', 'main', FALSE, TRUE, FALSE, 1, NULL, 'two')");
    sql("INSERT INTO vtest_doc VALUES ('d1', 3, 'ws2', 'main', FALSE, TRUE, FALSE, 1, NULL, 'three')");
  }

  void sql(String pSQL) throws Exception {
    try (Connection c = mDataSource.getConnection(); Statement s = c.createStatement()) {
      s.execute(pSQL);
    }
  }

  /**
   * Reads the head flag of the first row with that version number; in the test that calls it, each
   * number names one row.
   */
  boolean isHead(int pVersion) throws Exception {
    try (Connection c = mDataSource.getConnection(); Statement s = c.createStatement();
         ResultSet rs = s.executeQuery("SELECT is_head FROM vtest_doc WHERE asset_version = " + pVersion)) {
      rs.next();
      return rs.getBoolean(1);
    }
  }

  @After
  public void tearDown() throws Exception {
    // SHUTDOWN closes the in-memory database and drops its tables.
    sql("SHUTDOWN");
  }

  @Test
  public void checkInMovesTheHeadAndOutdatesOtherWorkspaces() throws Exception {
    // The two working versions are the active ones, named asset:version.
    assertEquals(new HashSet(Arrays.asList("d1:2", "d1:3")), new HashSet(mDescriptor.getActiveVersionIDs(false)));
    // ws1's version was made from the current head, so nothing is out of date and assertCheckout
    // returns false.
    assertFalse(mDescriptor.isAnyOutOfDate("main", "ws1"));
    assertFalse(mDescriptor.assertCheckout(mDescriptor.getWrappedDescriptor().stringToRawId("d1:2"), "ws1"));

    // check in ws1 as VersionRepository.checkInInternalOptimized does
    mDescriptor.unsetCurrentHeadsOfBranch("main", "ws1");
    // Old heads are unset before ws1 is marked checked in; afterwards version 2 is the head and
    // version 1 no longer is.
    mDescriptor.markCheckedIn("ws1");
    assertFalse(isHead(1));
    assertTrue(isHead(2));
    assertTrue(mDescriptor.assertBranchHeadCount("main", "ws1"));
    // Only ws2's version is still active.
    assertEquals(Arrays.asList("d1:3"), new java.util.ArrayList(mDescriptor.getActiveVersionIDs(false)));

    // ws2's version was made from version 1, no longer the head
    assertTrue(mDescriptor.isAnyOutOfDate("main", "ws2"));
    // ws2's version now fails the checkout check because its predecessor is no longer the head.
    assertTrue(mDescriptor.assertCheckout(mDescriptor.getWrappedDescriptor().stringToRawId("d1:3"), "ws2"));
  }

  /** a line of main made at the given time */
  static Object line(Class pType, final long pCreated) {
    // The proxy answers getDateCreated with the given time, getID with main and getParentBranch
    // with another line created at zero; every other method returns null.
    return java.lang.reflect.Proxy.newProxyInstance(pType.getClassLoader(), new Class[] { pType }, (p, m, a) -> {
      if (m.getName().equals("getDateCreated")) return pCreated;
      if (m.getName().equals("getID")) return "main";
      if (m.getName().equals("getParentBranch")) return line(atg.versionmanager.Branch.class, 0);
      return null;
    });
  }

  @Test
  public void removeBranchCandidatesAreTheVersionsOfTheBranch() throws Exception {
    // d2 is on branch dev and is left out, so main's candidates are the three d1 versions.
    sql("INSERT INTO vtest_doc VALUES ('d2', 1, 'ws3', 'dev', TRUE, FALSE, FALSE, NULL, CURRENT_TIMESTAMP, 'dev')");
    HashSet ids = new HashSet();
    for (Object id : mDescriptor.getRemoveBranchCandidateIDs((atg.versionmanager.Branch)line(atg.versionmanager.Branch.class, 0)))
      ids.add(id.toString());
    assertEquals(new HashSet(Arrays.asList("d1:1", "d1:2", "d1:3")), ids);
  }

  @Test
  public void snapshotDiffSeparatesAddedFromChanged() throws Exception {
    // Version 1 is checked in before the earlier snapshot; version 2 and the new asset d2 are
    // checked in between the two snapshots.
    sql("UPDATE vtest_doc SET checkin_date = TIMESTAMP '2020-01-01 00:00:00' WHERE asset_version = 1");
    // Version 2 becomes a checked-in, non-editable, non-head version.
    sql("UPDATE vtest_doc SET is_head = FALSE, version_editable = FALSE, checkin_date = TIMESTAMP '2021-01-01 00:00:00' WHERE asset_version = 2");
    sql("INSERT INTO vtest_doc VALUES ('d2', 1, 'ws1', 'main', TRUE, FALSE, FALSE, NULL, TIMESTAMP '2021-01-01 00:00:00', 'new')");
    atg.versionmanager.Snapshot s2020 = (atg.versionmanager.Snapshot)line(atg.versionmanager.Snapshot.class,
      java.sql.Timestamp.valueOf("2020-06-01 00:00:00").getTime());
    atg.versionmanager.Snapshot s2022 = (atg.versionmanager.Snapshot)line(atg.versionmanager.Snapshot.class,
      java.sql.Timestamp.valueOf("2022-01-01 00:00:00").getTime());

    // Only d2 has no version checked in by the earlier snapshot, so it alone counts as added.
    assertEquals(java.util.Collections.singleton("d2"), mDescriptor.getSnapshotDiffAdded(s2020, s2022).keySet());
    java.util.Map changed = mDescriptor.getSnapshotDiffModifiedDeleted(s2020, s2022);
    // Modified or deleted covers both assets, and d1's entry is its version 2, the latest check-in
    // before the later snapshot.
    assertEquals(new HashSet(Arrays.asList("d1", "d2")), changed.keySet());
    assertEquals(Integer.valueOf(2), ((RepositoryVersionItem)changed.get("d1")).getVersion());
    // Comparing a snapshot with itself gives an empty result.
    assertTrue(mDescriptor.getSnapshotDiffModifiedDeleted(s2022, s2022).isEmpty());
  }
}
