package atg.multisite;

import java.util.Collection;
import java.util.Set;

/**
 * Used to hold site context and manage session relationships for multi-session
 * scopes.
 * 
 */

public interface SiteContext {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/SiteContext.java#2 $$Change: 651448 $";
  
  /**
   * SiteContextManager copies the session of the current top-of-stack context into each context it
   * creates, so nested contexts share one session.
   */
  public void setSiteSession(SiteSession pSiteSession);
  /**
   * Used by users to request multisession data for the primary site.
   * 
   * @return the current site session object
   */
  public SiteSession getSiteSession();
  
  
  /**
   * An empty context carries no site. While such a context is on top of the stack, the manager
   * reports no current site.
   */
  public void setSite(Site pSite);
  /**
   * Returns the current site.
   * 
   * @return the site of the current SiteContext
   */
  public Site getSite();
  
  /**
   * On push, the manager adds one membership context per additional site. A null collection fails
   * there, so pass an empty collection instead.
   */
  public void setAdditionalSites(Collection<Site> pAdditionalSites);
  /**
   * Used to retrieve additional site data for the current SiteContext
   * 
   * @return the set of additional sites associated
   * with this SiteContext
   */
  public Collection<Site> getAdditionalSites();
  
  public void setSiteContextManager(SiteContextManager pSiteContextManager);
  /**
   * Returns a reference to the SiteContextManager 
   * 
   * @return a reference to the SiteContextManager
   */
  public SiteContextManager getSiteContextManager();
  
  
  public Set<String> getAttributeNames();
  /**
   * Sets attribute values which are to be stored with the 
   * SiteContext object.
   * 
   * @param key a String containing the attribute key
   * @param value an Object containing the attribute value
   */
  public void setAttribute(String key, Object value);
  /**
   * Returns the attribute value identified by the key
   * parameter.
   * 
   * @param key a String containing the attribute key
   * 
   * @return an Object containing the attribute value
   */
  public Object getAttribute(String key);
  /**
   * Returns the empty site context status
   * 
   * @return true if the SiteContext is an empty site context
   */
  public boolean isEmptySiteContext();
}
