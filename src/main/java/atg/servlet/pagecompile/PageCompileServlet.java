package atg.servlet.pagecompile;

import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.Servlet;
import javax.servlet.ServletException;

import atg.servlet.CgiServlet;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.MimeTyper;
import atg.servlet.pipeline.PipelineableServletImpl;

/**
 * The page compiler of the built-in server
 * (/atg/dynamo/servlet/pagecompile/PageCompileServlet): turns the
 * requested page into a servlet class, keeps it until the page changes,
 * and runs it.  It also tells ServletListeners when a page servlet begins
 * and ends, and holds the settings other code reads (MIME typer, CGI
 * servlet, parameter delimiters by MIME type).
 */
public class PageCompileServlet extends PipelineableServletImpl
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/PageCompileServlet.java#1 $$Change: 651448 $";

  //-------------------------------------
  // property: mimeTyper
  MimeTyper mMimeTyper;
  public void setMimeTyper(MimeTyper p) { mMimeTyper = p; }
  public MimeTyper getMimeTyper() { return mMimeTyper; }

  //-------------------------------------
  // property: includePagesByMimeType
  boolean mIncludePagesByMimeType;
  public void setIncludePagesByMimeType(boolean p) { mIncludePagesByMimeType = p; }
  public boolean isIncludePagesByMimeType() { return mIncludePagesByMimeType; }

  //-------------------------------------
  // property: mimeToParamDelimiterMap
  Properties mMimeToParamDelimiterMap = new Properties();
  public void setMimeToParamDelimiterMap(Properties p) { mMimeToParamDelimiterMap = (p == null) ? new Properties() : p; }
  public Properties getMimeToParamDelimiterMap() { return mMimeToParamDelimiterMap; }

  //-------------------------------------
  // property: cgiServlet
  CgiServlet mCgiServlet;
  public void setCgiServlet(CgiServlet p) { mCgiServlet = p; }
  public CgiServlet getCgiServlet() { return mCgiServlet; }

  //-------------------------------------
  // property: workingDir (where generated sources and classes go)
  java.io.File mWorkingDir = new java.io.File(System.getProperty("java.io.tmpdir"), "atg-pagebuild");
  public void setWorkingDir(java.io.File p) { mWorkingDir = p; }
  public java.io.File getWorkingDir() { return mWorkingDir; }

  //-------------------------------------
  // servlet listeners
  CopyOnWriteArrayList<ServletListener> mServletListeners = new CopyOnWriteArrayList<ServletListener>();

  public void addServletListener(ServletListener pListener) { mServletListeners.addIfAbsent(pListener); }
  public void removeServletListener(ServletListener pListener) { mServletListeners.remove(pListener); }

  /** Tells the listeners a page servlet begins */
  public void notifyServletBegin(DynamoHttpServletRequest pRequest, Servlet pServlet) {
    for (ServletListener l : mServletListeners) l.servletBegin(pRequest, pServlet);
  }

  /** Tells the listeners a page servlet ended */
  public void notifyServletEnd(DynamoHttpServletRequest pRequest, Servlet pServlet) {
    for (ServletListener l : mServletListeners) l.servletEnd(pRequest, pServlet);
  }

  //-------------------------------------
  /**
   * Compiles (when needed) and runs the page of the request's path.
   */
  public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws IOException, ServletException
  {
    Servlet page = getPageServlet(pRequest);
    if (page == null) {
      passRequest(pRequest, pResponse);
      return;
    }
    notifyServletBegin(pRequest, page);
    try {
      page.service(pRequest, pResponse);
    }
    finally {
      notifyServletEnd(pRequest, page);
    }
  }

  //-------------------------------------
  // property: pageProcessor (turns pages into servlet classes; without
  // one, pages are passed on uncompiled)
  PageProcessor mPageProcessor;
  public void setPageProcessor(PageProcessor p) { mPageProcessor = p; }
  public PageProcessor getPageProcessor() { return mPageProcessor; }

  //-------------------------------------
  // property: documentRoot (where pages are found when the request has no translated path)
  java.io.File mDocumentRoot;
  public void setDocumentRoot(java.io.File p) { mDocumentRoot = p; }
  public java.io.File getDocumentRoot() { return mDocumentRoot; }

  /** The compiled pages by file, with the modification time they were compiled at */
  java.util.Map<String, Object[]> mPages = new java.util.HashMap<String, Object[]>();

  /** The compiled servlet of the request's page, or null when the page is not one of ours */
  protected Servlet getPageServlet(DynamoHttpServletRequest pRequest)
    throws IOException, ServletException
  {
    // the page's path: servlet path and path info, else the request URI
    String uri = pRequest.getServletPath();
    if (pRequest.getPathInfo() != null) uri = (uri == null) ? pRequest.getPathInfo() : uri + pRequest.getPathInfo();
    if (uri == null || uri.length() == 0) uri = pRequest.getRequestURI();
    java.io.File file;
    if (pRequest.getPathTranslated() != null)
      file = new java.io.File(pRequest.getPathTranslated());
    else if (mDocumentRoot != null && uri != null)
      file = new java.io.File(mDocumentRoot, uri);
    else
      return null;
    String name = file.getName().toLowerCase();
    boolean jsp = name.endsWith(".jsp");
    if ((!jsp && !name.endsWith(".jhtml")) || !file.isFile() || mPageProcessor == null)
      return null;

    synchronized (mPages) {
      Object[] entry = mPages.get(file.getPath());
      long modified = file.lastModified();
      if (entry != null && ((Long) entry[0]).longValue() == modified)
        return (Servlet) entry[1];
      String source = new String(java.nio.file.Files.readAllBytes(file.toPath()));
      Servlet page;
      try {
        // the page's files are found where the page is: in the request's context, else the document root
        javax.servlet.ServletContext context = getNucleus().getServletContext();
        if (pRequest.getPathTranslated() == null) {
          context = new atg.nucleus.GenericContext();
          ((atg.nucleus.GenericContext) context).setDocumentRoot(mDocumentRoot);
        }
        Class c = getPageProcessor().compilePage(source, uri, context, jsp, null, mWorkingDir,
                                                 getClass().getClassLoader());
        page = (Servlet) c.newInstance();
      }
      catch (PageCompileException e) {
        throw new ServletException(e.getMessage(), e);
      }
      catch (InstantiationException e) {
        throw new ServletException(e.toString(), e);
      }
      catch (IllegalAccessException e) {
        throw new ServletException(e.toString(), e);
      }
      page.init(getServletConfig());
      mPages.put(file.getPath(), new Object[] { Long.valueOf(modified), page });
      return page;
    }
  }
}
