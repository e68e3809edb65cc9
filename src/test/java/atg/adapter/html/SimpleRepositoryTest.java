/*
 * Tests a repository that treats the HTML files under a root directory as items. It reads their
 * meta tags as properties, writes added and updated items back into those files, and answers
 * membership for item groups set up in configuration. Each test first writes its pages into a
 * fresh temp directory and sets atg.license.read to true. It then starts Nucleus on
 * src/main/config plus the directory that holds Initial.properties on the test classpath, and
 * points /test/pages/Store at the temp directory before reading any item. The finally block stops
 * Nucleus and puts the system property back as it was.
 */
package atg.adapter.html;

import atg.naming.NameContext;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.rql.RqlStatement;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The HTML repository, started from the config layer, reads the meta
 * tags of the HTML files below its root as item properties.
 */
public class SimpleRepositoryTest
{
  @Test
  public void readsMetaTagsFromFiles() throws Exception {
    // A new temp directory per test keeps pages written by other tests out of views and counts.
    File root = Files.createTempDirectory("pages").toFile();
    new File(root, "news").mkdir();
    Files.write(new File(root, "news/a.html").toPath(),
      ("<html><head><title>Spring</title><meta name=\"keywords\" content=\"sun,rain\">" +
       "<META NAME=\"Priority\" CONTENT=\"3\"></head><body>x</body></html>").getBytes("ISO-8859-1"));
    // The layer directory is the folder that holds Initial.properties on the test classpath, found
    // through its URL.
    String layer = new File(getClass().getResource("/atg/repository/layer/Initial.properties").toURI()).getParent();
    // the test accepts the licence agreement, as a run from the command line asks
    String old = System.setProperty("atg.license.read", "true");
    // The layer is listed after src/main/config, so its properties are layered over the main
    // configuration.
    Nucleus n = Nucleus.startNucleus(new String[] {"src/main/config", layer});
    try {
      ((HTMLMetaDataStore) n.resolveName("/test/pages/Store")).setRootPath(root);
      SimpleRepository repo = (SimpleRepository) n.resolveName("/test/pages/Repository");
      // Item IDs are the file's path below the root, with a leading slash.
      RepositoryItem page = repo.getItem("/news/a.html");
      assertEquals("Spring", page.getPropertyValue("title"));
      // The comma-separated content "sun,rain" comes back as a String array of two elements.
      assertEquals(Arrays.asList("sun", "rain"), Arrays.asList((String[]) page.getPropertyValue("keywords")));
      // The text "3" comes back as an Integer, so the property's type comes from the item
      // descriptor and not from the tag.
      assertEquals(Integer.valueOf(3), page.getPropertyValue("priority"));
      RepositoryView view = repo.getView("page");
      // There is one page and its priority is 3, which is greater than 2, so the count is 1.
      assertEquals(1, RqlStatement.parseRqlStatement("priority > 2").executeCountQuery(view, null));
    }
    finally {
      n.stopService();
      // clearProperty is used when setProperty returned null, because setProperty does not accept
      // a null value.
      if (old == null) System.clearProperty("atg.license.read"); else System.setProperty("atg.license.read", old);
    }
  }

  @Test
  public void addsNewPages() throws Exception {
    File root = Files.createTempDirectory("pages").toFile();
    String layer = new File(getClass().getResource("/atg/repository/layer/Initial.properties").toURI()).getParent();
    String old = System.setProperty("atg.license.read", "true");
    Nucleus n = Nucleus.startNucleus(new String[] {"src/main/config", layer});
    try {
      ((HTMLMetaDataStore) n.resolveName("/test/pages/Store")).setRootPath(root);
      SimpleRepository repo = (SimpleRepository) n.resolveName("/test/pages/Repository");
      String[] titles = {"Tea", "Coffee"};
      for (int i = 0; i < titles.length; i++) {
        // IDs /new/0.html and /new/1.html are created under a directory the test never makes, so
        // addItem must create it.
        MutableRepositoryItem page = repo.createItem("/new/" + i + ".html", "page");
        page.setPropertyValue("title", titles[i]);
        page.setPropertyValue("priority", Integer.valueOf(i + 1));
        repo.addItem(page);
      }
      for (int i = 0; i < titles.length; i++) {
        // Reads with the same ISO-8859-1 charset used to write the pages in the other tests.
        String text = new String(Files.readAllBytes(new File(root, "new/" + i + ".html").toPath()), "ISO-8859-1");
        // no earlier page's body, and no computed group membership (the layer's groups) in the file
        assertTrue(text, text.contains("content=\"" + titles[i] + "\"") && !text.contains(titles[1 - i])
                   && !text.contains("urgent"));
        assertEquals(Integer.valueOf(i + 1), repo.getItem("/new/" + i + ".html").getPropertyValue("priority"));
      }
      MutableRepositoryItem bad = repo.createItem("/new/bad.html", "page");
      // A String on an Integer property is accepted when set, but addItem must reject it with a
      // RepositoryException.
      bad.setPropertyValue("priority", "high");
      try { repo.addItem(bad); fail(); } catch (RepositoryException e) { }
      // The failed add must leave no file behind.
      assertFalse(new File(root, "new/bad.html").exists());
    }
    finally {
      n.stopService();
      if (old == null) System.clearProperty("atg.license.read"); else System.setProperty("atg.license.read", old);
    }
  }

  @Test
  public void groupsFromConfigurationAnswerMembership() throws Exception {
    File root = Files.createTempDirectory("pages").toFile();
    // Each row is a file name, a priority and keywords. The pages are a (3, sun and rain), b (1,
    // sun) and c (5, snow).
    String[][] pages = {{"a", "3", "sun,rain"}, {"b", "1", "sun"}, {"c", "5", "snow"}};
    for (String[] p : pages)
      Files.write(new File(root, p[0] + ".html").toPath(), ("<html><head><meta name=\"priority\" content=\"" + p[1] +
        "\"><meta name=\"keywords\" content=\"" + p[2] + "\"></head></html>").getBytes("ISO-8859-1"));
    String layer = new File(getClass().getResource("/atg/repository/layer/Initial.properties").toURI()).getParent();
    String old = System.setProperty("atg.license.read", "true");
    Nucleus n = Nucleus.startNucleus(new String[] {"src/main/config", layer});
    try {
      ((HTMLMetaDataStore) n.resolveName("/test/pages/Store")).setRootPath(root);
      SimpleRepository repo = (SimpleRepository) n.resolveName("/test/pages/Repository");
      atg.repository.nucleus.RepositoryGroupContainer groups =
        (atg.repository.nucleus.RepositoryGroupContainer) n.resolveName("/atg/registry/RepositoryGroups");
      atg.repository.RepositoryItemGroup urgent = groups.getGroup("pages", "urgent");
      // the group components live below the container
      NameContext pagesGroups = (NameContext) ((NameContext) groups).getElement("pages");
      // The object returned by getGroup is the same instance that is registered as a child
      // component under the container.
      assertSame(urgent, pagesGroups.getElement("urgent"));
      // The "urgent" group holds a and c (priorities 3 and 5) but not b (priority 1).
      assertEquals(2, urgent.getGroupCount());
      assertTrue(urgent.isGroupMember(repo.getItem("/c.html")));
      assertFalse(urgent.isGroupMember(repo.getItem("/b.html")));
      // Pages a and b both have "sun" in their keywords, so "sunny" has two members.
      assertEquals(2, groups.getGroup("pages", "sunny").getGroupMembers().length);
      // Group membership also shows up as a Boolean property on the item itself.
      assertEquals(Boolean.TRUE, repo.getItem("/a.html").getPropertyValue("sunny"));
      // Running the group's own query against the view gives the same count of 2.
      assertEquals(2, repo.getView("page").executeCountQuery(groups.getGroup("pages", "sunny").getGroupQuery()));
      // The "broken" group must fail when its query is asked for, not silently match nothing.
      try { groups.getGroup("pages", "broken").getGroupQuery(); fail(); } catch (RepositoryException e) { }
    }
    finally {
      n.stopService();
      if (old == null) System.clearProperty("atg.license.read"); else System.setProperty("atg.license.read", old);
    }
  }

  @Test
  public void readsArraysAtWholeTokenAndUnquotedSlashes() throws Exception {
    File root = Files.createTempDirectory("pages").toFile();
    Files.write(new File(root, "a.html").toPath(), ("<html><head><meta name=\"keywords\" content=\"big city, small town\">" +
      "<meta name=\"title\" content=2020/01/02></head></html>").getBytes("ISO-8859-1"));
    String layer = new File(getClass().getResource("/atg/repository/layer/Initial.properties").toURI()).getParent();
    String old = System.setProperty("atg.license.read", "true");
    Nucleus n = Nucleus.startNucleus(new String[] {"src/main/config", layer});
    try {
      HTMLMetaDataStore store = (HTMLMetaDataStore) n.resolveName("/test/pages/Store");
      // With ", " as the only array token, the value splits only at that whole two-character
      // token. So "big city, small town" gives two elements, not splits at each space or comma. It
      // is set before any item is read.
      store.getParser().setArrayTokens(new String[] {", "});
      store.setRootPath(root);
      RepositoryItem page = ((SimpleRepository) n.resolveName("/test/pages/Repository")).getItem("/a.html");
      assertEquals(Arrays.asList("big city", "small town"), Arrays.asList((String[]) page.getPropertyValue("keywords")));
      assertEquals("2020/01/02", page.getPropertyValue("title"));
    }
    finally {
      n.stopService();
      if (old == null) System.clearProperty("atg.license.read"); else System.setProperty("atg.license.read", old);
    }
  }

  @Test
  public void updatesPageEndingInMetaTagsAndKeepsItsText() throws Exception {
    File root = Files.createTempDirectory("pages").toFile();
    Files.write(new File(root, "a.html").toPath(),
      "<%-- note --%>caf\u00e9<meta name=\"title\" content=\"Tea\"><meta name=\"priority\" content=\"2\">".getBytes("ISO-8859-1"));
    String layer = new File(getClass().getResource("/atg/repository/layer/Initial.properties").toURI()).getParent();
    String old = System.setProperty("atg.license.read", "true");
    Nucleus n = Nucleus.startNucleus(new String[] {"src/main/config", layer});
    try {
      ((HTMLMetaDataStore) n.resolveName("/test/pages/Store")).setRootPath(root);
      SimpleRepository repo = (SimpleRepository) n.resolveName("/test/pages/Repository");
      MutableRepositoryItem page = repo.getItemForUpdate("/a.html", "page");
      page.setPropertyValue("title", "Coffee");
      repo.updateItem(page);
      // Only the title's content value changes; every other byte of the file, including the
      // comment and the accented character, must stay the same.
      assertEquals("<%-- note --%>caf\u00e9<meta name=\"title\" content=\"Coffee\"><meta name=\"priority\" content=\"2\">",
                   new String(Files.readAllBytes(new File(root, "a.html").toPath()), "ISO-8859-1"));
      // values holding a double quote or an ampersand read back whole, in a tag rewritten and one added
      page = repo.getItemForUpdate("/a.html", "page");
      // The title tag already exists and is rewritten. The keywords tag does not exist, so it must
      // be added.
      page.setPropertyValue("title", "say \"hi\" & bye");
      page.setPropertyValue("keywords", new String[] {"6\" pipe", "R&D"});
      repo.updateItem(page);
      RepositoryItem back = repo.getItem("/a.html");
      assertEquals("say \"hi\" & bye", back.getPropertyValue("title"));
      // Whatever encoding the writer applies to the quote and the ampersand, the reader must
      // reverse it, so each array element comes back unchanged.
      assertEquals(Arrays.asList("6\" pipe", "R&D"), Arrays.asList((String[]) back.getPropertyValue("keywords")));
    }
    finally {
      n.stopService();
      if (old == null) System.clearProperty("atg.license.read"); else System.setProperty("atg.license.read", old);
    }
  }
}
