/*
 * Renders the admin page for an item descriptor service as an HTML table with one row per
 * property, showing its type and its readable, writable, queryable and required flags.
 */
package atg.repository.nucleus;

import atg.nucleus.Nucleus;
import atg.nucleus.ServiceAdminServlet;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.servlet.ServletUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The admin page of an item descriptor: a table of its properties with
 * their types and flags.
 */
public class ItemDescriptorAdminServlet extends ServiceAdminServlet
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/nucleus/ItemDescriptorAdminServlet.java#2 $$Change: 651448 $";

  //-------------------------------------
  public ItemDescriptorAdminServlet(Object pService, Nucleus pNucleus) {
    super(pService, pNucleus);
  }

  //-------------------------------------
  protected void printAdmin(HttpServletRequest pRequest, HttpServletResponse pResponse,
                            ServletOutputStream pOut)
    throws ServletException, IOException
  {
    // Any other kind of service gets no properties section.
    if (!(mService instanceof RepositoryItemDescriptor))
      return;
    RepositoryItemDescriptor desc = (RepositoryItemDescriptor) mService;
    // The descriptor name, like each property name below, is HTML-escaped before output.
    pOut.println("<h2>Properties of " + ServletUtil.escapeHtmlString(desc.getItemDescriptorName()) + "</h2>");
    pOut.println("<table border=\"1\"><tr><th>name</th><th>type</th><th>readable</th><th>writable</th>" +
                 "<th>queryable</th><th>required</th></tr>");
    Object[] pds = desc.getPropertyDescriptors();
    for (int i = 0; pds != null && i < pds.length; i++) {
      // Property descriptors of other kinds are skipped without a row.
      if (!(pds[i] instanceof RepositoryPropertyDescriptor))
        continue;
      RepositoryPropertyDescriptor p = (RepositoryPropertyDescriptor) pds[i];
      // A missing property type leaves the type cell empty; otherwise the class name is shown.
      pOut.print("<tr><td>" + ServletUtil.escapeHtmlString(p.getName()) + "</td><td>" +
                 (p.getPropertyType() == null ? "" : p.getPropertyType().getName()) + "</td>");
      pOut.print("<td>" + p.isReadable() + "</td><td>" + p.isWritable() + "</td><td>" +
                 p.isQueryable() + "</td><td>" + p.isRequired() + "</td>");
      pOut.println("</tr>");
    }
    pOut.println("</table>");
  }
}
