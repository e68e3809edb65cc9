package atg.servlet.pagecompile;

import javax.servlet.Servlet;

/**
 * A compiled page servlet that finds its file cache in a request
 * attribute rather than a parameter.
 */
public interface AttrCompiledServlet extends Servlet
{
  /** The request attribute holding the page's file cache, or null */
  public String getFileCacheAttributeName();
}
