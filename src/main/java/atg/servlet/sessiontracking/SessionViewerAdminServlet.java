/*
 * Serves the session manager's admin page. printAdmin always writes a form with a text field for a
 * comma-separated list of attribute names. When the posted action is "examine", it splits that
 * list and passes the manager's valid sessions to printSessions. printSessions writes an HTML
 * table with one row per session: the id link, the creation and last access times, then one cell
 * per requested attribute. Labels come from a resource bundle loaded in the constructor; if that
 * bundle is missing, printAdmin fails with a ServletException.
 */
package atg.servlet.sessiontracking;

import atg.nucleus.Nucleus;
import atg.nucleus.ServiceAdminServlet;
import atg.service.dynamo.LangLicense;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
<b>PRIVATE CLASS</b><br><br>
<p>
<code>SessionViewerAdminServlet</code> is the admin servlet
for the session manager.  It lists the valid sessions with their
creation and last access times and selected attribute values.

 */

class SessionViewerAdminServlet
  extends ServiceAdminServlet
{
  //-------------------------------------
  // Class version string

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessiontracking/SessionViewerAdminServlet.java#2 $$Change: 651448 $";

  /** Resource keys */
  static final String TITLE_KEY                       = "TITLE";
  static final String VIEW_KEY                        = "VIEW";
  static final String EXAMINE_KEY                     = "EXAMINE";
  static final String EXAMINE_DIRECTIONS_KEY          = "EXAMINE_DIRECTIONS";

  static final String ID_KEY                          = "ID";
  static final String CREATION_TIME_KEY               = "CREATION_TIME";
  static final String LAST_ACCESSED_TIME_KEY          = "LAST_ACCESSED_TIME";

  /**
   * Bundle base name, loaded for the licensed default locale.
   */
  static final String MY_RESOURCES =
                        "atg.servlet.sessiontracking.SessionManagerServiceResource";
  static final String MISSING_RESOURCE_ERROR =
                        "Missing ResourceBundle: " + MY_RESOURCES;

  //-------------------------------------

  DynamoSessionManager mSessionManager;

  public void setSessionManager(DynamoSessionManager pSessionManager) { mSessionManager = pSessionManager; }
  public DynamoSessionManager getSessionManager() { return mSessionManager; }


  /**
   * Null when the bundle could not be found; printAdmin checks this before any output.
   */
  ResourceBundle mResources;

  //-------------------------------------

  public SessionViewerAdminServlet (Object pService, Nucleus pNucleus)
  {
    super(pService,pNucleus);
    // A missing bundle is swallowed here so construction succeeds; the error only surfaces on the
    // first admin request.
    try {
    mResources = ResourceBundle.getBundle(MY_RESOURCES,
                                          LangLicense.getLicensedDefault());
    } catch ( MissingResourceException mre ) {}
  }

  //-------------------------------------
  /**
   * Prints no directory listing
   */
  protected void printDirectory(HttpServletRequest pRequest,
    HttpServletResponse pResponse, ServletOutputStream pOut)
    throws ServletException, IOException
  {

  }

  /**
   * Always prints the form for examining sessions, and the session table
   * when the examine action was requested
   */
  protected void printAdmin (HttpServletRequest pRequest,
    HttpServletResponse pResponse, ServletOutputStream pOut)
    throws ServletException, IOException
  {
    // Checked first because every printing method reads its labels from mResources.
    if ( mResources == null )
      throw new ServletException(MISSING_RESOURCE_ERROR);

    printAvailableActions(pRequest, pResponse, pOut);

    String action = pRequest.getParameter("action");
    // Without an action parameter, as on a first plain visit, only the form is shown.
    if (action == null)
      return;

    if (action.equals("examine"))
    {
      StringTokenizer keys = null;

      String keyList = pRequest.getParameter("keylist");

      // With no keylist only the three fixed columns appear; "a, b" yields the tokens "a" and "
      // b", which printSessions trims.
      if (keyList != null)
        keys = new StringTokenizer(keyList, ",");

      printSessions(pRequest, pResponse, pOut, mSessionManager.listValidSessions(), keys);
    }
  }

  //-------------------------------------
  // Implementation methods

  protected void printAvailableActions (HttpServletRequest
    pRequest, HttpServletResponse pResponse, ServletOutputStream pOut)
    throws ServletException, IOException
  {
    pOut.print("<form action=\"");
    // The form posts back to this service's own path; that path comes from the request, so it is
    // escaped before it goes into the attribute.
    pOut.print(escapeHtml(formatServiceName(pRequest.getPathInfo(), pRequest)));
    pOut.println("\" method=POST>");
    pOut.println("<input type=hidden name=action value=examine>");

    pOut.println("<H1>" + mResources.getString(TITLE_KEY) + "</H1>");

    pOut.println(mResources.getString(EXAMINE_DIRECTIONS_KEY));
    pOut.println("<BR>");
    pOut.println("<input type=text name=keylist size=50>");
    pOut.println("<BR>");
    pOut.println("<BR>");
    pOut.print("<input type=submit name=submit value=\"");
    pOut.println(mResources.getString(VIEW_KEY));
    pOut.println("\">");
    pOut.println("</form>");
  }

  void printSessions(HttpServletRequest pRequest, HttpServletResponse pResponse, ServletOutputStream pOut, Enumeration pSessions, Enumeration pKeys)
       throws ServletException, IOException
    {
      Vector keyList = null;
      pOut.println("<table border>");
      pOut.print("<tr>");

      pOut.print("<th>" + mResources.getString(ID_KEY) + "</th>");
      pOut.print("<th>" + mResources.getString(CREATION_TIME_KEY) + "</th>");
      pOut.print("<th>" + mResources.getString(LAST_ACCESSED_TIME_KEY) + "</th>");

      // Each key is trimmed and kept in order, so the header cells and the attribute cells of
      // every row line up.
      if (pKeys != null)
      {
        keyList = new Vector();
        while (pKeys.hasMoreElements())
        {
          Object obj = pKeys.nextElement();
          if (obj instanceof String)
          {
            String key = ((String)obj).trim();
            keyList.addElement(key);
            pOut.print("<th>" + escapeHtml(key) + "</th>");
          }
        }
      }

      pOut.println("</tr>");

      HttpSession s;

      while (pSessions.hasMoreElements())
      {
        s = (HttpSession)pSessions.nextElement();

        pOut.print("<tr>");

        // The id is both the link target and the link text; formatServiceLink supplies the opening
        // tag and this cell closes it with </a>.
        String sid = s.getId().toString();
        pOut.print("<td>" + formatServiceLink(sid, pRequest) + sid + "</a></td>");
        try
        {
          // These time and attribute reads may throw IllegalStateException for an expired session;
          // the catch then prints a fixed note in place of the remaining cells of the row.
          pOut.print("<td>" + new Date(s.getCreationTime()) + "</td>");
          pOut.print("<td>" + new Date(s.getLastAccessedTime()) + "</td>");

          if (keyList != null)
            for (int c = 0; c < keyList.size(); c++)
            {
              // Each attribute value goes through formatObject; an attribute that is not set reads
              // as null.
              Object val = s.getAttribute((String)keyList.elementAt(c));
              pOut.print("<td>" + formatObject(val, pRequest) + "</td>");
            }
        }
        catch (IllegalStateException e)
        {
          // the session has expired with active child sessions
          pOut.print("<td>expired, with active children.</td><td></td><td></td>");
        }
        pOut.println("</tr>");
      }

      pOut.println("</table>");
    }

  /**
   * Escapes HTML special characters of request supplied text
   */
  private static String escapeHtml(String pText)
  {
    // Replaces the five HTML special characters; "a<b" becomes "a&lt;b".
    StringBuilder buf = new StringBuilder(pText.length());
    // Each character is copied unless it is one of the five special ones; the buffer starts at the
    // input length because the output is never shorter.
    for (int i = 0; i < pText.length(); i++)
    {
      char ch = pText.charAt(i);
      switch (ch)
      {
        case '<': buf.append("&lt;"); break;
        case '>': buf.append("&gt;"); break;
        case '&': buf.append("&amp;"); break;
        case '"': buf.append("&quot;"); break;
        case '\'': buf.append("&#39;"); break;
        default: buf.append(ch);
      }
    }
    return buf.toString();
  }

}  // end of class
