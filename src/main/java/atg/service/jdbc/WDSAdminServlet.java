/*
 * Renders the admin page of a WatcherDataSource: an HTML table of its connection, timing,
 * transaction and statement counters, then, when getShowOpenConnectionsInAdmin is true, a bulleted
 * list of its open connections, and last the page the superclass prints. The constructor hands the
 * service to the superclass and keeps it typed as WatcherDataSource so printAdmin can reach the
 * statistics getters; each table row is written by row.
 */
package atg.service.jdbc;

import atg.nucleus.Nucleus;
import atg.nucleus.ServiceAdminServlet;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//--------------------------------------------------------------------------------
/**
 * The admin page of a WatcherDataSource: its connection and statement
 * statistics and, if showOpenConnectionsInAdmin is set, the open
 * connections.
 **/
public class WDSAdminServlet
  extends ServiceAdminServlet
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/jdbc/WDSAdminServlet.java#2 $$Change: 651448 $";

  WatcherDataSource mDataSource;

  public WDSAdminServlet(WatcherDataSource pService, Nucleus pNucleus)
  {
    super(pService, pNucleus);
    // The same object the superclass received, kept with its concrete type for the statistics
    // getters.
    mDataSource = pService;
  }

  protected void printAdmin(HttpServletRequest pRequest,
                            HttpServletResponse pResponse,
                            ServletOutputStream pOut)
    throws ServletException, IOException
  {
    WatcherDataSource ds = mDataSource;
    pOut.println("<h2>WatcherDataSource statistics</h2>");
    pOut.println("<table border=1>");
    row(pOut, "Connections open now", ds.getCurrentNumConnectionsOpen());
    row(pOut, "Most connections open", ds.getMaxConnectionsOpen());
    row(pOut, "getConnection calls", ds.getNumGetCalls());
    row(pOut, "Average getConnection time (ms)", ds.getAverageGetTime());
    row(pOut, "Longest getConnection time (ms)", ds.getMaxGetTime());
    row(pOut, "close calls", ds.getNumCloseCalls());
    row(pOut, "Average close time (ms)", ds.getAverageCloseTime());
    row(pOut, "Average time open (ms)", ds.getAverageOpenTime());
    row(pOut, "Longest time open (ms)", ds.getMaxOpenTime());
    row(pOut, "Commits", ds.getCommitCount());
    row(pOut, "Rollbacks", ds.getRollbackCount());
    row(pOut, "Errors", ds.getErrorCount());
    row(pOut, "Statements created", ds.getCreateStatementCount());
    row(pOut, "Statements prepared", ds.getPrepareStatementCount());
    row(pOut, "Calls prepared", ds.getPrepareCallCount());
    row(pOut, "Queries executed", ds.getExecuteQueryCount());
    row(pOut, "Updates executed", ds.getExecuteUpdateCount());
    pOut.println("</table>");
    if (ds.getShowOpenConnectionsInAdmin()) {
      pOut.println("<h2>Open connections</h2><ul>");
      // Holds the monitor of mOpenConnections for the whole loop, so code that synchronizes on
      // that object waits until every entry is printed instead of changing it under the iterator.
      synchronized (ds.mOpenConnections) {
        for (Iterator i = ds.getOpenConnections().iterator(); i.hasNext(); )
          pOut.println("<li>" + i.next());
      }
      pOut.println("</ul>");
    }
    // Called last, so the standard service admin content appears below the statistics.
    super.printAdmin(pRequest, pResponse, pOut);
  }

  void row(ServletOutputStream pOut, String pName, long pValue) throws IOException {
    // For example, row(pOut, "Commits", 5) prints <tr><td>Commits</td><td>5</td></tr>.
    pOut.println("<tr><td>" + pName + "</td><td>" + pValue + "</td></tr>");
  }
}
