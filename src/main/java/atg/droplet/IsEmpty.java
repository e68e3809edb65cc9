/*
 * Decides whether the "value" parameter is empty and renders the open parameter "true" or "false"
 * to match. The service method only fetches the value and hands the test to the static isEmpty,
 * which other code can call directly.
 */
package atg.droplet;

import java.io.IOException;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Iterator;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.ServletException;

import atg.nucleus.naming.ParameterName;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

/**
 * Renders "true" if the "value" parameter is empty (null, an empty
 * string, array, Collection, Map, Dictionary, Iterator or Enumeration),
 * otherwise "false".
 */
public class IsEmpty extends DynamoServlet
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/droplet/IsEmpty.java#1 $$Change: 651448 $";

  public static final ParameterName VALUE = ParameterName.getParameterName("value");
  public static final ParameterName TRUE = ParameterName.getParameterName("true");
  public static final ParameterName FALSE = ParameterName.getParameterName("false");

  public void service(DynamoHttpServletRequest pRequest,
                      DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    Object value = pRequest.getObjectParameter(VALUE);
    if (isLoggingDebug()) logDebug("value=" + value);
    // The isEmpty result picks the open parameter: new int[0] renders "true", while the string "0"
    // renders "false".
    pRequest.serviceLocalParameter(isEmpty(value) ? TRUE : FALSE, pRequest, pResponse);
  }

  /** Whether the value counts as empty */
  public static boolean isEmpty(Object pValue) {
    if (pValue == null) return true;
    // The string is not trimmed here, so " " counts as non-empty.
    if (pValue instanceof String) return ((String) pValue).length() == 0;
    // Reflection reads the length, so primitive arrays such as int[0] are covered along with
    // object arrays.
    if (pValue.getClass().isArray()) return java.lang.reflect.Array.getLength(pValue) == 0;
    if (pValue instanceof Collection) return ((Collection) pValue).isEmpty();
    if (pValue instanceof Map) return ((Map) pValue).isEmpty();
    if (pValue instanceof Dictionary) return ((Dictionary) pValue).isEmpty();
    // hasNext and hasMoreElements only peek, so the tested iterator or enumeration is not
    // advanced.
    if (pValue instanceof Iterator) return !((Iterator) pValue).hasNext();
    if (pValue instanceof Enumeration) return !((Enumeration) pValue).hasMoreElements();
    // Any other type, including the number 0 and Boolean false, counts as non-empty.
    return false;
  }
}
