package atg.service.event;

import java.util.EventListener;

/**
 *
 * Interface that defines the listener objects that configurable
 * event objects perform actions on.<p>
 * Classes that are to be notified of events using the event service
 * must implement interface.
 *
 *
 *
 * <p/>
 * This interface provides the "standard" functionality required
 * for the various event service filters and distributors
 * to "talk" to each other.
 *
 *
 * @see EventTopic
*/
public interface EventChannelListener extends EventListener {
  //-------------------------------------
  /**
   * Class version string
   */

  String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/event/EventChannelListener.java#2 $$Change: 651448 $";


  /**
   * Indicates to the Listener a new event is to be dispatched.
   * The listener must accept and process any event broadcast
   * to the channels to which it is currently registered.
   *
   * @param pEvent Information about the occurance.
   */
  public void sendEvent(Object pEvent);

  /**
   * Used to name the handler in the error raised when it registers before the distributor is
   * running.
   */
  public String getHandlerName();
}
