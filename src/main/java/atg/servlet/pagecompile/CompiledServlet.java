package atg.servlet.pagecompile;

import javax.servlet.Servlet;

/**
 * A servlet the page compiler made from a page.  Its page text lives in
 * a file cache that the page finds in the request parameter named by
 * getFileCacheParamName.
 */
public interface CompiledServlet extends Servlet
{
  /** The request parameter holding the page's file cache, or null */
  public String getFileCacheParamName();
}
