package atg.repository.migration;

import atg.adapter.xml.XMLDataStore;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.xml.Books;

import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The migration manager copies the items of a source repository into
 * a target repository, adding new ones and updating existing ones.
 */
public class RepositoryMigrationManagerTest
{
  @Test
  public void migratesItems() throws Exception {
    Books books = new Books(new String[][] {{"a.xml", "Dune", "412"}, {"b.xml", "Emma", "300"}});
    try {
      ((XMLDataStore) books.mNucleus.resolveName("/test/copies/Store"))
        .setRootPath(Files.createTempDirectory("copies").toFile());
      RepositoryMigrationManager m =
        (RepositoryMigrationManager) books.mNucleus.resolveName("/test/copies/Migration");
      m.buildMigrationPlan();
      assertEquals(2, ((List) m.getCandidateItemMap().get("book")).size());
      m.executeMigrationPlan();
      Repository copies = (Repository) books.mNucleus.resolveName("/test/copies/Repository");
      assertEquals("Emma", copies.getItem("/b.xml", "book").getPropertyValue("title"));
      assertEquals(Integer.valueOf(412), copies.getItem("/a.xml", "book").getPropertyValue("pages"));
      // a value emptied in the source is emptied in the copy on the next migration
      MutableRepository source = (MutableRepository) books.repository();
      MutableRepositoryItem dune = source.getItemForUpdate("/a.xml", "book");
      dune.setPropertyValue("pages", null);
      source.updateItem(dune);
      m.buildMigrationPlan();
      m.executeMigrationPlan();
      assertNull(copies.getItem("/a.xml", "book").getPropertyValue("pages"));
    }
    finally {
      books.stop();
    }
  }
}
