package atg.sitemap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import atg.nucleus.GenericService;
import atg.repository.RepositoryException;

/**
 * Writes the stored sitemaps and sitemap indexes to files in
 * sitemapDirectory (by default the generator service's web application
 * directory), where the web server serves them.
 */
public class SitemapWriterService extends GenericService
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/sitemap/SitemapWriterService.java#1 $$Change: 651448 $";

  SitemapTools mSitemapTools;
  public void setSitemapTools(SitemapTools p) { mSitemapTools = p; }
  public SitemapTools getSitemapTools() { return mSitemapTools; }

  File mSitemapDirectory;
  public void setSitemapDirectory(File p) { mSitemapDirectory = p; }
  public File getSitemapDirectory() { return mSitemapDirectory; }

  /** Writes every stored sitemap and index; returns the number of files written */
  public int writeSitemapFiles() {
    if (mSitemapTools == null || mSitemapDirectory == null) {
      if (isLoggingError()) logError("sitemapTools and sitemapDirectory must be set");
      return 0;
    }
    int n = 0;
    try {
      mSitemapDirectory.mkdirs();
      n += write(mSitemapTools.getSitemaps());
      n += write(mSitemapTools.getSiteindexes());
    }
    catch (RepositoryException | IOException e) {
      if (isLoggingError()) logError("can't write the sitemaps", e);
    }
    return n;
  }

  int write(Map<String, String> pFiles) throws IOException {
    for (Map.Entry<String, String> e : pFiles.entrySet()) {
      OutputStream out = new FileOutputStream(new File(mSitemapDirectory, e.getKey()));
      try {
        out.write(e.getValue().getBytes("UTF-8"));
      }
      finally {
        out.close();
      }
    }
    return pFiles.size();
  }
}
