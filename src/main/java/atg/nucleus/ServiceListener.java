package atg.nucleus;

import java.util.EventListener;

/**
 *
 * This interface defines a listener for services. Services can be components
 * of {@link atg.nucleus.Nucleus Nucleus}.
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ServiceListener.java#2 $
 */

public interface ServiceListener extends EventListener {
  /**
   * Class version string
   */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ServiceListener.java#2 $$Change: 651448 $";

  /**
   * Methods called when the service is started and stopped.
   */

  void startService(ServiceEvent pServiceEvent) throws ServiceException;
  /**
   * Unlike startService, stopping receives no event.
   */
  void stopService() throws ServiceException;

}
