package atg.repository.servlet;

import static org.junit.Assert.*;

import atg.droplet.DropletException;
import atg.repository.MutableRepository;
import atg.repository.xml.Books;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import org.junit.Test;

/**
 * The repository form handler, driven as a form submission would
 * drive it: a create adds an item with the submitted values, and a second
 * create under the same id is a form error.
 */
public class RepositoryFormHandlerTest
{
  @Test
  public void createAddsTheItemOnceUnderItsId() throws Exception {
    Books books = new Books(new String[][] {{"b1.xml", "Dune", "412"}});
    try {
      MutableRepository repo = (MutableRepository) books.repository();
      RepositoryFormHandler form = new RepositoryFormHandler();
      form.setRepository(repo);
      form.setItemDescriptorName("book");
      form.setRepositoryId("/b2.xml");
      form.getValue().put("title", "Emma");
      assertTrue(form.handleCreate(new DynamoHttpServletRequest(), new DynamoHttpServletResponse()));
      assertFalse(form.getFormError());
      assertEquals("Emma", repo.getItem("/b2.xml", "book").getPropertyValue("title"));

      form.setRepositoryId("/b1.xml");
      assertTrue(form.handleCreate(new DynamoHttpServletRequest(), new DynamoHttpServletResponse()));
      assertTrue(form.getFormError());
      assertEquals("itemAlreadyExists", ((DropletException) form.getFormExceptions().get(0)).getErrorCode());
      assertEquals("Dune", repo.getItem("/b1.xml", "book").getPropertyValue("title"));
    } finally {
      books.stop();
    }
  }
}
