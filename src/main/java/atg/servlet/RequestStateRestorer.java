package atg.servlet;

import javax.servlet.http.HttpServletRequest;

/**
 *
 * This interface is the contract to restore a state
 *
 */
public interface RequestStateRestorer
{
  //-------------------------------------

  /**
   * Class version string.
   **/
  String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/RequestStateRestorer.java#2 $$Change: 651448 $";

  //-------------------------------------
  
  /**
   * Restore a state on the given request 
   */
  void restoreState(HttpServletRequest pRequest);
}
