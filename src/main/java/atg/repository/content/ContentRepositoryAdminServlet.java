/*
 * Renders an HTML admin page for a repository service. It lists the item descriptor names and
 * shows a form with an item descriptor field and an RQL text area. When both are submitted, it
 * runs the statement against that descriptor's view and lists each result. Every value echoed into
 * the page is HTML-escaped. An optional transaction manager wraps the query in a transaction, and
 * an optional logger receives errors.
 */
package atg.repository.content;

import atg.dtm.TransactionDemarcation;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceAdminServlet;
import atg.nucleus.logging.ApplicationLogging;
import atg.repository.Repository;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.rql.RqlStatement;
import atg.servlet.ServletUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.transaction.TransactionManager;

/**
 * The admin page of a repository: besides the component's properties it
 * lists the item descriptors and runs an RQL query typed into a form.
 */
public class ContentRepositoryAdminServlet extends ServiceAdminServlet
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/content/ContentRepositoryAdminServlet.java#2 $$Change: 651448 $";

  /**
   * These names serve both as the form field names and as the request parameters read back on
   * submit, so the two uses stay in step.
   */
  static final String RQL_TEXT = "rqltext";
  static final String ITEM_DESCRIPTOR = "itemdescriptor";

  ApplicationLogging mLogger;
  /**
   * Null when built with the three-argument constructor; queries then run without a transaction
   * demarcation.
   */
  TransactionManager mTransactionManager;

  //-------------------------------------
  public ContentRepositoryAdminServlet(Object pService, ApplicationLogging pLogger, Nucleus pNucleus) {
    this(pService, pLogger, pNucleus, null);
  }

  public ContentRepositoryAdminServlet(Object pService, ApplicationLogging pLogger, Nucleus pNucleus,
                                       TransactionManager pTransactionManager) {
    super(pService, pNucleus);
    mLogger = pLogger;
    mTransactionManager = pTransactionManager;
  }

  //-------------------------------------
  /**
   * Prints the item descriptors, the RQL form and, if an RQL statement was
   * submitted, its results.
   */
  protected void printAdmin(HttpServletRequest pRequest, HttpServletResponse pResponse,
                            ServletOutputStream pOut)
    throws ServletException, IOException
  {
    // A service that is not a Repository gets no extra output.
    if (!(mService instanceof Repository))
      return;
    Repository repository = (Repository) mService;
    String[] names = repository.getItemDescriptorNames();
    pOut.println("<h2>Item descriptors</h2><ul>");
    // A null names array prints an empty list.
    for (int i = 0; names != null && i < names.length; i++)
      pOut.println("<li>" + ServletUtil.escapeHtmlString(names[i]) + "</li>");
    pOut.println("</ul>");

    String rql = pRequest.getParameter(RQL_TEXT);
    String type = pRequest.getParameter(ITEM_DESCRIPTOR);
    pOut.println("<h2>Run an RQL query</h2><form method=\"POST\">");
    // Submitted values are echoed back, so the form keeps its last input.
    pOut.println("Item descriptor: <input type=\"text\" name=\"" + ITEM_DESCRIPTOR + "\" value=\"" +
                 (type == null ? "" : ServletUtil.escapeHtmlString(type)) + "\"><br>");
    pOut.println("<textarea rows=\"4\" cols=\"80\" name=\"" + RQL_TEXT + "\">" +
                 (rql == null ? "" : ServletUtil.escapeHtmlString(rql)) + "</textarea><br>");
    pOut.println("<input type=\"submit\" value=\"Run\"></form>");

    // The query runs only when the RQL is non-blank and an item descriptor parameter is present;
    // an empty descriptor name still goes on to getView.
    if (rql == null || rql.trim().length() == 0 || type == null)
      return;
    TransactionDemarcation td = null;
    try {
      if (mTransactionManager != null) {
        td = new TransactionDemarcation();
        // Begun before getView, so the view lookup and the query run inside the same demarcation,
        // which the finally block ends.
        td.begin(mTransactionManager, TransactionDemarcation.REQUIRED);
      }
      RepositoryView view = repository.getView(type);
      // No parameter values are passed to the statement, and each item is printed through its
      // toString.
      RepositoryItem[] items = RqlStatement.parseRqlStatement(rql).executeQuery(view, null);
      pOut.println("<h2>Results: " + (items == null ? 0 : items.length) + "</h2><ul>");
      for (int i = 0; items != null && i < items.length; i++)
        pOut.println("<li>" + ServletUtil.escapeHtmlString(String.valueOf(items[i])) + "</li>");
      pOut.println("</ul>");
    }
    catch (Exception e) {
      // Any failure, from a descriptor lookup to an RQL parse error, is logged when error logging
      // is on and is also shown on the page.
      if (mLogger != null && mLogger.isLoggingError())
        mLogger.logError(e);
      pOut.println("<h2>Error</h2><pre>" + ServletUtil.escapeHtmlString(e.toString()) + "</pre>");
    }
    finally {
      if (td != null) {
        try {
          // Runs on both success and failure; an error while ending is only logged, not shown on
          // the page.
          td.end();
        }
        catch (Exception e) {
          if (mLogger != null && mLogger.isLoggingError())
            mLogger.logError(e);
        }
      }
    }
  }
}
