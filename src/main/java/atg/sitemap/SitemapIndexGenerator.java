package atg.sitemap;

public class SitemapIndexGenerator
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/sitemap/SitemapIndexGenerator.java#1 $$Change: 651448 $";
}
