package atg.service.event;

import java.util.EventListener;

/**
 *  This is the anonymous event listener publically used on the queued action
 *  channels.
 *
 *   @version $Id: //product/DAS/version/10.0.3/Java/atg/service/event/QueuedActionListener.java#2 $$Change: 651448 $
 */
public interface QueuedActionListener extends EventListener {

  //-------------------------------------
  // member variables
  //-------------------------------------
  public static String CLASS_VERSION 
      = "$Id: //product/DAS/version/10.0.3/Java/atg/service/event/QueuedActionListener.java#2 $$Change: 651448 $";

  //-------------------------------------
  public abstract long getHandledCount();

  /**
   * Called once per queued action received. QueuedActionHandler counts each call, and
   * getHandledCount reports that count.
   */
  public abstract void sendEvent (QueuedAction pEvent);

} // end of class
