package atg.versionmanager;

import static org.junit.Assert.*;

import java.io.File;
import java.sql.Connection;
import java.sql.Statement;

import org.hsqldb.jdbc.JDBCDataSource;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import atg.adapter.gsa.GSARepository;
import atg.dtm.TransactionManagerImpl;
import atg.service.idgen.TransientIdGenerator;
import atg.service.lockmanager.ClientLockManager;
import atg.versionmanager.exceptions.VersionException;
import atg.versionmanager.impl.*;
import atg.vfs.VirtualFileSystem;
import atg.vfs.file.LocalFileSystem;
import atg.xml.XMLFile;
import atg.xml.tools.XMLToolsFactoryImpl;

/**
 * K3: a VersionManager over its own GSA repository (versionManagerRepository.xml on HSQLDB):
 * the main branch at start, workspaces, snapshots and branches.
 */
public class VersionManagerTest {

  static class DirXMLFile extends XMLFile {
    final File mDir;
    DirXMLFile(File pDir, String pName) { super(pName); mDir = pDir; }
    @Override
    protected VirtualFileSystem[] getConfigurationFileSystems() {
      return new VirtualFileSystem[] { new LocalFileSystem(mDir) };
    }
  }

  JDBCDataSource mDataSource;
  VersionManager mVersionManager;

  @Before
  public void setUp() throws Exception {
    mDataSource = new JDBCDataSource();
    mDataSource.setUrl("jdbc:hsqldb:mem:vmtest" + System.nanoTime());
    mDataSource.setUser("SA");
    mDataSource.setPassword("");
    File dir = new File(getClass().getResource("versionManagerRepository.xml").toURI()).getParentFile();
    GSARepository repository = new GSARepository();
    repository.setRepositoryName("VersionManagerRepository");
    repository.setDataSource(mDataSource);
    repository.setTransactionManager(new TransactionManagerImpl());
    TransientIdGenerator idGenerator = new TransientIdGenerator();
    idGenerator.setAutoCreate(true);
    idGenerator.initialize();
    repository.setIdGenerator(idGenerator);
    repository.setXMLToolsFactory(new XMLToolsFactoryImpl());
    repository.setDefinitionFiles(new XMLFile[] { new DirXMLFile(dir, "/versionManagerRepository.xml") });
    repository.setCheckTables(false);
    repository.setLoadColumnInfosAtStartup(false);
    repository.setSubscriberRepository(repository);
    repository.setEventServer(new atg.adapter.gsa.event.GSAEventServer());
    repository.doStartService();
    try (Connection c = mDataSource.getConnection(); Statement s = c.createStatement()) {
      for (String stmt : repository.generateSQL().split(";")) {
        String sql = stmt.trim();
        if (sql.length() > 0 && !sql.toLowerCase().startsWith("drop"))
          s.execute(sql);
      }
    }

    VersionManager vm = new VersionManager();
    vm.setRepository(repository);
    vm.setClientLockManager(new ClientLockManager());
    vm.setAssetFactory(new AssetFactoryRepositoryImpl());
    vm.setAssetVersionFactory(new AssetVersionFactoryRepositoryImpl());
    vm.setBranchFactory(new BranchFactoryRepositoryImpl());
    vm.setDevelopmentLineFactory(new DevelopmentLineFactoryRepositoryImpl());
    vm.setSnapshotFactory(new SnapshotFactoryRepositoryImpl());
    vm.setWorkspaceFactory(new WorkspaceFactoryRepositoryImpl());
    vm.doStartService();
    mVersionManager = vm;
  }

  @After
  public void tearDown() throws Exception {
    try (Connection c = mDataSource.getConnection(); Statement s = c.createStatement()) {
      s.execute("SHUTDOWN");
    }
  }

  @Test
  public void workspacesSnapshotsBranches() throws Exception {
    Branch main = mVersionManager.getMainBranch();
    assertNotNull(main);
    assertEquals("main", main.getName());

    Workspace ws = mVersionManager.createWorkspace("ws1", main);
    assertEquals(ws.getID(), mVersionManager.getWorkspaceByName("ws1").getID());
    assertEquals(main.getID(), ws.getParentLine().getID());
    assertFalse(ws.isCheckedIn());
    ws.checkInAll("nothing yet", null);
    assertTrue(mVersionManager.getWorkspaceByName("ws1").isCheckedIn());

    Snapshot snap = mVersionManager.createSnapshot("s1", main);
    assertEquals(main.getID(), snap.getParentLine().getID());
    Branch dev = mVersionManager.createBranch("dev", main);
    assertEquals(dev.getID(), mVersionManager.getBranchByName("dev").getID());
    assertEquals(2, mVersionManager.getBranches().size());
    // a branch hangs off a new snapshot of its parent
    assertEquals("devParentSnapshot", dev.getParentLine().getName());
    assertEquals(2, mVersionManager.getSnapshotsByParent(main).size());

    // removing the branch removes it with the snapshot it hangs off
    mVersionManager.removeBranch(dev);
    assertNull(mVersionManager.getBranchByName("dev"));
    assertEquals(1, mVersionManager.getSnapshotsByParent(main).size());
  }

  @Test(expected = VersionException.class)
  public void mainBranchCannotBeRemoved() throws Exception {
    mVersionManager.removeBranch(mVersionManager.getMainBranch());
  }
}
