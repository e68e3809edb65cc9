package atg.service.event;

import atg.nucleus.GenericContext;

import java.util.Vector;

/**
 *
 *  This class describes the details of a subscribed event type.
 *
 *   @version $Id: //product/DAS/version/10.0.3/Java/atg/service/event/EventTopic.java#2 $$Change: 651448 $
 */
public class EventTopic extends GenericContext implements EventChannelListener {

  //-------------------------------------
  // member variables
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/event/EventTopic.java#2 $$Change: 651448 $";

  /**
   *  list of handlers subscribed to this event type
   */
  Vector mHandlers = new Vector ();

  /**
   *  number of events received
   */
  long mEventCount = 0;

  /**
   *  our channel
   */
  public EventChannel mChannel;

  //-------------------------------------
  // properties
  //-------------------------------------

  /**
   * Map the EventTopic's name onto the EventChannelListener's "handlerName".
   */
  public String getHandlerName() {
    // The component name doubles as the handler name, which is the registry's key.
    return getName();
  }

  //-------------------------------------
  /**
   *  setChannel
   */
  public void setChannel (EventChannel pValue) {
    mChannel = pValue;
  }

  /**
   *  getChannel
   */
  public EventChannel getChannel () {
    return mChannel;
  }

  //-------------------------------------
  /**
   *  How many events have happened for this event type
   */
  public long getEventCount () { return mEventCount; }

  //-------------------------------------
  /**
   *  how many handlers are interested on this event type
   */
  public int getHandlerCount () { return mHandlers.size(); }

  //-------------------------------------
  /**
   *  Returns the handlers interested in updates for this event type
   */
  public EventChannelListener[] getHandlers () {
    // A copy, so later registrations do not change the returned array.
    EventChannelListener[] handlers = new EventChannelListener [mHandlers.size()];
    mHandlers.copyInto (handlers);
    return handlers;
  }

  //-------------------------------------
  // methods
  //-------------------------------------

  //-------------------------------------
  /**
   *  This method receives the specifed event (actually it's largely irrelevant
   *  which event it is), and then forwards it on to the subscribed handlers
   */
  public void sendEvent (Object pEvent) {
    // Counted before delivery, so events with no handlers, or with a failing handler, still count.
    mEventCount++;
    int i = 0;

    try {
      // Size is re-read on every pass. An exception from a handler, other than the one caught
      // below, propagates and skips the remaining handlers.
      for (; i < mHandlers.size(); i++)
        ((EventChannelListener) mHandlers.elementAt(i)).sendEvent (pEvent);
    } 
    catch (ArrayIndexOutOfBoundsException aioobe) {
      // handler array changed size while loop was still running.  
      // We get here only if handler(s) were added or removed while sending the event
      if (isLoggingDebug()) {
        logDebug ("handler array changed size while sending events to it", aioobe);
      }
    }
  }

  //-------------------------------------
  /**
   *  Adds the specified handler for this event type. If the passed handler
   *  is already registered this method will return without doing anything.
   */
  void registerHandler (EventChannelListener pHandler) {

    // contains() compares with equals(), so an equal handler is added only once.
    if (mHandlers.contains (pHandler))
      return;

    mHandlers.addElement (pHandler);
  }

  //-------------------------------------
  /**
   *  Unregisters the specified handler for this event type
   */
   void unregisterHandler (EventChannelListener pHandler) {
    mHandlers.removeElement (pHandler);
  }

} // end of class
