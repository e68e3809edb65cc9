/*
 * Tests a secured repository over the book repository built by the Books helper, whose ACLs grant
 * or refuse by the User set on the current thread. Accounts are created in a GenericAccountManager
 * resolved from the same Nucleus: ann joins the readers group, and tom joins none. Each test sets
 * the thread user before its calls and expects RepositorySecurityException where access is
 * refused. In finally it clears the thread user and stops Books, so no user or Nucleus outlives
 * the test.
 */
package atg.adapter.secure;

import atg.repository.MutableRepository;
import atg.repository.RepositorySecurityException;
import atg.repository.content.ContentRepository;
import atg.repository.content.ContentRepositoryItem;
import atg.repository.xml.Books;
import atg.security.AccountTypes;
import atg.security.GenericAccountManager;
import atg.security.ThreadSecurityManager;
import atg.security.User;

import java.util.HashMap;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * A secured repository over the book repository grants and refuses
 * by the ACLs of its configuration file.
 */
public class GenericSecuredRepositoryTest
{
  /**
   * Builds a User holding the personae the manager sets for this login.
   */
  static User user(GenericAccountManager pAccounts, String pLogin) {
    User user = new User();
    pAccounts.setPersonaeFor(user, pLogin);
    return user;
  }

  /** ann reads books, tom is no reader */
  static GenericAccountManager accounts(Books pBooks) throws Exception {
    // The group is created first because ann's account names it in addGroup.
    GenericAccountManager accounts = (GenericAccountManager) pBooks.mNucleus.resolveName("/test/secure/Accounts");
    accounts.createAccount("readers", AccountTypes.GROUP_ACCOUNT, new HashMap());
    accounts.createAccount("ann", AccountTypes.LOGIN_ACCOUNT, new HashMap()).addGroup("readers");
    accounts.createAccount("tom", AccountTypes.LOGIN_ACCOUNT, new HashMap());
    return accounts;
  }

  @Test
  public void contentItemsByPathAreSecured() throws Exception {
    // Each row gives a book's file name, title and page count.
    Books books = new Books(new String[][] {{"a.xml", "Dune", "412"}, {"b.xml", "Emma", "300"}});
    try {
      GenericAccountManager accounts = accounts(books);
      ContentRepository secured = (ContentRepository) books.mNucleus.resolveName("/test/secure/ContentRepository");

      ThreadSecurityManager.setThreadUser(user(accounts, "ann"));
      // Items fetched by path come back wrapped as GenericSecuredRepositoryItem; a path with no
      // book leaves a null slot in the array rather than failing.
      assertTrue(secured.getItemByPath("/a.xml") instanceof GenericSecuredRepositoryItem);
      ContentRepositoryItem[] items = secured.getItemsByPath(new String[] {"/b.xml", "/c.xml"});
      assertTrue(items[0] instanceof GenericSecuredRepositoryItem);
      assertNull(items[1]);
      // With tom on the thread, the same path lookup is refused.
      ThreadSecurityManager.setThreadUser(user(accounts, "tom"));
      try {
        secured.getItemByPath("/a.xml");
        fail("tom may not read books");
      }
      catch (RepositorySecurityException e) {
        // refused
      }
    }
    finally {
      ThreadSecurityManager.clearThreadUser();
      books.stop();
    }
  }

  @Test
  public void readsPropertyWithoutOwnAcl() throws Exception {
    Books books = new Books(new String[][] {{"a.xml", "Dune", "412"}});
    try {
      GenericAccountManager accounts = accounts(books);
      // title is the owner property there, so it has no ACL of its own
      MutableRepository secured = (MutableRepository) books.mNucleus.resolveName("/test/secure/ContentRepository");

      // ann, a reader, gets both the title and pages as an Integer.
      ThreadSecurityManager.setThreadUser(user(accounts, "ann"));
      assertEquals("Dune", secured.getItem("/a.xml", "book").getPropertyValue("title"));
      assertEquals(Integer.valueOf(412), secured.getItem("/a.xml", "book").getPropertyValue("pages"));
    }
    finally {
      ThreadSecurityManager.clearThreadUser();
      books.stop();
    }
  }

  @Test
  public void refusesAndGrantsByAcl() throws Exception {
    Books books = new Books(new String[][] {{"a.xml", "Dune", "412"}});
    try {
      // This test also creates an editors group that no account joins, and it uses
      // /test/secure/Repository rather than the content repository.
      GenericAccountManager accounts = (GenericAccountManager) books.mNucleus.resolveName("/test/secure/Accounts");
      accounts.createAccount("readers", AccountTypes.GROUP_ACCOUNT, new HashMap());
      accounts.createAccount("editors", AccountTypes.GROUP_ACCOUNT, new HashMap());
      accounts.createAccount("ann", AccountTypes.LOGIN_ACCOUNT, new HashMap()).addGroup("readers");
      accounts.createAccount("tom", AccountTypes.LOGIN_ACCOUNT, new HashMap());
      MutableRepository secured = (MutableRepository) books.mNucleus.resolveName("/test/secure/Repository");

      ThreadSecurityManager.setThreadUser(user(accounts, "ann"));
      assertEquals("Dune", secured.getItem("/a.xml", "book").getPropertyValue("title"));
      try {
        // A reader may read but not create: createItem is refused for ann.
        secured.createItem("/x.xml", "book");
        fail("a reader cannot create books");
      }
      catch (RepositorySecurityException e) {
        // refused
      }
      ThreadSecurityManager.setThreadUser(user(accounts, "tom"));
      try {
        secured.getItem("/a.xml", "book");
        fail("tom may not read books");
      }
      catch (RepositorySecurityException e) {
        // refused
      }
    }
    finally {
      ThreadSecurityManager.clearThreadUser();
      books.stop();
    }
  }
}
