/*
 * Renders an admin page for a repository migration manager: each request first acts on whichever
 * button was submitted, then shows the manager's candidate items grouped by item descriptor and
 * its migration messages, and ends with a form holding the two action buttons. The service given
 * to the constructor is kept as the manager that every action and display reads from. Building and
 * executing are both delegated to the manager, and execution rebuilds the plan just before running
 * it. Labels and message texts come from one resource bundle loaded once per class for the
 * licensed default locale.
 */
package atg.repository.migration;

import atg.nucleus.Nucleus;
import atg.nucleus.ServiceAdminServlet;
import atg.repository.RepositoryItem;
import atg.service.dynamo.LangLicense;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The admin servlet.
 */
class RepositoryMigrationManagerAdminServlet extends ServiceAdminServlet {

  // ---------------------------------------------------------------------------
  // fields

  /**  Class version string. */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/migration/RepositoryMigrationManagerAdminServlet.java#2 $$Change: 651448 $";

  /** A parameter value indicating to build the migration plan. */
  private static final String BUILD_MIGRATION_PLAN_ACTION = "build";
  
  /** A parameter value indicating to execute the migration plan. */
  private static final String EXECUTE_MIGRATION_PLAN_ACTION = "execute";
  
  /** The repository migration manager admin components resource bundle.*/
  static ResourceBundle sResourceBundle = ResourceBundle.getBundle(
      "atg.repository.migration.MessageResources", LangLicense.getLicensedDefault());

  // ---------------------------------------------------------------------------
  // Properties
  
  /** The repository migration manager.  */
  private RepositoryMigrationManager mRepositoryMigrationManager;

  // ---------------------------------------------------------------------------
  // Constructor
  
  /**
   * Constructor.
   * @param pService
   * @param pNucleus
   */
  RepositoryMigrationManagerAdminServlet (Object pService, Nucleus pNucleus) {
    super(pService, pNucleus);
    // The cast throws ClassCastException if the service is not a RepositoryMigrationManager, and
    // every later action and display depends on this field.
    mRepositoryMigrationManager = (RepositoryMigrationManager) pService;
  }

  /**
   * Print the list of migration messages
   * @param pOut print stream
   * @param pMessages list of messages
   * @throws IOException
   */
  private void printMessages(ServletOutputStream pOut, List pMessages)
    throws IOException {
    pOut.println("<div style=\"height:300px; width:700px; overflow:auto;\">");
    pOut.println("<table width=\"100%\" border=\"1\">");
    pOut.println("<tr><th align=\"left\" colspan=\"2\">" + sResourceBundle.getString("messagesTitle") + "</th></tr>");
    // Each message becomes one table row: a type cell, then a text cell.
    for (int i = 0; i < pMessages.size(); i++) {
      Message message = (Message) pMessages.get(i);

      if (message.getType() == Message.MESSAGE_TYPE_INFO) {
        pOut.print("<tr><td valign=\"top\">" + sResourceBundle.getString("messageInfo") + "</td>");
      } else if (message.getType() == Message.MESSAGE_TYPE_WARNING) {
        pOut.print("<tr style=\"color:green\"><td valign=\"top\">"
            + sResourceBundle.getString("messageWarning") + "</td>");
      } else if (message.getType() == Message.MESSAGE_TYPE_ERROR) {
        pOut.print("<tr style=\"color:red\"><td valign=\"top\">"
            + sResourceBundle.getString("messageError") + "</td>");
      } else {
        // A type other than the three known constants gets a blank type cell instead of failing.
        pOut.print("<tr><td>&nbsp;</td>");
      }

      // get message and print it to the output stream
      String messageStr = sResourceBundle.getString(message.getKey());
      // The key looked up the bundle pattern just above, and MessageFormat fills its numbered
      // placeholders from the parameters; for example a pattern "Added {0}" with parameters ["42"]
      // prints "Added 42". A key missing from the bundle throws MissingResourceException.
      pOut.print("<td>" + MessageFormat.format(messageStr, message.getParameters()) + "</td>");
      
      pOut.println("</tr>");
    }
    pOut.println("</table>");
    pOut.println("</div>");
    pOut.println("<br/><br/>");
  }

  /**
   * Print the list of candidate items......
   * @param pOut print stream
   * @param candidateItemMap map of item descriptor to list of candidate items
   * @throws IOException
   */
  private void printCandidateItems(ServletOutputStream pOut, Map candidateItemMap) throws IOException {
    pOut.println("<table border=\"1\">");
    pOut.print("<tr><th width=\"30%\" align=\"left\">" + sResourceBundle.getString("itemDescriptorTitle") + "</th>");
    pOut.println("<th width=\"70%\" align=\"left\">" + sResourceBundle.getString("repositoryIdsTitle") + "</th></tr>");

    Object key;
    Set keys = candidateItemMap.keySet();
    int counter = 0;
    for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
      key = iterator.next();
      // Rows alternate by position in key iteration order: counter 0 gives "even", 1 "odd", 2
      // "even".
      pOut.print("<tr class=\"" + ((counter % 2 == 0) ? "even" : "odd") + "\">");
      {
        // Each value is cast to a List of RepositoryItem; the first cell shows the descriptor key
        // with its item count, such as "product(3)".
        List items = (List) candidateItemMap.get(key);
        int size = items.size();
        pOut.print(new StringBuilder().append("<td><strong>").append(key.toString()).append("(").append(size)
            .append(")").append("</strong></td>").toString());
        pOut.print("<td>");
        for (int i = 0; i < size; i++) {
          RepositoryItem item = (RepositoryItem) items.get(i);
          pOut.print(item.getRepositoryId());
          // The separator goes only between ids: with size 3 it follows the first and second ids
          // but not the third, giving "a, b, c".
          if (i + 1 != size) {
            pOut.print(", ");
          }
        }
        pOut.print("</td>");
      }
      pOut.print("</tr>");
      counter++;
    }
    pOut.println("</table>");
    pOut.println("<br/><br/>");
  }

  /**
   * Execute the migration plan.
   */
  private void executeMigrationPlan() {
    // The plan is rebuilt before execution, so execute runs on a plan built in this request rather
    // than one left from an earlier build.
    mRepositoryMigrationManager.buildMigrationPlan();
    mRepositoryMigrationManager.executeMigrationPlan();
  }

  /**
   * Build the migration plan.
   */
  private void buildMigrationPlan() {
    mRepositoryMigrationManager.buildMigrationPlan();
  }

  /**
   * Print the admin interface of the repository migration manager.
   */
  protected void printAdmin(HttpServletRequest pRequest, HttpServletResponse pResponse, ServletOutputStream pOut) throws ServletException, IOException {

    String buildActionParam = pRequest.getParameter(BUILD_MIGRATION_PLAN_ACTION);
    String executeActionParam = pRequest.getParameter(EXECUTE_MIGRATION_PLAN_ACTION);

    // Only the presence of a parameter matters, not its value; if both were sent only the build
    // runs, and with neither the page just shows the current state.
    if (buildActionParam != null) {
      buildMigrationPlan();
    } else if (executeActionParam != null) {
      executeMigrationPlan();
    }

    pOut.println("<hr/>");
    pOut.println("<h1>" + sResourceBundle.getString("adminTitle") + "</h1>");

    Map candidateItemMap = mRepositoryMigrationManager.getCandidateItemMap();
    // A null or empty map prints no table at all, only the title and the form.
    if (candidateItemMap != null && candidateItemMap.size() > 0) {
      // print the candidate items grouped by item descriptor
      printCandidateItems(pOut, candidateItemMap);
    }

    List messages = mRepositoryMigrationManager.getMessages();
    if (messages != null && messages.size() > 0) {
      printMessages(pOut, messages);
    }

    // Each submit button is named after an action constant, so pressing it sends that name as the
    // parameter printAdmin checks on the next request.
    pOut.print("<form method=\"POST\">");
    pOut.print("<input type=\"submit\" name=\"" + BUILD_MIGRATION_PLAN_ACTION + "\" value=\"" + sResourceBundle.getString("buildButtonTitle") + "\">   ");
    pOut.print("<input type=\"submit\" name=\"" + EXECUTE_MIGRATION_PLAN_ACTION + "\" value=\"" + sResourceBundle.getString("buildAndExecuteButtonTitle") + "\">");
    pOut.print("</form>");
    pOut.print("<br/><hr/>");
  }
}
