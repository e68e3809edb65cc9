package atg.multisite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * A site is picked by the URL of a request: the URL rule filter asks the
 * site URL manager for the most specific pattern the URL falls under.
 */
public class SiteURLManagerTest
{
  @Test
  public void siteIsPickedByURL() {
    Map<String, String> urls = new HashMap<String, String>();
    urls.put("/store", "storeSite");
    urls.put("/store/outlet", "outletSite");
    urls.put("Shop.Example.com", "shopSite");
    URLPatternMatchingRuleFilter filter = new URLPatternMatchingRuleFilter();
    filter.setSiteURLManager(new SiteURLManager());
    filter.setEnableSimpleAlgorithm(true);
    filter.setURLs(urls);
    assertEquals("storeSite", filter.getSiteIdForURL("localhost:8080/store/cart.jsp"));
    assertEquals("outletSite", filter.getSiteIdForURL("localhost:8080/store/outlet/index.jsp"));
    assertEquals("shopSite", filter.getSiteIdForURL("shop.example.com/index.jsp"));
    // a pattern only matches at a path boundary
    assertNull(filter.getSiteIdForURL("localhost/storefront/index.jsp"));
  }
}
