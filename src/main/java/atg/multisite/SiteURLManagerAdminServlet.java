package atg.multisite;

import atg.core.util.StringUtils;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceAdminServlet;
import atg.service.dynamo.LangLicense;

import java.io.IOException;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This administration servlet displays any information found by 
 * the SiteURLManager component.
 *
 */
public class SiteURLManagerAdminServlet 
  extends ServiceAdminServlet 
{  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/SiteURLManagerAdminServlet.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member variables
  //-------------------------------------
    
  public static final String TITLE_KEY = "siteURLManagerAdminServletTitle";

  // Name of the Resources Properties File (used for localization)
  static final String MY_RESOURCES = "atg.multisite.Resources";

  // Error messages
  static final String MISSING_RESOURCE_ERROR = "Missing ResourceBundle: "+
                                               "atg.multisite.Resources";

  /** The admin servlet's resource bundle, for display strings */
  private ResourceBundle mResources;
  
  /** flag indicating if the ordered url data should be recalculated */
  private boolean mStaleOrderedData = true;

  /** The component containing ordered information about site urls */
  private SiteURLManager mSiteURLManager;

  /** The component containing ordered information about site urls */
  private URLPatternMatchingRuleFilter mRuleFilter;
  
  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Calls super and loads the resource bundle.
   */
  public SiteURLManagerAdminServlet (SiteURLManager pService, Nucleus pNucleus) 
  {
    // The manager and rule filter that supply the listed rows are not taken from here; they are
    // set through the register methods.
    super (pService, pNucleus);

    try {
      // The bundle's locale comes from LangLicense.getLicensedDefault(), not from the request.
      mResources = ResourceBundle.getBundle(MY_RESOURCES, 
                                            LangLicense.getLicensedDefault());
    } catch (MissingResourceException exc) {
      // Leave an error to be thrown when printAdmin is called.
    }

  }

  //-------------------------------------
  // methods
  //-------------------------------------

  /**
   * Registers the SiteURLManager component.
   * @beaninfo description: bean
   */
  public void registerSiteURLManager(SiteURLManager pSiteURLManager) 
  {
    mSiteURLManager = pSiteURLManager;
  }

  /**
   * Registers the URLPatternMatchingRuleFilter    
   * @beaninfo description: bean
   */
  public void registerRuleFilter(URLPatternMatchingRuleFilter pRuleFilter)
  {
    mRuleFilter = pRuleFilter;
  }

  //---------------------------------------------------------------------------
  // Printing Methods 
  //---------------------------------------------------------------------------
  
  @Override
  protected void printAdmin(HttpServletRequest pRequest,
			    HttpServletResponse pResponse,ServletOutputStream pOut )
       throws ServletException, IOException
  {
    // Checked before anything is written, so a missing bundle never leaves a partly printed page.
    if(mResources == null) 
    {
      throw new ServletException(MISSING_RESOURCE_ERROR);
    }

    // Each source stays null unless its component is registered and returns info. Either source
    // may be missing on its own.
    Set<String> orderedURLs = null;
    Map<String, String> urlToSiteIdMap = null;
    SiteURLManager.OrderedSiteURLInfo info = null;

    if (mSiteURLManager != null) { 
      info = mSiteURLManager.getOrderedSiteURLInfo();
      if (info != null) { 
        orderedURLs = info.getOrderedURLs();
        urlToSiteIdMap = info.getURLToSiteIdMap();
      }
    }

    Set<String> ruleFilterOrderedURLs = null;
    Map<String, String> ruleFilterURLToSiteIdMap = null;
    
    if (mRuleFilter != null) {
      // Reusing info is harmless because the manager's values were already copied into locals
      // above.
      info = mRuleFilter.getOrderedSiteURLInfo();
      if (info != null) {
        ruleFilterOrderedURLs = info.getOrderedURLs();
        ruleFilterURLToSiteIdMap = info.getURLToSiteIdMap();
      }
    }

    boolean hasManagerURLs = false;
    boolean hasRuleFilterURLs = false;
    
    // A source counts only with at least one URL and a non-null map. An empty set is treated like
    // no source at all.
    if (orderedURLs != null && orderedURLs.size() > 0 && 
        urlToSiteIdMap != null) {
      hasManagerURLs = true;
    }

    if (ruleFilterOrderedURLs != null && ruleFilterOrderedURLs.size() > 0 && 
        ruleFilterURLToSiteIdMap != null) {
      hasRuleFilterURLs = true;
    }
    
    // With nothing to show, neither the heading nor an empty table is written.
    if (!hasManagerURLs && !hasRuleFilterURLs) {
      return;
    }    
    
    pOut.println("<h2>" + mResources.getString(TITLE_KEY) + "</h2>");      
    pOut.println("<table>");

    // Rule filter rows come first, then the manager's, in one table. A URL present in both sources
    // appears twice.
    if (hasRuleFilterURLs) { 
      generateHtmlTable(ruleFilterOrderedURLs, ruleFilterURLToSiteIdMap, pOut);
    }
    
    if (hasManagerURLs) {
      generateHtmlTable(orderedURLs, urlToSiteIdMap, pOut);
    }
    
    pOut.println("</table>");      
  }

  /** Generates html table rows with the given data onto the given output 
   * stream. */
  protected void generateHtmlTable(Set<String> pOrderedURLs, 
                                   Map<String, String> pURLToSiteIdMap,
                                   ServletOutputStream pOut) 
    throws IOException
  {
    // Rows follow the iteration order of the given set, so the listed order is whatever that set
    // provides.
    for (String url : pOrderedURLs) {
      // Blank URLs, and URLs without a non-blank site ID, are skipped, so every row has both cells
      // filled.
      if (!StringUtils.isBlank(url)) {
        String siteId = pURLToSiteIdMap.get(url);
        if (!StringUtils.isBlank(siteId)) { 
          pOut.println("<tr>");
          pOut.println("<td>" + url + "</td>");
          pOut.println("<td>" + siteId + "</td>");
          pOut.println("</tr>");
        }
      }      
    }
  }

}
