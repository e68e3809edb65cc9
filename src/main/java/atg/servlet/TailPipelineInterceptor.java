package atg.servlet;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletResponse;

/**
 * Implementations receive the request, the response and the remaining filter chain, and answer
 * with a boolean. The method declares no checked exceptions.
 */
public interface TailPipelineInterceptor
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/TailPipelineInterceptor.java#2 $$Change: 651448 $";

  /**
   *
   * @param pRequest the request being served
   * @param pResponse the response being served
   * @param pFilterChain the remaining filter chain
   */
  public boolean interceptRequest(DynamoHttpServletRequest pRequest,
                                  HttpServletResponse pResponse,
                                  FilterChain pFilterChain);
}
