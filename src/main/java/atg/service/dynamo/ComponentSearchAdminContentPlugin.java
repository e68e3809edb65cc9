package atg.service.dynamo;

import atg.nucleus.AdminServletConfiguration;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceAdminServlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This admin-content plugin inserts a link to the <span class="visibleCode">cmpn-search.jhtml</span>
 * page, together with a hidden search form. This page is a search page that allows
 * searching by component name.
 */
public class ComponentSearchAdminContentPlugin
   extends GenericService
   implements AdminServletConfiguration.AdminContextPlugin {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/dynamo/ComponentSearchAdminContentPlugin.java#2 $$Change: 651448 $";  

  //-------------------------------------
  // member variables
  //-------------------------------------
  private String mComponentSearchPageUri = "/atg/dynamo/admin/en/cmpn-search.jhtml";

  /**
   * Set the URI for our search page.
   * @param pComponentSearchPageUri the URI
   */
  public void setComponentSearchPageUri(String pComponentSearchPageUri) {
    mComponentSearchPageUri = pComponentSearchPageUri;
  }

  /**
   * Get the URI for our search page.
   * @return the URI
   */
  public String getComponentSearchPageUri() {
    return mComponentSearchPageUri;
  }

  public void insertContent(HttpServletRequest pRequest,
                     HttpServletResponse pResponse,
                     ServletOutputStream pOut,
                     ServiceAdminServlet pAdminServlet,
                     Object pService)
      throws ServletException, IOException {
    String prefix = "";
    if( getNucleus().getAdminServerPrefix() != null )
      prefix = getNucleus().getAdminServerPrefix();
    
    if (!prefix.endsWith("/")) {
      prefix= prefix + "/";
    }
    
    String strContextRoot = pRequest.getContextPath();
    // A root context of "/" is dropped so the page URI does not start with "//". For example, a
    // context of "/dyn" gives "/dyn/atg/dynamo/admin/en/cmpn-search.jhtml".
    if (strContextRoot.equals("/")) {
      strContextRoot = "";
    }
    
    // The same encoded URL serves as both the link target and the form action, so any session id
    // added by encodeURL is carried by both.
    String pathSearchPage =  pResponse.encodeURL(strContextRoot + getComponentSearchPageUri());
    
    // Returning false from onclick stops navigation when scripts run, and the hidden form is shown
    // instead. Without scripts, the link opens the search page directly.
    pOut.println("&nbsp;&nbsp;&nbsp;&nbsp;<a href=\"" + pathSearchPage + "\" " + 
      "onclick=\"toggle_visibility_inline('search'); set_focus('searchField'); return false;\">" + 
      pAdminServlet.getResourceString ("serviceAdminServletSearch") + 
      "</a>");
    
    // The form starts hidden. The trailing inline paragraph is opened here and not closed.
    pOut.print("<form action=\"" + pathSearchPage + "\" "+
      "style=\"padding:0; margin:0; display:none;\" id=\"search\">" +
      pAdminServlet.getResourceString ("serviceAdminServletSearchByName") + 
      "<input type=\"text\" name=\"query\" id=\"searchField\"></form>" +
      "<p style=\"display: inline;\">");
  }
}
