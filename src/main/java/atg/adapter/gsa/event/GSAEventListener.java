package atg.adapter.gsa.event;

/**
 * Receives the GSA events (cache invalidations) the event server gets from other servers.
 */
public interface GSAEventListener
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/event/GSAEventListener.java#2 $$Change: 651448 $";

  /** handles an event received from another server */
  public void receiveEvent(GSAEvent pEvent);
}
