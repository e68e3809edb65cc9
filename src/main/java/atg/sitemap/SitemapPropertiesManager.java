/*
 * Holds the configurable names that SitemapTools uses to create, read and delete sitemap and
 * sitemap-index items in its repository. Each value defaults to a fixed name and can be changed
 * through its setter.
 */
package atg.sitemap;

import atg.nucleus.GenericService;

/**
 * The names of the item types and properties of the sitemap repository,
 * where generated sitemaps and sitemap indexes are kept until they are
 * written out.
 */
public class SitemapPropertiesManager extends GenericService
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/sitemap/SitemapPropertiesManager.java#1 $$Change: 651448 $";

  /**
   * Item type for individual sitemaps, read by getSitemaps and written by writeSitemap.
   */
  String mSitemapItemDescriptorName = "sitemap";
  public void setSitemapItemDescriptorName(String p) { mSitemapItemDescriptorName = p; }
  public String getSitemapItemDescriptorName() { return mSitemapItemDescriptorName; }

  /**
   * Item type for sitemap indexes.
   */
  String mSiteindexItemDescriptorName = "siteindex";
  public void setSiteindexItemDescriptorName(String p) { mSiteindexItemDescriptorName = p; }
  public String getSiteindexItemDescriptorName() { return mSiteindexItemDescriptorName; }

  /**
   * Property holding the file name; it becomes the map key when items are read back.
   */
  String mFilenamePropertyName = "filename";
  public void setFilenamePropertyName(String p) { mFilenamePropertyName = p; }
  public String getFilenamePropertyName() { return mFilenamePropertyName; }

  /**
   * Property holding the full XML text.
   */
  String mContentPropertyName = "content";
  public void setContentPropertyName(String p) { mContentPropertyName = p; }
  public String getContentPropertyName() { return mContentPropertyName; }

  /**
   * If set to null, SitemapTools.store sets no timestamp on new items.
   */
  String mLastModifiedPropertyName = "lastModified";
  public void setLastModifiedPropertyName(String p) { mLastModifiedPropertyName = p; }
  public String getLastModifiedPropertyName() { return mLastModifiedPropertyName; }
}
