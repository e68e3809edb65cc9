package atg.sitemap;

public class SitemapPropertiesManager
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/sitemap/SitemapPropertiesManager.java#1 $$Change: 651448 $";
}
