package atg.adapter.html;

import atg.nucleus.Nucleus;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.rql.RqlStatement;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * E8: the HTML repository, started from the config layer, reads the meta
 * tags of the HTML files below its root as item properties.
 */
public class SimpleRepositoryTest
{
  @Test
  public void readsMetaTagsFromFiles() throws Exception {
    File root = Files.createTempDirectory("pages").toFile();
    new File(root, "news").mkdir();
    Files.write(new File(root, "news/a.html").toPath(),
      ("<html><head><title>Spring</title><meta name=\"keywords\" content=\"sun,rain\">" +
       "<META NAME=\"Priority\" CONTENT=\"3\"></head><body>x</body></html>").getBytes("ISO-8859-1"));
    String layer = new File(getClass().getResource("/atg/repository/layer/Initial.properties").toURI()).getParent();
    // the test accepts the licence agreement, as a run from the command line asks
    String old = System.setProperty("atg.license.read", "true");
    Nucleus n = Nucleus.startNucleus(new String[] {"src/main/config", layer});
    try {
      ((HTMLMetaDataStore) n.resolveName("/test/pages/Store")).setRootPath(root);
      SimpleRepository repo = (SimpleRepository) n.resolveName("/test/pages/Repository");
      RepositoryItem page = repo.getItem("/news/a.html");
      assertEquals("Spring", page.getPropertyValue("title"));
      assertEquals(Arrays.asList("sun", "rain"), Arrays.asList((String[]) page.getPropertyValue("keywords")));
      assertEquals(Integer.valueOf(3), page.getPropertyValue("priority"));
      RepositoryView view = repo.getView("page");
      assertEquals(1, RqlStatement.parseRqlStatement("priority > 2").executeCountQuery(view, null));
    }
    finally {
      n.stopService();
      if (old == null) System.clearProperty("atg.license.read"); else System.setProperty("atg.license.read", old);
    }
  }
}
