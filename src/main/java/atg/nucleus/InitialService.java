package atg.nucleus;

/**
 * This service starts all services listed in InitialServices.
 * @beaninfo
 *   description: This service starts all services listed in InitialServices
 *   attribute: isContainer true
 **/
public class InitialService extends GenericService
{
  /**
   * This constant is used for tracking revisions.
   * <br>The value is<code> $Id: //product/DAS/version/10.0.3/Java/atg/nucleus/InitialService.java#2 $$Change: 651448 $</code></br>
   */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/InitialService.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member variables
  //-------------------------------------
  Object[] mInitialServices;

  //-------------------------------------
  // properties
  //-------------------------------------

  // initialServices property

  /**
   * Get the value of the initialServices property.
   * This property is a list of services that this servlet starts when it is deployed.
   * @beaninfo
   *   description: a list of services that this servlet starts when it is deployed
   * @return the InitialServices
   */
  public Object[] getInitialServices() { return mInitialServices; }

  /**
   * Set the value of the initialServices property.
   * This property is a list of services that this servlet starts when it is deployed.
   * @beaninfo
   *   description: a list of services that this servlet starts when it is deployed
   * @param pInitialServices the InitialServices to set
   */
  public void setInitialServices(Object[] pInitialServices) { mInitialServices = pInitialServices; }
}
