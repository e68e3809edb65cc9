package atg.servlet;

import javax.servlet.http.HttpServletRequest;

/**
 *
 * This interface is the contract to record a state
 *
 */
public interface RequestStateRecorder
{
  //-------------------------------------

  /**
   * Class version string.
   **/
  String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/RequestStateRecorder.java#2 $$Change: 651448 $";

  //-------------------------------------
  
  /**
   * Record the state for the given request.
   * The recorded state is an object than can be later
   * applied to a request for restoring the state
   */
  RequestStateRestorer recordState(HttpServletRequest pRequest);
}
