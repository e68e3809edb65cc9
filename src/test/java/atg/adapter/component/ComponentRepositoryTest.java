package atg.adapter.component;

import atg.repository.Repository;
import atg.repository.RepositoryItem;
import atg.repository.xml.Books;


import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The component repository shows Nucleus components as items: their
 * paths are ids, folders and components have their own types, and item
 * properties are the components' properties.
 */
public class ComponentRepositoryTest
{
  @Test
  public void componentsAreItems() throws Exception {
    Books books = new Books(new String[0][]);
    try {
      Repository repo = (Repository) books.mNucleus.resolveName("/test/components/Repository");
      RepositoryItem store = repo.getItem("/test/books/Store");
      assertEquals("java.lang.Object", store.getItemDescriptor().getItemDescriptorName());
      assertEquals(books.mRoot, store.getPropertyValue("rootPath"));
      assertEquals("atg.nucleus.GenericContext",
                   repo.getItem("/test/books").getItemDescriptor().getItemDescriptorName());
    }
    finally {
      books.stop();
    }
  }
}
