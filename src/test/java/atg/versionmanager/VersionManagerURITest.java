/*
 * Builds VersionManagerURI values from parts and from strings, then reads back their type, parts,
 * version and parent link.
 */
package atg.versionmanager;

import static org.junit.Assert.*;

import org.junit.Test;

/** The URIs of the version manager name repository items, files and lines, with versions */
public class VersionManagerURITest {

  @Test
  public void repositoryItemURI() {
    // Parts are indexed from 0: version manager, repository, item descriptor, item id (read via
    // getRepositoryID), and then the version as text at index 4.
    VersionManagerURI uri = VersionManagerURI.getURI("vm", "Docs", "document", "doc1", Integer.valueOf(3));
    assertEquals(VersionManagerURI.REPOSITORY_ITEM, uri.getType());
    assertEquals("vm", uri.getURIPart(0));
    assertEquals("Docs", uri.getURIPart(1));
    assertEquals("document", uri.getURIPart(2));
    assertEquals("doc1", uri.getRepositoryID());
    assertEquals("3", uri.getURIPart(4));
    VersionManagerURI versionless = uri.getVersionlessURI();
    assertNull(versionless.getVersionID());
    // Dropping the version gives a URI equal to one built from the same four parts without a
    // version.
    assertEquals(VersionManagerURI.getURI("vm", "Docs", "document", "doc1"), versionless);
    // parsed back from its string form
    assertEquals(uri, VersionManagerURI.getURI(uri.toString(), null));
  }

  @Test
  public void fileAndLineURIs() {
    VersionManagerURI file = VersionManagerURI.getVFSURI("vm", "ConfigFS", "/atg/a.properties", Integer.valueOf(2));
    assertEquals(VersionManagerURI.VIRTUAL_FILE, file.getType());
    assertEquals("ConfigFS", file.getURIPart(1));
    assertEquals("/atg/a.properties", file.getURIPart(2));
    // Part 0 of an item URI, parsed alone, is a version manager URI. Appending the part separator
    // and a line name turns it into a development line URI whose parent is that version manager
    // URI.
    VersionManagerURI vm = VersionManagerURI.getURI(VersionManagerURI.getURI("vm", "Docs", "document", "x").getURIPart(0), null);
    assertEquals(VersionManagerURI.VERSION_MANAGER, vm.getType());
    String line = vm + VersionManagerURI.getPartSeparator() + "main";
    VersionManagerURI lineURI = VersionManagerURI.getURI(line, null);
    assertEquals(VersionManagerURI.DEVELOPMENT_LINE, lineURI.getType());
    assertEquals("main", lineURI.getNameURIPart());
    assertTrue(vm.isParentOfURI(lineURI));
  }
}
