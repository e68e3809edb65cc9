package atg.deployment.repository;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.hsqldb.jdbc.JDBCDataSource;
import org.junit.Test;

import atg.adapter.gsa.GSARepository;
import atg.adapter.version.VersionRepository;
import atg.deployment.Deployment;
import atg.deployment.DeploymentManager;
import atg.deployment.DeploymentOptions;
import atg.dtm.TransactionManagerImpl;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepositoryItem;
import atg.service.idgen.TransientIdGenerator;
import atg.service.lockmanager.ClientLockManager;
import atg.versionmanager.VersionManager;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import atg.versionmanager.impl.*;
import atg.vfs.VirtualFileSystem;
import atg.vfs.file.LocalFileSystem;
import atg.xml.XMLFile;
import atg.xml.tools.XMLToolsFactoryImpl;

/**
 * K2: a RepositoryWorkerThread deploys an item checked in to a versioned repository to a plain
 * GSA target repository, following a repository marker of the deployment repository.
 */
public class RepositoryDeploymentTest {

  JDBCDataSource mDataSource = new JDBCDataSource();
  TransactionManagerImpl mTransactionManager = new TransactionManagerImpl();

  GSARepository start(GSARepository pRepository, String pName, final File pDir, String pFile) throws Exception {
    pRepository.setRepositoryName(pName);
    pRepository.setDataSource(mDataSource);
    pRepository.setTransactionManager(mTransactionManager);
    TransientIdGenerator idGenerator = new TransientIdGenerator();
    idGenerator.setAutoCreate(true);
    idGenerator.initialize();
    pRepository.setIdGenerator(idGenerator);
    pRepository.setXMLToolsFactory(new XMLToolsFactoryImpl());
    pRepository.setDefinitionFiles(new XMLFile[] { new XMLFile(pFile) {
      protected VirtualFileSystem[] getConfigurationFileSystems() {
        return new VirtualFileSystem[] { new LocalFileSystem(pDir) };
      }
    } });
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

  @Test
  public void deployCheckedInItemToTarget() throws Exception {
    mDataSource.setUrl("jdbc:hsqldb:mem:rdtest" + System.nanoTime());
    mDataSource.setUser("SA");
    mDataSource.setPassword("");
    File here = new File(getClass().getResource("rdTarget.xml").toURI()).getParentFile();
    GSARepository vmRepository = start(new GSARepository(), "VersionManagerRepository",
      new File("src/main/config/atg/epub/version"),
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
    VersionRepository source = new VersionRepository();
    source.setVersionManager(vm);
    source.setVersionItemsByDefault(true);
    start(source, "Source", new File(VersionRepository.class.getResource("layer/test/version/versionedRepository.xml").toURI()).getParentFile(),
      "/versionedRepository.xml");
    GSARepository target = start(new GSARepository(), "Target", here, "/rdTarget.xml");
    GSARepository deployments = start(new GSARepository(), "Deployments", here, "/rdDeployment.xml");

    System.setProperty(Nucleus.LICENSE_READ_PROPERTY, "true");
    Nucleus nucleus = new Nucleus(Files.createTempDirectory("rdconfig").toString());
    nucleus.putElement("Source", source);
    nucleus.putElement("Target", target);

    // an item made in a workspace and checked in
    Workspace ws = vm.createWorkspace("ws1", vm.getMainBranch());
    WorkingContext.pushDevelopmentLine(ws);
    MutableRepositoryItem item = source.createItem("doc");
    item.setPropertyValue("title", "deployed");
    source.addItem(item);
    String id = item.getRepositoryId();
    source.checkIn(ws);
    WorkingContext.popDevelopmentLine();

    DeploymentManager manager = new DeploymentManager();
    manager.setNucleus(nucleus);
    manager.setDeploymentRepository(deployments);
    manager.setTransactionManager(mTransactionManager);
    manager.setVersionManager(vm);
    MutableRepositoryItem deploymentItem = deployments.createItem("deployment");
    deploymentItem.setPropertyValue("threadBatchSize", Integer.valueOf(10));
    deployments.addItem(deploymentItem);
    MutableRepositoryItem data = deployments.createItem("deploymentData");
    data.setPropertyValue("deployment", deploymentItem.getRepositoryId());
    data.setPropertyValue("source", "/Source");
    data.setPropertyValue("destination", "/Target");
    deployments.addItem(data);
    MutableRepositoryItem marker = deployments.createItem("repositoryMarker");
    marker.setPropertyValue("index", Long.valueOf(1));
    marker.setPropertyValue("deploymentData", data);
    marker.setPropertyValue("action", "Add");
    marker.setPropertyValue("itemDescriptorName", "doc");
    marker.setPropertyValue("itemId", id);
    deployments.addItem(marker);

    DeploymentOptions options = new DeploymentOptions();
    Map mappings = new HashMap();
    mappings.put("/Source", "/Target");
    options.setRepositoryMappings(mappings);
    Deployment deployment = new Deployment(manager, deploymentItem, options);
    RepositoryWorkerThread worker = new RepositoryWorkerThread(Deployment.ADD_UPDATE_PHASE, deployment,
      new ThreadGroup("deployment"));
    worker.setMarkers(new MutableRepositoryItem[] { marker });
    worker.start();
    worker.join(20000);
    assertNull(String.valueOf(worker.getError()), worker.getError());
    assertTrue(deployment.getSystemErrors().isEmpty());
    assertEquals("deployed", target.getItem(id, "doc").getPropertyValue("title"));
    WorkingContext.reset();
    try (Connection c = mDataSource.getConnection(); Statement s = c.createStatement()) {
      s.execute("SHUTDOWN");
    }
  }
}
