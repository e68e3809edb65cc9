package atg.nucleus;

//-----------------------------------------------------------------------------------

/**
 *
 * This interface defines a service. Services can be components of {@link atg.nucleus.Nucleus Nucleus}.
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/nucleus/Service.java#2 $
 */
public interface Service extends ServiceListener
{
  /**
   * Class version string
   */
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/Service.java#2 $$Change: 651448 $";

  //-----------------------------------------------------------------------------------

  Nucleus getNucleus ();
  /**
   * Services are started and stopped through the startService and stopService methods inherited
   * from ServiceListener.
   */
  Configuration getServiceConfiguration ();

  
  // --------------------------------------------------------------------------
  /** Returns true if this service is running */

  public boolean isRunning();

  // --------------------------------------------------------------------------
}   // end interface
