/*
 * Serves the admin page of a NucleusSecurityManager. printAdmin first runs doAction on the request
 * and shows its message. It then lists one page of stored configurations from the manager's
 * ordered query, each row with a delete form, followed by previous/next links, the add form
 * prefilled with the manager's defaults, and links to validate and clear caches. Every value
 * written into the page passes through html, which escapes the characters that could end element
 * text or a double-quoted attribute.
 */
package atg.webservice;

import atg.nucleus.Nucleus;
import atg.nucleus.ServiceAdminServlet;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.security.SecurityException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The admin page of a NucleusSecurityManager: lists the persisted Nucleus
 * security configurations (functional name, policy, ACL) a page at a time,
 * and adds, deletes and validates them and clears the caches, through the
 * request parameters <code>action</code> ("add", "delete", "validate",
 * "invalidate"), <code>functionalName</code>, <code>policy</code>,
 * <code>acl</code> and <code>start</code>.
 */
public class NucleusSecurityAdmin
  extends ServiceAdminServlet
{
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/webservice/NucleusSecurityAdmin.java#2 $$Change: 651448 $";

  NucleusSecurityManager mManager;

  //-------------------------------------
  public NucleusSecurityAdmin(NucleusSecurityManager pManager, Nucleus pNucleus)
  {
    super(pManager, pNucleus);
    mManager = pManager;
  }

  //-------------------------------------
  protected void printAdmin(HttpServletRequest pRequest, HttpServletResponse pResponse,
                            ServletOutputStream pOut)
    throws ServletException, IOException
  {
    // The action runs before the listing query, so an added or deleted configuration already shows
    // in the same response.
    String message = doAction(pRequest);
    if (message != null)
      pOut.println("<p><b>" + html(message) + "</b></p>");

    pOut.println("<h2>Nucleus security configurations</h2>");
    int start = 0;
    try {
      // A missing start makes parseInt throw NumberFormatException just like non-numeric text, so
      // both stay 0; a negative start is raised to 0.
      start = Math.max(0, Integer.parseInt(pRequest.getParameter("start")));
    }
    catch (NumberFormatException e) {
    }
    // At least one item per page, so the requested range is never empty and next can advance.
    int perPage = Math.max(1, mManager.getItemsPerPage());
    try {
      // With start 20 and perPage 10 this asks for the range 20 to 30.
      RepositoryItem[] items = mManager.executeOrderedUnconstrainedQuery(start, start + perPage);
      pOut.println("<table border=1><tr><th>Functional name</th><th>Policy</th><th>ACL</th><th></th></tr>");
      for (int i = 0; items != null && i < items.length; i++) {
        String name = (String) items[i].getPropertyValue("functionalName");
        pOut.println("<tr><td>" + html(name) + "</td><td>" +
                     html((String) items[i].getPropertyValue("policy")) + "</td><td>" +
                     html(NucleusSecurityManager.concatenate((String[]) items[i].getPropertyValue("ACL"))) +
                     "</td><td><form method=\"post\" action=\"?\"><input type=\"hidden\" name=\"action\" value=\"delete\">" +
                     "<input type=\"hidden\" name=\"functionalName\" value=\"" +
                     html(name) + "\"><input type=\"submit\" value=\"delete\"></form></td></tr>");
      }
      pOut.println("</table>");
      // previous never drops below 0: start 5 with perPage 10 links to start=0.
      if (start > 0)
        pOut.println("<a href=\"?start=" + Math.max(0, start - perPage) + "\">previous</a>");
      // next appears only when the page came back full; a final page of exactly perPage items
      // still shows it, leading to an empty page.
      if (items != null && items.length == perPage)
        pOut.println("<a href=\"?start=" + (start + perPage) + "\">next</a>");
    }
    catch (RepositoryException e) {
      // A query failure is shown in place of the listing, and the add form below is still written.
      pOut.println("<p>" + html(e.toString()) + "</p>");
    }

    pOut.println("<h2>Add</h2><form method=\"post\"><input type=\"hidden\" name=\"action\" value=\"add\">");
    pOut.println("Functional name <input name=\"functionalName\"><br>");
    pOut.println("Policy <input name=\"policy\" value=\"" + html(mManager.getDefaultPolicyForNew()) + "\"><br>");
    pOut.println("ACL <input name=\"acl\" size=60 value=\"" + html(mManager.getDefaultACLForNew()) + "\"><br>");
    pOut.println("<input type=\"submit\" value=\"Add\"></form>");
    pOut.println("<p><a href=\"?action=validate\">Validate all</a> | " +
                 "<a href=\"?action=invalidate\">Clear caches</a></p>");
  }

  //-------------------------------------
  /**
   * Carries out the requested action; returns the message to show, or null.
   */
  String doAction(HttpServletRequest pRequest)
  {
    String action = pRequest.getParameter("action");
    String name = pRequest.getParameter("functionalName");
    if (action == null)
      return null;
    try {
      if (action.equals("add")) {
        // The ACL is checked only if the name passed; the first error message is returned and
        // nothing is created.
        String error = mManager.validateFuncName(name);
        if (error == null)
          error = mManager.validateACL(pRequest.getParameter("acl"), null);
        if (error != null)
          return error;
        mManager.createSecuredObject(name, pRequest.getParameter("policy"), pRequest.getParameter("acl"));
        return "Added " + name;
      }
      if (action.equals("delete")) {
        // Deletion is refused for anything but POST, so a GET link to action=delete cannot remove
        // a configuration; the listing's delete buttons post.
        if (!"POST".equalsIgnoreCase(pRequest.getMethod()))
          return "Delete must be submitted with POST";
        mManager.deleteSecuredObject(name);
        return "Deleted " + name;
      }
      if (action.equals("validate")) {
        int bad = mManager.validate();
        // The count from validate is negated for display, so a result of -3 reads as 3 invalid
        // configurations.
        return (bad == 0) ? "All configurations are valid" : (-bad) + " invalid configurations (see the log)";
      }
      if (action.equals("invalidate")) {
        mManager.invalidateCaches();
        return "Caches cleared";
      }
    }
    catch (SecurityException e) {
      // A SecurityException from any action becomes the page's message instead of failing the
      // request.
      return e.toString();
    }
    // An unrecognised action yields no message.
    return null;
  }

  static String html(String pText)
  {
    // Null renders as empty text, so a missing policy or ACL gives a blank cell.
    if (pText == null)
      return "";
    StringBuilder sb = new StringBuilder(pText.length());
    for (int i = 0; i < pText.length(); i++) {
      char c = pText.charAt(i);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        // '&' is escaped as well, so entity-like text in stored data is shown literally.
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
