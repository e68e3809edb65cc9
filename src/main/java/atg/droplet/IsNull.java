/*
 * Renders the open parameter "true" when the "value" parameter is null and "false" otherwise.
 */
package atg.droplet;

import java.io.IOException;

import javax.servlet.ServletException;

import atg.nucleus.naming.ParameterName;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

/**
 * Renders "true" if the "value" parameter is null, otherwise "false".
 */
public class IsNull extends DynamoServlet
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/droplet/IsNull.java#1 $$Change: 651448 $";

  public static final ParameterName VALUE = ParameterName.getParameterName("value");
  public static final ParameterName TRUE = ParameterName.getParameterName("true");
  public static final ParameterName FALSE = ParameterName.getParameterName("false");

  public void service(DynamoHttpServletRequest pRequest,
                      DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    // The value is fetched as an object, so a parameter holding a non-string value is tested as it
    // is.
    Object value = pRequest.getObjectParameter(VALUE);
    // Only null counts: an empty string, an empty collection or zero all render "false", unlike
    // IsEmpty.
    pRequest.serviceLocalParameter(value == null ? TRUE : FALSE, pRequest, pResponse);
  }
}
