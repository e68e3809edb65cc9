/*
 * Renders an HTML admin page for the VirtualFileSystem held as this servlet's service. printAdmin
 * walks the tree from the root, and printTree indents each entry by its depth. Directories recurse
 * through list and getChild, while files become links back to this page that carry their absolute
 * path in the path query parameter. When that parameter is present on a request, the named file's
 * characters are read and printed, HTML-escaped, inside a pre block below the tree.
 */
package atg.vfs;

import atg.nucleus.Nucleus;
import atg.nucleus.ServiceAdminServlet;
import atg.servlet.ServletUtil;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Administration console for a file system derived from
 * <code>atg.vfs.VirtualFileSystem</code>.
 *
 */
public class VirtualFileSystemAdminServlet
  extends ServiceAdminServlet
{
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/VirtualFileSystemAdminServlet.java#2 $$Change: 651448 $";

  public static final String PATH_PARAM = "path";

  // -----------------------------------------------------------------------
  // Constructor
  // -----------------------------------------------------------------------
  
  /**
   * Constructs a VirtualFileSystemAdminServlet
   */
  public VirtualFileSystemAdminServlet(VirtualFileSystem pVFS, Nucleus pNucleus)
  {
    super(pVFS, pNucleus);
  }
  
  // -----------------------------------------------------------------------
  // Properties
  // -----------------------------------------------------------------------

  public VirtualFileSystem getVirtualFileSystem() {
    // mService is the file system passed to the constructor and stored by the parent class.
    return (VirtualFileSystem) mService;
  }
  
  // -----------------------------------------------------------------------
  // Administration methods
  // -----------------------------------------------------------------------
  
  @Override
  protected void printAdmin(HttpServletRequest pRequest,
                            HttpServletResponse pResponse,
                            ServletOutputStream pOut)
    throws ServletException, IOException
  {
    VirtualFileSystem vfs = getVirtualFileSystem();
    // The root is looked up by using the separator string itself as the path.
    VirtualFile root = vfs.getFile(vfs.separator());
    printTree(pRequest, pResponse, pOut, root, 0);

    String path = pRequest.getParameter(PATH_PARAM);
    // With the parameter missing or empty, only the tree is printed.
    if (path != null && !"".equals(path)) {
      pOut.println("<pre>");
      pOut.println(ServletUtil.escapeHtmlString(String.valueOf(
        VirtualFileUtils.readChars(vfs.getFile(path), null))));
      pOut.println("</pre>");
    }
  }

  protected void printTree(HttpServletRequest pRequest,
                            HttpServletResponse pResponse,
                            ServletOutputStream pOut,
                            VirtualFile pEntry,
                            int pDepth)
    throws ServletException, IOException
  {
    // Each level adds one line of two non-breaking spaces, so an entry at depth 2 is preceded by
    // four.
    for (int i = 0; i < pDepth; i++) {
      pOut.println("&nbsp;&nbsp;");
    }

    if (pEntry.isDirectory()) {
      // directory
      pOut.println(ServletUtil.escapeHtmlString(pEntry.getName()));
      pOut.println(getVirtualFileSystem().separator());
      pOut.println("<br/>");

      int childDepth = pDepth + 1;
      // The whole tree is walked on every request, with recursion depth equal to the directory
      // depth.
      String[] children = pEntry.list();

      for (int i = 0; i < children.length; i++) {
        VirtualFile child = pEntry.getChild(children[i]);
        printTree(pRequest, pResponse, pOut, child, childDepth);
      } 
    }
    else {
      // file
      StringBuffer url = new StringBuffer(formatServiceName(pRequest.getPathInfo(),
                                                            pRequest));

      // URL-encoding keeps the path as a single parameter value, so "/a b.txt" becomes
      // "%2Fa+b.txt". The complete URL is then HTML-escaped so it can sit inside the href
      // attribute.
      url.append("?").append(PATH_PARAM).append("=").append(URLEncoder.encode(pEntry.getAbsolutePath(), "UTF-8"));

      pOut.println("<a href=\"" +  ServletUtil.escapeHtmlString(url.toString()) + "\">"
                   + ServletUtil.escapeHtmlString(pEntry.getName()) + "</a>");
      pOut.println("<br/>");
    }
  }
}
