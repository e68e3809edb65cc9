/*
 * Builds sitemap and sitemap-index XML pieces and stores finished documents by file name. With a
 * repository configured, each document becomes an item whose type and property names come from the
 * properties manager. Without one, documents go into two insertion-ordered maps guarded by their
 * own locks. Reads return a fresh map of name to XML, and the delete methods remove every stored
 * document of one kind.
 */
package atg.sitemap;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;

import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.rql.RqlStatement;

/**
 * Builds sitemap XML (sitemaps.org protocol) and keeps the generated
 * sitemaps and sitemap indexes: as items of the sitemap repository, or,
 * without one, in memory, until the SitemapWriterService writes them.
 */
public class SitemapTools extends GenericService
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/sitemap/SitemapTools.java#1 $$Change: 651448 $";

  /**
   * Opens a sitemap; callers add url elements and then SITEMAP_FOOTER.
   */
  public static final String SITEMAP_HEADER =
    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
    "<urlset xmlns=\"http://www.sitemaps.org/schemas/sitemap/0.9\">\n";
  public static final String SITEMAP_FOOTER = "</urlset>\n";
  public static final String SITEINDEX_HEADER =
    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
    "<sitemapindex xmlns=\"http://www.sitemaps.org/schemas/sitemap/0.9\">\n";
  public static final String SITEINDEX_FOOTER = "</sitemapindex>\n";

  //-------------------------------------
  // properties
  MutableRepository mSitemapRepository;
  /**
   * When null, all storing, reading and deleting uses the in-memory maps instead.
   */
  public void setSitemapRepository(MutableRepository p) { mSitemapRepository = p; }
  public MutableRepository getSitemapRepository() { return mSitemapRepository; }

  /**
   * Defaults to a manager with the default item type and property names.
   */
  SitemapPropertiesManager mSitemapPropertiesManager = new SitemapPropertiesManager();
  public void setSitemapPropertiesManager(SitemapPropertiesManager p) { mSitemapPropertiesManager = p; }
  public SitemapPropertiesManager getSitemapPropertiesManager() { return mSitemapPropertiesManager; }

  /** Sitemaps kept in memory when there is no repository: file name to XML */
  Map<String, String> mSitemaps = new LinkedHashMap<String, String>();
  /**
   * Keeps insertion order; storing a name again replaces its XML and keeps its place.
   */
  Map<String, String> mSiteindexes = new LinkedHashMap<String, String>();

  //-------------------------------------
  // XML

  /** Puts the prefix in front of the URL, with exactly one '/' between them */
  public static void addPrefixToUrl(String pPrefix, StringBuilder pURL) {
    // A null or empty prefix leaves the URL as it is.
    if (pPrefix == null || pPrefix.length() == 0) return;
    String prefix = pPrefix;
    boolean prefixEndsWithSlash = prefix.endsWith("/"), urlStartsWithSlash = pURL.length() > 0 && pURL.charAt(0) == '/';
    // "a/" with "/b" gives "a/b"; "a" with "b" gives "a/b"; an empty URL just receives the prefix.
    if (prefixEndsWithSlash && urlStartsWithSlash) prefix = prefix.substring(0, prefix.length() - 1);
    else if (!prefixEndsWithSlash && !urlStartsWithSlash && pURL.length() > 0) prefix = prefix + "/";
    pURL.insert(0, prefix);
  }

  /** The URL escaped for XML */
  public static String escapeURL(String pURL) {
    // A null URL gives null; otherwise the five XML special characters become entities.
    if (pURL == null) return null;
    StringBuilder sb = new StringBuilder(pURL.length());
    for (int i = 0; i < pURL.length(); i++) {
      char c = pURL.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /** The value encoded for a URL query (UTF-8) */
  public static String encodeURLParameter(String pValue) {
    try {
      // Spaces become '+' and other reserved characters become %XX bytes. UTF-8 is always
      // supported, so the catch only keeps the compiler satisfied.
      return URLEncoder.encode(pValue, "UTF-8");
    }
    catch (UnsupportedEncodingException e) {
      return pValue;
    }
  }

  public void appendSitemapHeader(StringBuilder pBuf) { pBuf.append(SITEMAP_HEADER); }
  public void appendSitemapFooter(StringBuilder pBuf) { pBuf.append(SITEMAP_FOOTER); }

  /**
   * The url element of a location (null or empty gives ""); with debug
   * the element is indented over lines.
   */
  public String generateSitemapUrlXml(String pLoc, String pChangeFreq, String pPriority,
                                      boolean pDebug) {
    // The location is inserted as given, so it must already be escaped.
    if (pLoc == null || pLoc.length() == 0) return "";
    String nl = pDebug ? "\n  " : "";
    StringBuilder sb = new StringBuilder("<url>").append(nl).append("<loc>").append(pLoc).append("</loc>");
    if (pChangeFreq != null && pChangeFreq.length() > 0)
      sb.append(nl).append("<changefreq>").append(pChangeFreq).append("</changefreq>");
    if (pPriority != null && pPriority.length() > 0)
      sb.append(nl).append("<priority>").append(pPriority).append("</priority>");
    // Without debug: "<url><loc>L</loc></url>\n"; with debug, each child sits on its own line
    // indented by two spaces.
    return sb.append(pDebug ? "\n" : "").append("</url>\n").toString();
  }

  /** Whether the url element still fits into the sitemap (with its footer) */
  public boolean validateSitemapSize(String pUrlXml, StringBuilder pSitemap, int pMaxSize) {
    int bytes;
    try {
      // Counts UTF-8 bytes of the whole document as it would be closed: a 100-byte sitemap, a
      // 50-byte element and the 10-byte footer give 160, which must not exceed pMaxSize.
      bytes = (pSitemap.toString() + pUrlXml + SITEMAP_FOOTER).getBytes("UTF-8").length;
    }
    catch (UnsupportedEncodingException e) {
      bytes = pSitemap.length() + pUrlXml.length() + SITEMAP_FOOTER.length();
    }
    return bytes <= pMaxSize;
  }

  //-------------------------------------
  // storage

  /** Stores a finished sitemap as prefix + number + ".xml" */
  public void writeSitemap(StringBuilder pSitemap, String pFilePrefix, int pNumber)
    throws RepositoryException
  {
    // A null prefix with number 3 gives "sitemap3.xml".
    String name = (pFilePrefix == null ? "sitemap" : pFilePrefix) + pNumber + ".xml";
    store(mSitemapPropertiesManager.getSitemapItemDescriptorName(), mSitemaps, name, pSitemap.toString());
  }

  /** Stores a sitemap index */
  public void writeSiteindex(String pFilename, String pXml) throws RepositoryException {
    store(mSitemapPropertiesManager.getSiteindexItemDescriptorName(), mSiteindexes, pFilename, pXml);
  }

  void store(String pType, Map<String, String> pMemory, String pName, String pXml)
    throws RepositoryException
  {
    if (mSitemapRepository == null) {
      // Locked so that concurrent stores, reads and deletes see the map whole.
      synchronized (pMemory) { pMemory.put(pName, pXml); }
      return;
    }
    // Each call creates a new item; an item with the same file name is not replaced.
    MutableRepositoryItem item = mSitemapRepository.createItem(pType);
    item.setPropertyValue(mSitemapPropertiesManager.getFilenamePropertyName(), pName);
    item.setPropertyValue(mSitemapPropertiesManager.getContentPropertyName(), pXml);
    if (mSitemapPropertiesManager.getLastModifiedPropertyName() != null)
      item.setPropertyValue(mSitemapPropertiesManager.getLastModifiedPropertyName(),
                            new Timestamp(System.currentTimeMillis()));
    mSitemapRepository.addItem(item);
  }

  /** The stored sitemaps (or indexes): file name to XML */
  public Map<String, String> getSitemaps() throws RepositoryException {
    return read(mSitemapPropertiesManager.getSitemapItemDescriptorName(), mSitemaps);
  }

  public Map<String, String> getSiteindexes() throws RepositoryException {
    return read(mSitemapPropertiesManager.getSiteindexItemDescriptorName(), mSiteindexes);
  }

  Map<String, String> read(String pType, Map<String, String> pMemory) throws RepositoryException {
    if (mSitemapRepository == null) {
      // Returns a copy taken under the lock, so callers can iterate while others keep storing.
      synchronized (pMemory) { return new LinkedHashMap<String, String>(pMemory); }
    }
    Map<String, String> ret = new LinkedHashMap<String, String>();
    // String.valueOf turns a missing property into the text "null".
    for (RepositoryItem i : all(pType))
      ret.put(String.valueOf(i.getPropertyValue(mSitemapPropertiesManager.getFilenamePropertyName())),
              String.valueOf(i.getPropertyValue(mSitemapPropertiesManager.getContentPropertyName())));
    return ret;
  }

  RepositoryItem[] all(String pType) throws RepositoryException {
    RepositoryView view = mSitemapRepository.getView(pType);
    // The RQL query "ALL" matches every item of the type; a null result becomes an empty array so
    // callers simply loop zero times.
    RepositoryItem[] items = RqlStatement.parseRqlStatement("ALL").executeQuery(view, null);
    return items == null ? new RepositoryItem[0] : items;
  }

  void delete(String pType, Map<String, String> pMemory) throws RepositoryException {
    if (mSitemapRepository == null) {
      synchronized (pMemory) { pMemory.clear(); }
      return;
    }
    // Removes each item of the type by its repository id.
    for (RepositoryItem i : all(pType))
      mSitemapRepository.removeItem(i.getRepositoryId(), pType);
  }

  /** Removes the stored sitemap indexes */
  public void deleteSiteindexItems() throws RepositoryException {
    delete(mSitemapPropertiesManager.getSiteindexItemDescriptorName(), mSiteindexes);
  }

  /** Removes the stored sitemaps */
  public void deleteSitemapItems() throws RepositoryException {
    delete(mSitemapPropertiesManager.getSitemapItemDescriptorName(), mSitemaps);
  }
}
