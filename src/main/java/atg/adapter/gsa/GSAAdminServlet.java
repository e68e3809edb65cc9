/*
 * Renders the administration page for a GSA repository. The page has a link to examine the
 * definition files, the inherited RQL output and a form for XML. Submitted XML is wrapped in a
 * gsa-template document and run through TemplateParser, inside a transaction when one is
 * available, and its errors and output are echoed back. A table of item cache and query cache
 * statistics for each item descriptor follows. printAdmin builds the page and calls
 * printAdminCaches last; both use the repository stored by the constructor, and page text comes
 * from the repository resource bundle through format.
 */
package atg.adapter.gsa;

import atg.adapter.gsa.xml.TemplateParser;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.Nucleus;
import atg.nucleus.logging.ApplicationLogging;
import atg.repository.RepositoryException;
import atg.repository.content.ContentRepositoryAdminServlet;
import atg.repository.query.QueryCache;
import atg.servlet.ServletUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.transaction.TransactionManager;

/**
 * <font face=helvetica>The GSAAdminServlet allows for monitoring and troubleshooting of GSA repositories</font>.
 * <UL>
 *   <LI>There is an administration form which allows for insertion of XML into a repository
 *   <LI>There are displays of statistics for the ItemCache and QueryCache
 * </UL>
 */
public class GSAAdminServlet extends ContentRepositoryAdminServlet
{

  //---------------------------------------------------------------------------
  /** Class version string. */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/GSAAdminServlet.java#2 $$Change: 651448 $";


  /**
   * Request parameter that carries the submitted XML; the textarea in printAdmin uses the same
   * literal name, so the two must stay in step.
   */
  static final String XML_TEXT   = "xmltext";
  /**
   * Submitted text goes between this header and XML_FOOTER, so users type only the inner elements
   * of a gsa-template; the declared UTF-8 encoding matches the getBytes("UTF-8") call that feeds
   * the parser.
   */
  static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?> <!DOCTYPE gsa-template SYSTEM \"dynamosystemresource:/atg/dtds/gsa/gsa_1.0.dtd\"><gsa-template>";
  static final String XML_FOOTER = "</gsa-template>";

  // resource key for the reset statistics link
  static final String ADMIN_RESET_STATS = "ADMIN_RESET_STATS";

  // form actions
  static final String RESET_STATS_ACTION = "resetcachestats";

  /**
   * Set once in the constructor and read through getRepository by every other method.
   */
  GSARepository mRepository;

  public GSAAdminServlet(Object pService, 
                         ApplicationLogging pLogger, 
                         Nucleus pNucleus, 
                         TransactionManager pTransactionManager)
  {
    super(pService, pLogger, pNucleus, pTransactionManager);

    // The service must be a GSARepository, otherwise this cast throws ClassCastException.
    mRepository = (GSARepository)pService;
  }


//-------------------------------------
  /**
   * Print an HTML form that allows for insertion of RQL and/or XML into a repository
   **/
  protected void printAdmin(HttpServletRequest pRequest, 
                            HttpServletResponse pResponse, 
                            ServletOutputStream pOut) throws ServletException, IOException
  {
    // Escaped because it is placed inside an href attribute.
    String url = ServletUtil.escapeHtmlString(formatServiceName(pRequest.getPathInfo(), pRequest));

    pOut.println(", <a href=\""
                 + url
                 + "?"
                 + "propertyName"
                 + "=definitionFiles"
                 + "\">");

    pOut.println(format("ADMIN_EXAMINE_TEMPLATE"));
    pOut.println("</a><br>");

    // Null when no XML was submitted; when present it is both parsed and written back into the
    // textarea.
    String xmlText = pRequest.getParameter(XML_TEXT);

    //Print RQL if any...
    super.printAdmin(pRequest, pResponse, pOut);

    //Print XML if any
    if (xmlText != null) {
      //begin transaction here..
      TransactionDemarcation td = null;
      try {
        // A transaction is only started when the repository has a transaction manager; otherwise
        // td stays null and the finally block skips ending it.
        if (getRepository().getTransactionManager() != null) {
          td = new TransactionDemarcation();
          td.begin(getRepository().getTransactionManager(), TransactionDemarcation.REQUIRED);
        }

        // For input such as <add-item .../> the parser sees XML_HEADER, then that element, then
        // XML_FOOTER, which is one complete gsa-template document.
        String toParse = XML_HEADER + xmlText + XML_FOOTER;
        String errors = null;
        ByteArrayInputStream in = new ByteArrayInputStream(toParse.getBytes("UTF-8"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Collects the parser's output in memory so it can be escaped and shown under the results
        // header.
        PrintWriter pw = new PrintWriter(out);

        try {
          // Only IOException and RepositoryException are caught here, as text, so the results
          // section is still printed after a parse failure; other exceptions leave the method.
          TemplateParser.addToTemplate
            (in, null, getRepository().getXMLToDOMParser(), getRepository(), 0, pw);
        } catch(IOException exc) {
          errors = exc.toString();
        } catch(RepositoryException exc) {
          errors = exc.toString();
        }

        if (errors != null) {
          pOut.println(format("ADMIN_ERRORS"));
          pOut.println("<pre><code>");
          pOut.println(ServletUtil.escapeHtmlString(errors));
          pOut.println("</code></pre><p>");
        }

        pOut.println(format("ADMIN_RESULTS_HEADER"));
        pOut.println("<pre><code>");

        // Escaped so the parser output appears as text and not as markup.
        pOut.println(ServletUtil.escapeHtmlString(out.toString()));
        pOut.println("</code></pre><p>");
      } catch (TransactionDemarcationException exc) {
        if (getRepository().isLoggingError()) {
          getRepository().logError(exc);
        }
      }
      //end transaction here..
      finally {
        // Ending the demarcation finishes the transaction begun above; failures here are ignored
        // so the rest of the page is still written.
        try {
          if (td != null) 
            td.end();
        } catch (TransactionDemarcationException exc) {
          //do nothing.
        }
      }  
    }

    pOut.println("<form method=\"POST\">");
    pOut.println(format("ADMIN_ENTER_XML"));

    pOut.println("<p><textarea rows=\"12\" cols=\"80\" name=\"xmltext\">");

    // Echoing the escaped submission keeps the user's XML in the form for another attempt.
    if (xmlText != null)
      pOut.println(ServletUtil.escapeHtmlString(xmlText));

    pOut.println("</textarea>");

    pOut.println("<p><input type=submit value=\"" + format("ADMIN_SUBMIT") + "\">");

    pOut.println("</form>");


    // Cache statistics are always printed after the form, whether or not XML was submitted.
    printAdminCaches(pRequest, pResponse, pOut);
  }

  //-------------------------------------
  /**
   * Display various cache statistics
   **/
  protected void printAdminCaches(HttpServletRequest pRequest, HttpServletResponse pResponse, ServletOutputStream pOut)
       throws ServletException, IOException
  {
    boolean resetStats = false;
    pOut.println("<h2>Cache usage statistics</h2>");
    
    String action = pRequest.getParameter("action");
    // Statistics are reset only for action=resetcachestats, which is the request the link below
    // makes; the reset happens before values are read, so the rows then show counts from zero.
    if (action != null && action.equals(RESET_STATS_ACTION))
      resetStats = true;

    String url = ServletUtil.escapeHtmlString(formatServiceName(pRequest.getPathInfo(), pRequest));

    pOut.println("<p><strong><a href=\""
                 + url
                 + '?'
                 + "action"
                 + '='
                 + RESET_STATS_ACTION
                 + "\">"
                 + format(ADMIN_RESET_STATS)
                 + "</a></strong><p>");
    pOut.println("<table border>");

    // Column order here must match itemCacheValues and queryCacheValues entry for entry; the 17
    // keys plus the leading label column give the 18 columns that colspan=18 spans.
    String[] globalKeys = {
      "entryCount",
      "weakEntryCount",
      "cacheSize",
      "usedRatio",
      "accessCount",
      "hitCount",
      "weakHitCount",
      "missCount",
      "hitRatio",
      "cacheInvalidations",
      "entryInvalidations",
      "mainLRUCulls",
      "mainLRUTotalItemsCulled",
      "mainLRUMaxItemsCulled",
      "weakLRUCulls",
      "weakLRUTotalItemsCulled",
      "weakLRUMaxItemsCulled"
    };

    String[] descriptorNames =
      getRepository().getItemDescriptorNames();

    pOut.println("<tr>");

    pOut.print("<th>" + "&nbsp;" + "</th>");
    for (int i = 0; i < globalKeys.length; i++) {
      pOut.println("<th>" + globalKeys[i] + "</th>");
    }
    pOut.println("</tr>");

    for (int j = 0; j < descriptorNames.length; j++) {
    
      GSAItemDescriptor desc;
      try {
        // A descriptor whose lookup throws or returns null is skipped, so it gets no rows in the
        // table.
        desc = (GSAItemDescriptor)getRepository().getItemDescriptor(descriptorNames[j]);

      } catch(RepositoryException exc) {
        desc = null;
      }

      if (desc == null)
        continue;


      ItemCache itemCache = desc.getItemCache();
      // The view is cast to GSAView to reach its query cache.
      GSAView view = (GSAView)desc.getRepositoryView();
      QueryCache queryCache = view.getCache();
    
      if (resetStats) {
        itemCache.resetStats();
        queryCache.resetStats();
      }

      String[] itemCacheValues = {
        "" + itemCache.getEntryCount(),
        "" + itemCache.getWeakEntryCount(),
        "" + itemCache.getItemCacheSize(),
        "" + calculatePercentage(itemCache.getEntryCount(), itemCache.getItemCacheSize()) + "%",
        "" + itemCache.getAccessCount(),
        "" + itemCache.getHitCount(),
        "" + itemCache.getWeakHitCount(),
        "" + itemCache.getMissCount(),
        "" + calculatePercentage(itemCache.getHitCount(), itemCache.getAccessCount()) + "%",
        "" + itemCache.getCacheInvalidationCount(),
        "" + itemCache.getEntryInvalidationCount(),
        "" + itemCache.getMainLRUCulls(),
        "" + itemCache.getMainLRUTotalItemsCulled(),
        "" + itemCache.getMainLRUMaxItemsCulled(),
        "" + itemCache.getWeakLRUCulls(),
        "" + itemCache.getWeakLRUTotalItemsCulled(),
        "" + itemCache.getWeakLRUMaxItemsCulled()
      };

      // The query cache has no weak entries or LRU cull counts, so "n/a" fills those cells and
      // keeps the columns aligned with globalKeys.
      String[] queryCacheValues = {
        "" + queryCache.getEntryCount(),
        "n/a",
        "" + queryCache.getQueryCacheSize(),
        "" + calculatePercentage(queryCache.getEntryCount(), queryCache.getQueryCacheSize()) + "%",
        "" + queryCache.getAccessCount(),
        "" + queryCache.getHitCount(),
        "n/a",
        "" + queryCache.getMissCount(),
        "" + calculatePercentage(queryCache.getHitCount(), queryCache.getAccessCount()) + "%",
        "" + queryCache.getCacheInvalidationCount(),
        "" + queryCache.getEntryInvalidationCount(),
        "n/a",
        "n/a",
        "n/a",
        "n/a",
        "n/a",
        "n/a"
      };


      pOut.print("<tr><td colspan=18><b>item-descriptor=");
      pOut.print(desc.getItemDescriptorName());
      pOut.print(" cache-mode=");
      pOut.print(desc.getCacheMode());
      pOut.println("</b></td></tr>");

    
      pOut.println("<tr>");


      pOut.print("<th>" + "Items" + "</th>");
      for (int i = 0; i < itemCacheValues.length; i++) {
        pOut.println("<td>" + itemCacheValues[i] + "</td>");
      }
      pOut.println("</tr>");

      // A query cache size of zero is taken to mean query caching is off, and a message replaces
      // the value cells.
      if (queryCache.getQueryCacheSize() == 0) {
        pOut.print("<td colspan=18 align=\"center\"><center><i>query caching is disabled</i></center></td>");

      } else {
        pOut.print("<th>" + "Queries" + "</th>");
        for (int i = 0; i < queryCacheValues.length; i++) {
          pOut.println("<td>" + queryCacheValues[i] + "</td>");
        }
      }
      pOut.println("</tr>");
    }
    pOut.println("</table>");
  }

  //-------------------------------------
  String format(String pKey)
  {
    // Looks up page text by key in the repository's resource bundle.
    return GSARepository.getBundle().getString(pKey);
  }

  //-------------------------------------
  double calculatePercentage(int pNumerator, int pDenominator)
  {
    // A zero denominator, such as a cache with no accesses yet, yields 0 instead of dividing by
    // zero.
    if (pDenominator == 0.0d)
      return 0.0d;

    // Takes the ratio, then the next step turns it into a percentage with two decimals: 1 of 3
    // gives 0.3333…, ×10000 +0.5 = 3333.83, truncated to 3333, ÷100 = 33.33.
    double val = ((double) pNumerator / (double) pDenominator);

    // round to 2 decimal places
    val = ((int) (val*10000.0d + 0.5d)) / 100.0d;
    
    return val;
  }

  //-------------------------------------
  GSARepository getRepository()
  {
    return mRepository;
  }
  
}
