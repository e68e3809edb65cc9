package atg.nucleus;

import java.util.EventObject;

//-----------------------------------------------------------------------------------

/**
 * A ServiceEvent is sent to service listeners whenever a particular service
 * changes state.
 *
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ServiceEvent.java#2 $
 */
public class ServiceEvent extends EventObject
{
  /**
   * Fixed so that serialized events stay readable when the class changes; changing it breaks that
   * compatibility.
   */
  static final long serialVersionUID = -8248269931995858767L;

  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ServiceEvent.java#2 $$Change: 651448 $";

  //-----------------------------------------------------------------------------------
  // PROPERTIES:
  //-----------------------------------------------------------------------------------

  //-------------------------------------
  // property: Service

  Object mService;

  /**
   * The service reference which is invoking this service notification.
   **/

  public Object getService() { 
    return mService;
  }


  //-------------------------------------
  // property: Nucleus

  Nucleus mNucleus;

  /**
   * Returns the Nucleus in which this service is being used.
   * <p>
   * This may be NULL.
   **/

  public Nucleus getNucleus() {
    return mNucleus;
  }

  //-------------------------------------
  // property: ServiceConfiguration

  Configuration mServiceConfiguration;

  /**
   * Returns the configuration used to create this service.
   * <p>
   * This may be NULL.
   **/

  public Configuration getServiceConfiguration() {
    return mServiceConfiguration;
  }

  //-------------------------------------
  // constructor

  /**
   * A complete Constructor with all fields set.
   * @param pOriginator the thing that originates this event;
   * @param pService the service that changed state
   * @param pNucleus the nucleus in which the service is being used
   * @param pServiceConfiguration the configuration that was used to create the service.
   **/

  public ServiceEvent(Object pOriginator,
                      Object pService,
                      Nucleus pNucleus,
                      Configuration pServiceConfiguration) {
    // The originator becomes the EventObject source and must not be null. It is distinct from the
    // service: RequestScopeManager passes itself, and ServiceReloader passes the old instance.
    super(pOriginator);
    mService = pService;
    mNucleus = pNucleus;
    mServiceConfiguration = pServiceConfiguration;
  }
  
}   // end class
