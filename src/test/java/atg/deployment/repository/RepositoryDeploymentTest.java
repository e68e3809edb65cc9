/*
 * Starts a Nucleus through VersionedStart on the classpath's test configuration plus a temporary
 * layer written in setUp. It then creates the deployment and target repository tables and runs
 * DeploymentManager deployments, reading each outcome from the deployment item's status property.
 * One test deploys two checked-in items onto a target that holds a stale copy and an extra item.
 * The other sends files through FileDeploymentServer over loopback. Each test ends with a
 * deployment naming something the source lacks, which must fail.
 */
package atg.deployment.repository;

import static org.junit.Assert.*;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import atg.adapter.gsa.GSARepository;
import atg.adapter.version.VersionedStart;
import atg.deployment.Deployment;
import atg.deployment.DeploymentData;
import atg.deployment.DeploymentManager;
import atg.deployment.DeploymentOptions;
import atg.deployment.file.FileDeploymentData;
import atg.deployment.file.FileDeploymentDestination;
import atg.deployment.file.FileDeploymentServer;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import atg.vfs.VirtualFileSystem;

/**
 * The shipped DeploymentManager deploys the checked-in items of a versioned repository to a
 * GSA target (adds, updates, deletes) and files to the shipped FileDeploymentServer; a marker for a
 * missing item fails the deployment.
 */
public class RepositoryDeploymentTest {

  VersionedStart mStart;
  DeploymentManager mManager;
  GSARepository mTarget;

  File mSource, mTargetDir;

  @Before
  public void setUp() throws Exception {
    // the directories of the file systems
    File layer = Files.createTempDirectory("deploylayer").toFile();
    mSource = Files.createTempDirectory("docs").toFile();
    mTargetDir = Files.createTempDirectory("targetdocs").toFile();
    new File(layer, "test/deploy").mkdirs();
    // The temporary layer points DocsFiles at the source directory, Docs at a fresh journal
    // directory and TargetDocs at the target directory, so each run starts with empty directories.
    Files.write(new File(layer, "test/deploy/DocsFiles.properties").toPath(), ("rootDir=" + mSource + "\n").getBytes());
    Files.write(new File(layer, "test/deploy/Docs.properties").toPath(),
                ("journalDirectory=" + Files.createTempDirectory("journal") + "\n").getBytes());
    Files.write(new File(layer, "test/deploy/TargetDocs.properties").toPath(), ("rootDir=" + mTargetDir + "\n").getBytes());
    // The first root is found from a resource: Target.properties sits in layer/test/deploy, so two
    // getParentFile calls and then getParent give the layer directory itself.
    mStart = new VersionedStart(new File(getClass().getResource("/atg/deployment/layer/test/deploy/Target.properties")
      .toURI()).getParentFile().getParentFile().getParent(), layer.getPath());
    // Tables of both the deployment repository and the target are created before any deployment
    // writes to them.
    mStart.createTables((GSARepository)mStart.mNucleus.resolveName("/atg/deployment/DeploymentRepository"));
    mTarget = (GSARepository)mStart.mNucleus.resolveName("/test/deploy/Target");
    mStart.createTables(mTarget);
    mManager = (DeploymentManager)mStart.mNucleus.resolveName("/atg/deployment/DeploymentManager");
  }

  @After
  public void tearDown() throws Exception {
    // Stops the Nucleus that setUp started, so each test gets its own.
    mStart.stop();
  }

  Integer status(String pDeploymentId) throws Exception {
    // Returns the Integer in the deployment item's status property, which the tests compare with
    // Deployment.SUCCESS or Deployment.FAILURE.
    return (Integer)mManager.getDeploymentRepository().getItem(pDeploymentId, "deployment").getPropertyValue("status");
  }

  MutableRepositoryItem doc(Repository pRepository, String pId) throws Exception {
    // Returns null when the repository has no doc with that id, which the deletion and failure
    // checks rely on.
    return (MutableRepositoryItem)pRepository.getItem(pId, "doc");
  }

  @Test
  public void fullDeploymentOfCheckedInItems() throws Exception {
    Workspace ws = mStart.mVersionManager.createWorkspace("ws1", mStart.mVersionManager.getMainBranch());
    // Items created while the workspace is pushed belong to it; checkInAll checks them in, and the
    // pop below restores the previous line.
    WorkingContext.pushDevelopmentLine(ws);
    String[] ids = new String[2];
    for (int i = 0; i < 2; i++) {
      MutableRepositoryItem item = mStart.mRepository.createItem("doc");
      item.setPropertyValue("title", "doc" + i);
      mStart.mRepository.addItem(item);
      ids[i] = item.getRepositoryId();
    }
    ws.checkInAll("user", "docs");
    WorkingContext.popDevelopmentLine();
    // the target has an old copy of the second doc and a doc the source does not have
    MutableRepositoryItem old = mTarget.createItem(ids[1], "doc");
    old.setPropertyValue("title", "old");
    mTarget.addItem(old);
    MutableRepositoryItem gone = mTarget.createItem("gone", "doc");
    gone.setPropertyValue("title", "gone");
    mTarget.addItem(gone);

    DeploymentOptions options = new DeploymentOptions();
    Map mappings = new HashMap();
    // Maps the source versioned repository's path to the target repository's path.
    mappings.put("/test/version/Versioned", "/test/deploy/Target");
    options.setRepositoryMappings(mappings);
    String id = mManager.startFullDeployment(options);
    assertEquals(Deployment.SUCCESS, status(id));
    assertEquals("doc0", doc(mTarget, ids[0]).getPropertyValue("title"));
    assertEquals("doc1", doc(mTarget, ids[1]).getPropertyValue("title"));
    // The item the source lacks is removed by the full deployment.
    assertNull(doc(mTarget, "gone"));

    // a marker for an item the source does not have fails the deployment
    RepositoryDeploymentData missing = new RepositoryDeploymentData(mStart.mRepository, mTarget);
    // noSuchDoc was never created in the source repository.
    missing.addNewItem("doc", "noSuchDoc");
    options = new DeploymentOptions();
    options.setRepositoryMappings(mappings);
    id = mManager.startIncrementalDeployment(new DeploymentData[] { missing }, options);
    assertEquals(Deployment.FAILURE, status(id));
    // The failed deployment leaves no such item on the target.
    assertNull(doc(mTarget, "noSuchDoc"));
  }

  @Test
  public void fileDeploymentReachesTheServer() throws Exception {
    Files.write(new File(mSource, "a.txt").toPath(), "first".getBytes("UTF-8"));
    Files.write(new File(mSource, "b.txt").toPath(), "second".getBytes("UTF-8"));
    VirtualFileSystem docs = (VirtualFileSystem)mStart.mNucleus.resolveName("/test/deploy/Docs");
    FileDeploymentServer server = (FileDeploymentServer)mStart.mNucleus.resolveName("/atg/deployment/file/FileDeploymentServer");
    // The destination is the loopback address at the port the running server reports.
    FileDeploymentDestination destination = new FileDeploymentDestination(InetAddress.getLoopbackAddress(), server.getPort());

    FileDeploymentData data = new FileDeploymentData(docs, destination);
    data.addNewFileByPath("a.txt");
    data.addNewFileByPath("b.txt");
    String id = mManager.startIncrementalDeployment(new DeploymentData[] { data }, new DeploymentOptions());
    assertEquals(Deployment.SUCCESS, status(id));
    // The contents must arrive in mTargetDir, the rootDir written into TargetDocs.properties in
    // setUp.
    assertEquals("first", new String(Files.readAllBytes(new File(mTargetDir, "a.txt").toPath()), "UTF-8"));
    assertEquals("second", new String(Files.readAllBytes(new File(mTargetDir, "b.txt").toPath()), "UTF-8"));

    // a file the source does not have fails the deployment
    data = new FileDeploymentData(docs, destination);
    // missing.txt was never written to the source directory.
    data.addNewFileByPath("missing.txt");
    assertEquals(Deployment.FAILURE, status(mManager.startIncrementalDeployment(new DeploymentData[] { data }, new DeploymentOptions())));
    assertFalse(new File(mTargetDir, "missing.txt").exists());
  }
}
