package atg.service.event;

/**
 * An action a ConfigurableActionHandler (or QueuedActionHandler) runs on
 * each event it handles.
 */
public interface ConfigurableAction
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/event/ConfigurableAction.java#2 $$Change: 651448 $";

  /** Does the action on the event */
  public void doAction(Object pEvent) throws EventException;
}
