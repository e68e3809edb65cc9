package atg.adapter.version;

import static org.junit.Assert.*;

import java.io.File;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

import org.hsqldb.jdbc.JDBCDataSource;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import atg.adapter.gsa.GSARepository;
import atg.dtm.TransactionManagerImpl;
import atg.repository.MutableRepositoryItem;
import atg.service.idgen.TransientIdGenerator;
import atg.service.lockmanager.ClientLockManager;
import atg.versionmanager.VersionManager;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import atg.versionmanager.impl.*;
import atg.xml.XMLFile;
import atg.xml.tools.XMLToolsFactoryImpl;

/**
 * E4: a versioned repository over a VersionManager on HSQLDB: an item made in a workspace,
 * checked in, checked out, changed and checked in again has two versions.
 */
public class VersionRepositoryTest {

  JDBCDataSource mDataSource;
  TransactionManagerImpl mTransactionManager = new TransactionManagerImpl();
  VersionManager mVersionManager;
  VersionRepository mRepository;

  GSARepository start(GSARepository pRepository, String pName, File pDir, String pFile) throws Exception {
    pRepository.setRepositoryName(pName);
    pRepository.setDataSource(mDataSource);
    pRepository.setTransactionManager(mTransactionManager);
    TransientIdGenerator idGenerator = new TransientIdGenerator();
    idGenerator.setAutoCreate(true);
    idGenerator.initialize();
    pRepository.setIdGenerator(idGenerator);
    pRepository.setXMLToolsFactory(new XMLToolsFactoryImpl());
    pRepository.setDefinitionFiles(new XMLFile[] { new VersionItemDescriptorTest.DirXMLFile(pDir, pFile) });
    pRepository.setCheckTables(false);
    pRepository.setLoadColumnInfosAtStartup(false);
    pRepository.setSubscriberRepository(pRepository);
    pRepository.setEventServer(new atg.adapter.gsa.event.GSAEventServer());
    pRepository.doStartService();
    try (Connection c = mDataSource.getConnection(); Statement s = c.createStatement()) {
      for (String stmt : pRepository.generateSQL().split(";")) {
        String sql = stmt.trim();
        if (sql.length() > 0 && !sql.toLowerCase().startsWith("drop"))
          s.execute(sql);
      }
    }
    return pRepository;
  }

  @Before
  public void setUp() throws Exception {
    mDataSource = new JDBCDataSource();
    mDataSource.setUrl("jdbc:hsqldb:mem:vrtest" + System.nanoTime());
    mDataSource.setUser("SA");
    mDataSource.setPassword("");
    GSARepository vmRepository = start(new GSARepository(), "VersionManagerRepository",
      new File(VersionManager.class.getResource("versionManagerRepository.xml").toURI()).getParentFile(),
      "/versionManagerRepository.xml");
    VersionManager vm = new VersionManager();
    vm.setRepository(vmRepository);
    vm.setClientLockManager(new ClientLockManager());
    vm.setAssetFactory(new AssetFactoryRepositoryImpl());
    vm.setAssetVersionFactory(new AssetVersionFactoryRepositoryImpl());
    vm.setBranchFactory(new BranchFactoryRepositoryImpl());
    vm.setDevelopmentLineFactory(new DevelopmentLineFactoryRepositoryImpl());
    vm.setSnapshotFactory(new SnapshotFactoryRepositoryImpl());
    vm.setWorkspaceFactory(new WorkspaceFactoryRepositoryImpl());
    vm.doStartService();
    mVersionManager = vm;

    VersionRepository repository = new VersionRepository();
    repository.setVersionManager(vm);
    repository.setVersionItemsByDefault(true);
    mRepository = (VersionRepository)start(repository, "VersionedTest",
      new File(getClass().getResource("versionedRepository.xml").toURI()).getParentFile(), "/versionedRepository.xml");
  }

  @After
  public void tearDown() throws Exception {
    WorkingContext.reset();
    try (Connection c = mDataSource.getConnection(); Statement s = c.createStatement()) {
      s.execute("SHUTDOWN");
    }
  }

  @Test
  public void createCheckInCheckOutCheckInAgain() throws Exception {
    assertTrue(mRepository.getItemDescriptor("doc") instanceof VersionItemDescriptor);
    Workspace ws = mVersionManager.createWorkspace("ws1", mVersionManager.getMainBranch());
    WorkingContext.pushDevelopmentLine(ws);
    MutableRepositoryItem item = mRepository.createItem("doc");
    item.setPropertyValue("title", "one");
    mRepository.addItem(item);
    String id = item.getRepositoryId();
    mRepository.checkIn(ws);
    WorkingContext.popDevelopmentLine();
    Workspace ws2 = mVersionManager.createWorkspace("ws2", mVersionManager.getMainBranch());
    WorkingContext.pushDevelopmentLine(ws2);
    mRepository.checkOut(id, "doc", ws2);
    MutableRepositoryItem edit = mRepository.getItemForUpdate(id, "doc");
    edit.setPropertyValue("title", "two");
    mRepository.updateItem(edit);
    mRepository.checkIn(ws2);
    WorkingContext.popDevelopmentLine();

    List history = mRepository.getVersionHistory(id, "doc");
    assertEquals(2, history.size());
    RepositoryVersionItem second = (RepositoryVersionItem)history.get(1);
    assertEquals(Integer.valueOf(2), second.getVersion());
    assertEquals(Integer.valueOf(1), second.getPredecessorVersion());
    assertTrue(second.isBranchHead());
    assertFalse(((RepositoryVersionItem)history.get(0)).isBranchHead());
    assertEquals("two", mRepository.getItem(id, "doc").getPropertyValue("title"));

    // a purge after both check-ins removes the first version only: the second is the head
    long later = System.currentTimeMillis() + 1000;
    assertEquals(Integer.valueOf(1), mRepository.purge(mVersionManager.getMainBranch(), later, false, null).get("doc"));
    assertEquals(1, mRepository.getVersionHistory(id, "doc").size());
    assertEquals("two", mRepository.getItem(id, "doc").getPropertyValue("title"));
  }

  @Test
  public void revertDropsCheckedOutVersion() throws Exception {
    Workspace ws = mVersionManager.createWorkspace("ws1", mVersionManager.getMainBranch());
    WorkingContext.pushDevelopmentLine(ws);
    MutableRepositoryItem item = mRepository.createItem("doc");
    item.setPropertyValue("title", "one");
    mRepository.addItem(item);
    String id = item.getRepositoryId();
    mRepository.checkIn(ws);
    ws.checkInAll("user", "first");
    WorkingContext.popDevelopmentLine();
    Workspace ws2 = mVersionManager.createWorkspace("ws2", mVersionManager.getMainBranch());
    WorkingContext.pushDevelopmentLine(ws2);
    mRepository.checkOut(id, "doc", ws2);
    MutableRepositoryItem edit = mRepository.getItemForUpdate(id, "doc");
    edit.setPropertyValue("title", "two");
    mRepository.updateItem(edit);

    mRepository.revertToWorkspace(ws, ws2);
    assertEquals(1, mRepository.getVersionHistory(id, "doc").size());
    assertEquals("one", mRepository.getItem(id, "doc").getPropertyValue("title"));
    WorkingContext.popDevelopmentLine();
  }
}
