/*
 * Runs against a VersionManager started by VersionedStart before each test and stopped after it.
 * The tests cover creating workspaces, snapshots and branches, and removing a branch. They also
 * check that main cannot be removed, the text of a revert event, and the error for a versioned
 * file system path that resolves to no component.
 */
package atg.versionmanager;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import atg.adapter.version.VersionedStart;
import atg.versionmanager.event.VersionEvent;
import atg.versionmanager.exceptions.VersionException;

/**
 * The shipped VersionManager (/atg/epub/version/VersionManagerService over its own GSA
 * repository): the main branch at start, workspaces, snapshots and branches.
 */
public class VersionManagerTest {

  VersionedStart mStart;
  VersionManager mVersionManager;

  @Before
  public void setUp() throws Exception {
    mStart = new VersionedStart();
    mVersionManager = mStart.mVersionManager;
  }

  @After
  public void tearDown() throws Exception {
    mStart.stop();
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
    // checkInAll with nothing changed still marks the workspace checked in, as a fresh lookup by
    // name shows.
    ws.checkInAll("nothing yet", null);
    assertTrue(mVersionManager.getWorkspaceByName("ws1").isCheckedIn());

    Snapshot snap = mVersionManager.createSnapshot("s1", main);
    assertEquals(main.getID(), snap.getParentLine().getID());
    Branch dev = mVersionManager.createBranch("dev", main);
    assertEquals(dev.getID(), mVersionManager.getBranchByName("dev").getID());
    // The two branches are main and dev.
    assertEquals(2, mVersionManager.getBranches().size());
    // a branch hangs off a new snapshot of its parent
    assertEquals("devParentSnapshot", dev.getParentLine().getName());
    // Under main there are now s1 and the snapshot made for dev.
    assertEquals(2, mVersionManager.getSnapshotsByParent(main).size());

    // removing the branch removes it with the snapshot it hangs off
    mVersionManager.removeBranch(dev);
    assertNull(mVersionManager.getBranchByName("dev"));
    // Only s1 is left under main.
    assertEquals(1, mVersionManager.getSnapshotsByParent(main).size());
  }

  @Test(expected = VersionException.class)
  public void mainBranchCannotBeRemoved() throws Exception {
    mVersionManager.removeBranch(mVersionManager.getMainBranch());
  }

  @Test
  public void revertEventOnALinePrints() throws Exception {
    Branch main = mVersionManager.getMainBranch();
    String text = new VersionEvent(VersionEvent.REVERT, mVersionManager, main).toString();
    // With a line rather than an asset as the subject, the text ends with an empty asset part
    // after "for asset ".
    assertEquals("Version Event: REVERT on " + main.getURI() + " for asset ", text);
  }

  @Test(expected = IllegalArgumentException.class)
  public void unresolvedVirtualFileSystemIsReported() throws Exception {
    // The map's value is a Nucleus path that names no component. Asking for the resolved set then
    // throws IllegalArgumentException.
    mVersionManager.setVersionedVirtualFileSystems(java.util.Collections.singletonMap("files", "/atg/nowhere/FileSystem"));
    mVersionManager.getVersionedVirtualFileSystemsSet();
  }
}
