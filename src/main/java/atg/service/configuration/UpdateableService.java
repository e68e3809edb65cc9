package atg.service.configuration;

import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;

/**
 * Services implementing this interface have the ability of
 * being updated without standard Nucleus modul configuration
 * steps. They are supposed to handle modification steps for
 * their own Configuration during run-time.
 */
public interface UpdateableService
{

  //-------------------------------------
  /**
   * Class version string
   *
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/configuration/UpdateableService.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   *
   * Tells a component that it is supposed to
   * update itself.
   * Will not stop or start the service. Only
   * updates the Configuration.
   */
  public void updateService(ServiceEvent event)
    throws ServiceException;

}
