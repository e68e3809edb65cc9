package atg.servlet.pagecompile;

import javax.servlet.Servlet;

import atg.servlet.DynamoHttpServletRequest;

/**
 * Hears when the page compiler starts and ends running a page servlet.
 */
public interface ServletListener
{
  public void servletBegin(DynamoHttpServletRequest pRequest, Servlet pServlet);

  public void servletEnd(DynamoHttpServletRequest pRequest, Servlet pServlet);
}
