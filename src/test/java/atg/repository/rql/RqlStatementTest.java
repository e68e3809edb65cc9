/*
 * These tests parse RQL statements and run them against one view of three books, built once for
 * the class by Books and stopped after it. titles joins the titles of the results in order, so
 * each assertion also checks ordering and range.
 */
package atg.repository.rql;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.xml.Books;
import atg.repository.RepositoryView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * RQL statements with parameters, ordering and ranges run
 * against a repository view.
 */
public class RqlStatementTest
{
  static RepositoryView sView;

  static Books sBooks;

  @BeforeClass
  public static void setUp() throws Exception {
    // Pages: Dune 412, Emma 300, Dracula 418.
    sBooks = new Books(new String[][] {{"a.xml", "Dune", "412"}, {"b.xml", "Emma", "300"},
                                       {"c.xml", "Dracula", "418"}});
    sView = sBooks.repository().getView("book");
  }

  @AfterClass
  public static void tearDown() throws Exception {
    sBooks.stop();
  }

  static String titles(RepositoryItem[] pItems) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; pItems != null && i < pItems.length; i++)
      sb.append(i == 0 ? "" : ",").append(pItems[i].getPropertyValue("title"));
    return sb.toString();
  }

  @Test
  public void queryWithParameterReturnsMatchingItems() throws Exception {
    RqlStatement st = RqlStatement.parseRqlStatement(
      "pages > ?0 AND title STARTS WITH ?1 ORDER BY pages DESC");
    // Dune (412) and Dracula (418) pass both conditions; descending pages puts Dracula first.
    assertEquals("Dracula,Dune", titles(st.executeQuery(sView, new Object[] {Integer.valueOf(400), "D"})));
    assertEquals(2, st.executeCountQuery(sView, new Object[] {Integer.valueOf(400), "D"}));
  }

  @Test
  public void orNotAndRange() throws Exception {
    RqlStatement st = RqlStatement.parseRqlStatement(
      "NOT (title = \"Emma\") OR pages < 301 ORDER BY title RANGE 1+2");
    // All three books match: Dune and Dracula through NOT, Emma through pages < 301. Sorted by
    // title they are Dracula, Dune, Emma, and RANGE 1+2 skips one and keeps two.
    assertEquals("Dune,Emma", titles(st.executeQuery(sView, null)));
  }

  @Test(expected = RepositoryException.class)
  public void syntaxErrorIsReported() throws Exception {
    RqlStatement.parseRqlStatement("title = ");
  }

  @Test(expected = RepositoryException.class)
  public void missingParameterIsReported() throws Exception {
    // ?1 needs a second parameter, but only ?0 is supplied.
    RqlStatement.parseRqlStatement("title = ?1").executeQuery(sView, new Object[] {"x"});
  }
}
