package atg.service.event;

import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 *
 * This handler is registered on a QueuedAction channel and runs the
 * actions of each queued action it receives.
 *
 *  @version $Id: //product/DAS/version/10.0.3/Java/atg/service/event/QueuedActionHandler.java#2 $$Change: 651448 $
 */
public class QueuedActionHandler extends GenericService 
  implements QueuedActionListener {
  //-------------------------------------
  // member variables
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/event/QueuedActionHandler.java#2 $$Change: 651448 $";

  /**
   *  This is just the name of our resources for localized messages.
   */
  static final String MY_RESOURCE_NAME = "atg.service.event.EventResources";

  /**
   *  This is the resource bundle for localized messages.
   */
  static ResourceBundle sResources = ResourceBundle.getBundle
    (MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  /**
   * our state
   */
  protected long mCount = 0;

  //-------------------------------------
  public long getHandledCount () {
    return mCount;
  }

  //-------------------------------------
  public void sendEvent (QueuedAction pEvent) {
    // Counted on receipt, so queued actions whose actions fail still count.
    mCount += 1;

    // run each action on the queued event
    ConfigurableAction[] actions = pEvent.getActions();
    Object               event = pEvent.getEvent();

    // Actions run in array order, all on the same event object. An EventException or any other
    // Throwable, Errors included, is logged, and the remaining actions still run.
    for (int i = 0; i < actions.length; i++) {
      try { 
        actions[i].doAction(event);
      } 
      catch (EventException ee) {
        if (isLoggingError()) {
           String msg = ResourceUtils.getMsgResource("actionFailed", MY_RESOURCE_NAME, sResources);

           logError (msg, ee);
        }
      }
      catch (Throwable t) {
        if (isLoggingError()) {
           String msg = ResourceUtils.getMsgResource("actionFailed", MY_RESOURCE_NAME, sResources);

           logError (msg, t);
        }
      }
    }
  }

} // end of class
