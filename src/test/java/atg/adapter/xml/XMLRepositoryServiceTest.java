/*
 * Checks that the XML repository reads items from files under its root and writes added items back
 * as files. The class setup builds the Books fixture with one book file and hand-writes a second
 * book in a subfolder. The test reads both books, checks that the subfolder lists one child, then
 * adds a third item and reads it back from disk and from the repository. stop runs once, after all
 * tests.
 */
package atg.adapter.xml;

import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.repository.xml.Books;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The XML repository, started from the config layer, reads items from
 * the .xml files below its root and writes added items back as files.
 */
public class XMLRepositoryServiceTest
{
  static Books sBooks;

  @BeforeClass
  public static void start() throws Exception {
    // The single row holds the file name, title and pages of b1.xml, as the assertions below show.
    sBooks = new Books(new String[][] {{"b1.xml", "Dune", "412"}});
    // b3.xml is written by hand, with only a title, to test reading from a nested folder.
    new File(sBooks.mRoot, "shelf").mkdir();
    Files.write(new File(sBooks.mRoot, "shelf/b3.xml").toPath(),
                "<item><title>Ulysses</title></item>".getBytes("UTF-8"));
  }

  @AfterClass
  public static void stop() throws Exception {
    sBooks.stop();
  }

  @Test
  public void readsFilesAndWritesAddedItems() throws Exception {
    MutableRepository repo = (MutableRepository) sBooks.repository();
    RepositoryItem b1 = repo.getItem("/b1.xml", "book");
    assertEquals("Dune", b1.getPropertyValue("title"));
    // The pages text 412 comes back as an Integer, so the repository converts the value.
    assertEquals(Integer.valueOf(412), b1.getPropertyValue("pages"));
    // The title is compared only when /shelf lists exactly one content id; otherwise null is
    // compared and the assertion fails.
    assertEquals("Ulysses", ((XMLRepositoryService) repo).getFolderByPath("/shelf").getChildContentIds().length == 1 ?
                 repo.getItem("/shelf/b3.xml", "book").getPropertyValue("title") : null);

    MutableRepositoryItem b2 = repo.createItem("/b2.xml", "book");
    b2.setPropertyValue("title", "Emma");
    repo.addItem(b2);
    // The file is read right after addItem, so the test needs addItem to have written it by then.
    String text = new String(Files.readAllBytes(new File(sBooks.mRoot, "b2.xml").toPath()), "UTF-8");
    assertTrue(text, text.contains("<title>Emma</title>"));
    assertEquals("Emma", repo.getItem("/b2.xml", "book").getPropertyValue("title"));
  }
}
