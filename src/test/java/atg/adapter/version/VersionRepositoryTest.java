/*
 * Runs VersionRepository through VersionedStart, which supplies a started repository and its
 * VersionManager, and tearDown stops it. Tests make workspaces on the main branch and bracket
 * their calls with WorkingContext push and pop, so calls act on the pushed line and, after
 * popping, the assertions read main. An asset already on main is checked out into a workspace
 * before it is edited there. Changes reach main through Workspace.checkInAll or
 * VersionRepository.checkIn. The tests cover per-line queries, branches and merge, references and
 * cascade removal, history and purge, hashing, composite-key removal, the deleted flag and revert.
 */
package atg.adapter.version;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.rql.RqlStatement;
import atg.versionmanager.Branch;
import atg.versionmanager.VersionManager;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;

/**
 * A versioned repository over the shipped VersionManager, started from the config layers: an item made in a workspace,
 * checked in, checked out, changed and checked in again has two versions.
 */
public class VersionRepositoryTest {

  /**
   * All three are fresh for each test, set in setUp.
   */
  VersionedStart mStart;
  VersionManager mVersionManager;
  VersionRepository mRepository;

  @Before
  public void setUp() throws Exception {
    mStart = new VersionedStart();
    mVersionManager = mStart.mVersionManager;
    mRepository = mStart.mRepository;
  }

  @After
  public void tearDown() throws Exception {
    mStart.stop();
  }

  /** adds a doc with the title in the workspace */
  String add(String pTitle) throws Exception {
    // The item is created and added in whatever line is pushed; its id is returned for later
    // checkouts and lookups.
    MutableRepositoryItem item = mRepository.createItem("doc");
    item.setPropertyValue("title", pTitle);
    mRepository.addItem(item);
    return item.getRepositoryId();
  }

  /** the number of docs the RQL query finds in the current line */
  int count(String pRql) throws Exception {
    // The RQL has no parameters, hence the null argument array; a null result counts as zero
    // matches.
    RepositoryItem[] items = RqlStatement.parseRqlStatement(pRql).executeQuery(mRepository.getView("doc"), null);
    return items == null ? 0 : items.length;
  }

  @Test
  public void branchesAndQueriesFollowTheLine() throws Exception {
    Workspace ws = mVersionManager.createWorkspace("ws1", mVersionManager.getMainBranch());
    WorkingContext.pushDevelopmentLine(ws);
    // Both docs become main's first versions when checkInAll runs below.
    String intro = add("Intro");
    add("Usage");
    ws.checkInAll("user", "first");
    WorkingContext.popDevelopmentLine();
    Workspace ws2 = mVersionManager.createWorkspace("ws2", mVersionManager.getMainBranch());
    WorkingContext.pushDevelopmentLine(ws2);
    // Checking intro out into ws2 before getItemForUpdate gives ws2 an editable version of its
    // own.
    mRepository.checkOut(intro, "doc", ws2);
    MutableRepositoryItem edit = mRepository.getItemForUpdate(intro, "doc");
    edit.setPropertyValue("title", "Introduction");
    mRepository.updateItem(edit);
    // the workspace sees its own version, the branch still the head
    assertEquals(1, count("title = \"Introduction\""));
    assertEquals(2, count("ALL"));
    WorkingContext.popDevelopmentLine();
    // With ws2 popped, main still shows the old title.
    assertEquals(1, count("title = \"Intro\""));
    WorkingContext.pushDevelopmentLine(ws2);
    // ws2 is pushed again for its check-in.
    ws2.checkInAll("user", "second");
    WorkingContext.popDevelopmentLine();

    // on main: one item per asset, the superseded version matches no more
    assertEquals(2, count("ALL"));
    assertEquals(0, count("title = \"Intro\""));
    assertEquals(1, count("title = \"Introduction\""));
    try {
      // A query on an unknown property throws RepositoryException rather than returning no items.
      count("noSuchProperty = 1");
      fail("a query on an unknown property");
    } catch (RepositoryException e) {
    }

    // a new branch sees its parent's items
    Branch dev = mVersionManager.createBranch("dev", mVersionManager.getMainBranch());
    // dev, made from main, sees main's checked-in title and both docs.
    WorkingContext.pushDevelopmentLine(dev);
    assertEquals("Introduction", mRepository.getItem(intro, "doc").getPropertyValue("title"));
    assertEquals(2, count("ALL"));
    WorkingContext.popDevelopmentLine();

    // a change checked in on main is merged into a workspace of the branch
    Workspace ws3 = mVersionManager.createWorkspace("ws3", mVersionManager.getMainBranch());
    WorkingContext.pushDevelopmentLine(ws3);
    mRepository.checkOut(intro, "doc", ws3);
    edit = mRepository.getItemForUpdate(intro, "doc");
    edit.setPropertyValue("title", "Preface");
    mRepository.updateItem(edit);
    ws3.checkInAll("user", "third");
    WorkingContext.popDevelopmentLine();
    Workspace devWs = mVersionManager.createWorkspace("devWs", dev);
    // merge brings ws3's checked-in Preface into devWs, a workspace on dev.
    mRepository.merge(ws3, devWs);
    WorkingContext.pushDevelopmentLine(devWs);
    assertEquals("Preface", mRepository.getItem(intro, "doc").getPropertyValue("title"));
    assertEquals(2, count("ALL"));
    // a doc removed in the workspace is no longer found there
    mRepository.removeItem(intro, "doc");
    // After removal in devWs, ALL counts 1 and getItem returns null there.
    assertEquals(1, count("ALL"));
    assertNull(mRepository.getItem(intro, "doc"));
    WorkingContext.popDevelopmentLine();
  }

  /** a reference to another versioned type is the asset as seen in the line; cascade removal in a workspace */
  @Test
  public void referencesFollowTheLine() throws Exception {
    Workspace ws = mVersionManager.createWorkspace("ws1", mVersionManager.getMainBranch());
    WorkingContext.pushDevelopmentLine(ws);
    // note is a second versioned type that doc's note property refers to.
    MutableRepositoryItem note = mRepository.createItem("note");
    note.setPropertyValue("text", "draft");
    mRepository.addItem(note);
    String doc = add("Intro");
    MutableRepositoryItem edit = mRepository.getItemForUpdate(doc, "doc");
    edit.setPropertyValue("note", note);
    mRepository.updateItem(edit);
    ws.checkInAll("user", "first");
    WorkingContext.popDevelopmentLine();
    // On main the reference resolves to the note as seen there, with text draft.
    assertEquals("draft", ((RepositoryItem)mRepository.getItem(doc, "doc").getPropertyValue("note")).getPropertyValue("text"));

    Workspace ws2 = mVersionManager.createWorkspace("ws2", mVersionManager.getMainBranch());
    WorkingContext.pushDevelopmentLine(ws2);
    mRepository.checkOut(doc, "doc", ws2);
    mRepository.checkOut(note.getRepositoryId(), "note", ws2);
    // Removing the doc in ws2 also removes the checked-out note there, while main still has the
    // note after popping.
    mRepository.removeItem(doc, "doc");
    assertNull(mRepository.getItem(note.getRepositoryId(), "note"));
    WorkingContext.popDevelopmentLine();
    assertNotNull(mRepository.getItem(note.getRepositoryId(), "note"));
  }

  @Test
  public void createCheckInCheckOutCheckInAgain() throws Exception {
    // The repository's doc type is served by a VersionItemDescriptor.
    assertTrue(mRepository.getItemDescriptor("doc") instanceof VersionItemDescriptor);
    Workspace ws = mVersionManager.createWorkspace("ws1", mVersionManager.getMainBranch());
    WorkingContext.pushDevelopmentLine(ws);
    MutableRepositoryItem item = mRepository.createItem("doc");
    item.setPropertyValue("title", "one");
    mRepository.addItem(item);
    String id = item.getRepositoryId();
    // Here the workspace is checked in through the repository rather than through checkInAll.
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

    // History lists version 1 then version 2; version 2 names 1 as predecessor and is the branch
    // head.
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
    // With a cut-off one second ahead, purge reports one doc version removed, leaving only the
    // head, which still reads two.
    assertEquals(Integer.valueOf(1), mRepository.purge(mVersionManager.getMainBranch(), later, false, null).get("doc"));
    assertEquals(1, mRepository.getVersionHistory(id, "doc").size());
    assertEquals("two", mRepository.getItem(id, "doc").getPropertyValue("title"));
  }

  @Test
  public void versionsOfOneAssetHashAlike() throws Exception {
    Workspace ws = mVersionManager.createWorkspace("ws1", mVersionManager.getMainBranch());
    WorkingContext.pushDevelopmentLine(ws);
    String id = add("one");
    mRepository.checkIn(ws);
    WorkingContext.popDevelopmentLine();
    Workspace ws2 = mVersionManager.createWorkspace("ws2", mVersionManager.getMainBranch());
    WorkingContext.pushDevelopmentLine(ws2);
    mRepository.checkOut(id, "doc", ws2);
    // ws2 checks the asset out and back in unchanged, which still makes a second version.
    mRepository.checkIn(ws2);
    WorkingContext.popDevelopmentLine();

    List history = mRepository.getVersionHistory(id, "doc");
    // Both versions of one asset compare equal, and a HashSet holding the first finds the second,
    // so their hash codes agree as well.
    assertEquals(history.get(0), history.get(1));
    assertTrue(new java.util.HashSet(history.subList(0, 1)).contains(history.get(1)));
  }

  @Test
  public void removeByCompositeKeyInWorkspace() throws Exception {
    Workspace ws = mVersionManager.createWorkspace("ws1", mVersionManager.getMainBranch());
    WorkingContext.pushDevelopmentLine(ws);
    String intro = add("Intro");
    add("Usage");
    // A CompositeKeyImpl with the single id component removes intro like a plain id; one doc
    // remains.
    mRepository.removeItem(new atg.repository.CompositeKeyImpl(new Object[] { intro }), "doc");
    assertEquals(1, count("ALL"));
    WorkingContext.popDevelopmentLine();
  }

  @Test
  public void setDeletedShowsInIsDeleted() throws Exception {
    Workspace ws = mVersionManager.createWorkspace("ws1", mVersionManager.getMainBranch());
    WorkingContext.pushDevelopmentLine(ws);
    add("Usage");
    // The only item added in this workspace is the first version item in its line; setDeleted
    // shows at once in isDeleted.
    RepositoryWorkingVersionItem usage =
      (RepositoryWorkingVersionItem)mRepository.getVersionItemsInLine(ws, false).next();
    assertFalse(usage.isDeleted());
    usage.setDeleted(true);
    assertTrue(usage.isDeleted());
    WorkingContext.popDevelopmentLine();
  }

  @Test
  public void revertDropsCheckedOutVersion() throws Exception {
    Workspace ws = mVersionManager.createWorkspace("ws1", mVersionManager.getMainBranch());
    WorkingContext.pushDevelopmentLine(ws);
    MutableRepositoryItem item = mRepository.createItem("doc");
    item.setPropertyValue("title", "one");
    mRepository.addItem(item);
    String id = item.getRepositoryId();
    // Both checkIn and checkInAll run on ws before ws2 is made.
    mRepository.checkIn(ws);
    ws.checkInAll("user", "first");
    WorkingContext.popDevelopmentLine();
    Workspace ws2 = mVersionManager.createWorkspace("ws2", mVersionManager.getMainBranch());
    WorkingContext.pushDevelopmentLine(ws2);
    mRepository.checkOut(id, "doc", ws2);
    MutableRepositoryItem edit = mRepository.getItemForUpdate(id, "doc");
    edit.setPropertyValue("title", "two");
    mRepository.updateItem(edit);

    // revertToWorkspace(ws, ws2) drops ws2's checked-out version, so history has one version and
    // the title reads one again.
    mRepository.revertToWorkspace(ws, ws2);
    assertEquals(1, mRepository.getVersionHistory(id, "doc").size());
    assertEquals("one", mRepository.getItem(id, "doc").getPropertyValue("title"));
    WorkingContext.popDevelopmentLine();
  }
}
