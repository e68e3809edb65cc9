package atg.servlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Marks error-page dispatches: a request that carries the container's
 * error status attribute is passed on wrapped in an
 * ErrorFilterRequestWrapper, which other code unwraps when it forwards.
 */
public class ErrorFilter implements Filter
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/ErrorFilter.java#1 $$Change: 651448 $";

  /** The wrapper of an error dispatch */
  public static class ErrorFilterRequestWrapper extends HttpServletRequestWrapper {
    public ErrorFilterRequestWrapper(HttpServletRequest pRequest) {
      super(pRequest);
    }
  }

  public void init(FilterConfig pConfig) {
  }

  public void doFilter(ServletRequest pRequest, ServletResponse pResponse, FilterChain pChain)
    throws IOException, ServletException
  {
    if (pRequest instanceof HttpServletRequest &&
        !(pRequest instanceof ErrorFilterRequestWrapper) &&
        pRequest.getAttribute("javax.servlet.error.status_code") != null)
      pRequest = new ErrorFilterRequestWrapper((HttpServletRequest) pRequest);
    pChain.doFilter(pRequest, pResponse);
  }

  public void destroy() {
  }
}
