package atg.servlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves static files of a web application in any servlet container: the
 * file of the request's servlet path and path info, with the container's
 * MIME type and a Last-Modified date.
 */
public class GenericFileServlet extends HttpServlet
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/GenericFileServlet.java#1 $$Change: 651448 $";

  /** The file the request names, or null */
  File getFile(HttpServletRequest pRequest) {
    String path = (String) pRequest.getAttribute("javax.servlet.include.servlet_path");
    String info = (String) pRequest.getAttribute("javax.servlet.include.path_info");
    if (path == null) {
      path = pRequest.getServletPath();
      info = pRequest.getPathInfo();
    }
    String uri = (path == null ? "" : path) + (info == null ? "" : info);
    if (uri.indexOf("..") >= 0 || uri.indexOf('\u0000') >= 0) return null;
    String real = getServletContext().getRealPath(uri);
    return real == null ? null : new File(real);
  }

  protected long getLastModified(HttpServletRequest pRequest) {
    File f = getFile(pRequest);
    return (f == null || !f.isFile()) ? -1 : f.lastModified();
  }

  protected void doGet(HttpServletRequest pRequest, HttpServletResponse pResponse)
    throws ServletException, IOException
  {
    File f = getFile(pRequest);
    if (f == null || !f.isFile()) {
      pResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
      return;
    }
    String type = getServletContext().getMimeType(f.getName());
    if (type != null) pResponse.setContentType(type);
    pResponse.setContentLength((int) f.length());
    OutputStream out = pResponse.getOutputStream();
    InputStream in = new FileInputStream(f);
    try {
      byte[] buf = new byte[8192];
      for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    }
    finally {
      in.close();
    }
  }

  protected void doPost(HttpServletRequest pRequest, HttpServletResponse pResponse)
    throws ServletException, IOException
  {
    doGet(pRequest, pResponse);
  }
}
