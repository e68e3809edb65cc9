package atg.servlet;

import java.util.Dictionary;

import javax.servlet.http.HttpServletRequest;

import atg.nucleus.logging.ApplicationLogging;

/**
 * Supplies the parameters of a request in place of the container's
 * parsing (for example for requests that carry their parameters in
 * another form), and is told when the request ends.
 */
public interface ParameterHandler
{
  /** The parameters of the request, name to String or String[] */
  public Dictionary getParameters(HttpServletRequest pRequest, String pPathInfo,
                                  ApplicationLogging pLog);

  /** Called when the request ends */
  public void endRequest(DynamoHttpServletRequest pRequest);
}
