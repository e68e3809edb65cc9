/*
 * Exercises sitemap generation in two ways. The first test plugs in an inline SitemapGenerator
 * that builds XML with SitemapTools and starts a new numbered sitemap whenever the per-sitemap
 * limit is reached. The service then produces the index, and SitemapWriterService writes
 * everything the tools hold into a temporary directory. The second test gives
 * DynamicSitemapGenerator a repository whose view throws on every call, then checks that the
 * transaction manager is left holding no transaction.
 */
package atg.sitemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.junit.Test;

import atg.adapter.gsa.GSARepository;
import atg.dtm.TransactionManagerImpl;
import atg.repository.Query;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryView;

/**
 * Sitemap generation: a generator's URLs go into sitemaps that roll over
 * at the URL limit, the index lists them, and the writer writes the files.
 */
public class SitemapGeneratorServiceTest
{
  @Test
  public void generatesSitemapsIndexAndFiles() throws Exception {
    final SitemapTools tools = new SitemapTools();
    SitemapGeneratorService service = new SitemapGeneratorService();
    service.setSitemapTools(tools);
    service.setSitemapIndexGenerator(new SitemapIndexGenerator());
    service.setUrlPrefix("http://shop.example.com/");
    service.setMaxUrlsPerSitemap(2);
    service.setSitemapGenerators(new SitemapGenerator[] { new SitemapGenerator() {
      public void generateSitemap(SitemapGeneratorService pService) {
        try {
          StringBuilder sb = new StringBuilder();
          int n = 0, count = 0;
          tools.appendSitemapHeader(sb);
          for (String page : new String[] { "/a.jsp", "/b.jsp?x=1&y=2", "/c.jsp" }) {
            // The limit is checked before a URL is added, so a sitemap is closed only when another
            // URL follows it. With a limit of 2 and three pages, a and b go to sitemap1 and c to
            // sitemap2; an empty third sitemap never appears.
            if (n == pService.getMaxUrlsPerSitemap()) {
              tools.appendSitemapFooter(sb);
              tools.writeSitemap(sb, "sitemap", ++count);
              sb = new StringBuilder();
              tools.appendSitemapHeader(sb);
              n = 0;
            }
            StringBuilder url = new StringBuilder(page);
            SitemapTools.addPrefixToUrl(pService.getUrlPrefix(), url);
            // escapeURL turns the & in b.jsp's query into &amp;, as the assertion on sitemap1.xml
            // expects.
            sb.append(tools.generateSitemapUrlXml(SitemapTools.escapeURL(url.toString()), "weekly", "0.5", false));
            n++;
          }
          tools.appendSitemapFooter(sb);
          tools.writeSitemap(sb, "sitemap", ++count);
        }
        catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    } });
    service.generateSitemaps();

    assertEquals(2, tools.getSitemaps().size());
    assertTrue(tools.getSitemaps().get("sitemap1.xml").contains(
      "<loc>http://shop.example.com/b.jsp?x=1&amp;y=2</loc>"));
    // Only the first index is read; it must list sitemap2.xml under the URL prefix.
    String index = tools.getSiteindexes().values().iterator().next();
    assertTrue(index, index.contains("<loc>http://shop.example.com/sitemap2.xml</loc>"));

    File dir = Files.createTempDirectory("sitemaps").toFile();
    SitemapWriterService writer = new SitemapWriterService();
    writer.setSitemapTools(tools);
    writer.setSitemapDirectory(dir);
    // The count of 3 matches the two sitemaps plus the one index held by the tools.
    assertEquals(3, writer.writeSitemapFiles());
    assertTrue(new String(Files.readAllBytes(new File(dir, "sitemap2.xml").toPath()), "UTF-8")
               .contains("http://shop.example.com/c.jsp"));
  }

  @Test
  public void failedBatchQueryEndsItsTransaction() throws Exception {
    // Every method of this view throws RepositoryException, so any query the generator runs
    // through it fails.
    final RepositoryView view = (RepositoryView) Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class[] { RepositoryView.class }, (p, m, args) -> { throw new RepositoryException("down"); });
    TransactionManagerImpl tm = new TransactionManagerImpl();
    DynamicSitemapGenerator generator = new DynamicSitemapGenerator() {
      protected Query getQuery(Repository pRepository, String pItemDescriptorName) { return null; }
    };
    generator.setSourceRepository(new GSARepository() {
      public RepositoryView getView(String pName) { return view; }
    });
    generator.setTransactionManager(tm);
    // The generator works in batches of 10 items per transaction. The final assertion checks that
    // the failed batch's transaction is not left open on the manager.
    generator.setNumberOfItemsPerTransaction(10);
    SitemapGeneratorService service = new SitemapGeneratorService();
    service.setSitemapTools(new SitemapTools());
    // No exception is expected here, so the failure must be handled inside generateSitemapUrls.
    generator.generateSitemapUrls("page", service);
    assertNull(tm.getTransaction());
  }
}
