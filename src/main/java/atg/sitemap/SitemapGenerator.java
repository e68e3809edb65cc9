package atg.sitemap;

//------------------------------------------------------------------------------

/**
 * <p>
 * This interface generates sitemap xml files.
 * 
 */
public interface SitemapGenerator
{
  //-----------------------------------
  // Constants
  //-----------------------------------

  /** Class version 
   * String identifying the version of the class.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/sitemap/SitemapGenerator.java#2 $$Change: 651448 $";

  //-----------------------------------
  // Static data
  //-----------------------------------

  /** Maximum size of a sitemap (10Mb) */
  public static final int MAX_SIZE = 10 * 1024 * 1024;

  /** Maximum number of URLs per sitemap */
  public static final int MAX_URLS = 50000;

  /** Maximum number of sitemaps */
  public static final int MAX_SITEMAPS = 1000;

  /**
   * Generates sitemap xml files
   * 
   * @param pSitemapGeneratorService Sitemap generator service 
   */
  public void generateSitemap(SitemapGeneratorService pSitemapGeneratorService);
}
