package atg.servlet;

import javax.servlet.http.HttpServletResponse;

/**
 *
 * This interface extends the HTTP servlet response API to include methods to
 * add HTTP response headers.  The HTTP servlet specification, versions 2.2
 * and greater only offer methods to set headers, which means that one call
 * cancels another.  This interface offers methods to add response headers,
 * so that multiple values may be applied to the same header.
 *
 */
public interface AddHeaderHttpServletResponse extends HttpServletResponse
{
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/AddHeaderHttpServletResponse.java#2 $$Change: 651448 $";

  /**
   * This method adds an HTTP response header with a String value.
   *
   * @param pName The name of the header to add
   * @param pValue The value of the header, in String form.
   */
  public void addHeader (String pName, String pValue);

  /**
   * This method adds an HTTP response header with an int value.
   *
   * @param pName The name of the header to add
   * @param pValue The value of the header, in int form.
   */
  public void addIntHeader (String pName, int pValue);

  /**
   * This method adds an HTTP response header with a long value.
   *
   * @param pName The name of the header to add
   * @param pValue The value of the header, in long form.
   */
  public void addDateHeader (String pName, long pValue);

}
