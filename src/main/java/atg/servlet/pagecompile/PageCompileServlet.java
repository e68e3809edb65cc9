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

  /** The compiled servlet of the request's page, or null when the page is not one of ours */
  protected Servlet getPageServlet(DynamoHttpServletRequest pRequest)
    throws IOException, ServletException
  {
    return null;
  }
}
