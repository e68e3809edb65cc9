/*
 * Builds one sitemap-index XML document listing every sitemap stored in SitemapTools. Each URL
 * gets the service's prefix and XML escaping, and today's date as its last-modified value. The
 * result is stored through the same tools under the configured index file name.
 */
package atg.sitemap;

import atg.nucleus.GenericService;
import atg.repository.RepositoryException;

/**
 * Writes the sitemap index: one sitemap element per stored sitemap, at
 * the generator service's URL prefix.
 */
public class SitemapIndexGenerator extends GenericService
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/sitemap/SitemapIndexGenerator.java#1 $$Change: 651448 $";

  String mSiteindexFilename = "sitemap_index.xml";
  public void setSiteindexFilename(String p) { mSiteindexFilename = p; }
  public String getSiteindexFilename() { return mSiteindexFilename; }

  /** Builds and stores the index of the sitemaps the service generated */
  public void generateSitemapIndex(SitemapGeneratorService pService) {
    SitemapTools tools = pService.getSitemapTools();
    try {
      StringBuilder sb = new StringBuilder(SitemapTools.SITEINDEX_HEADER);
      long now = System.currentTimeMillis();
      // Formatted once in the default time zone, so every entry carries the same date.
      String lastmod = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(now));
      for (String name : tools.getSitemaps().keySet()) {
        StringBuilder url = new StringBuilder(name);
        // The prefix is joined with exactly one slash; prefix "/maps/" and name "/sitemap1.xml"
        // give "/maps/sitemap1.xml".
        SitemapTools.addPrefixToUrl(pService.getUrlPrefix(), url);
        sb.append("<sitemap><loc>").append(SitemapTools.escapeURL(url.toString()))
          .append("</loc><lastmod>").append(lastmod).append("</lastmod></sitemap>\n");
      }
      sb.append(SitemapTools.SITEINDEX_FOOTER);
      tools.writeSiteindex(mSiteindexFilename, sb.toString());
    }
    catch (RepositoryException e) {
      // Thrown by reading the sitemaps or by storing the index; either way no index is stored for
      // this run.
      if (isLoggingError()) logError(e);
    }
  }
}
