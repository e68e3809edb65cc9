package atg.service.event;

import atg.nucleus.GenericService;

/**
 *  This is a utility base class that  you can
 *  expand upon to make your job easier.
 *
 *   @version $Id: //product/DAS/version/10.0.3/Java/atg/service/event/GenericHandler.java#2 $$Change: 651448 $
 */
public class GenericHandler extends GenericService implements EventChannelListener {

  //-------------------------------------
  // member variables
  //-------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/event/GenericHandler.java#2 $$Change: 651448 $";

  /**
   *  number of events received
   */
  protected long mEventCount = 0;

  /**
   * The EventHandlerRegistry must respect this flag.  True means to register
   * this EventHandler at startup, false means that some other client will
   * register it at runtime.
   */
  boolean mRegisterAtStartup = true;

  /**
   *  The channel(s) we pay attention to
   */
  protected String[] mChannels;

  //-------------------------------------
  // properties
  //-------------------------------------

  /**
   * Set the registerAtStartup property.
   */
  public void setRegisterAtStartup(boolean pRegisterAtStartup) {
    // refresh() reads the registerAtStartup entry from the properties file, not this field.
    // Setting it at runtime does not change what is registered there.
    mRegisterAtStartup = pRegisterAtStartup;
  }

  /**
   * Returns true if this EventHandler should be registered at startup.
   */
  public boolean isRegisterAtStartup() { return mRegisterAtStartup; }

  //-------------------------------------
  /**
   * This method fixes up the EventHandler interface mismatch.  The name of
   * this handler is used to uniquely identify this handler within the
   * EventHandlerRegistry.
   */
  public String getHandlerName() { return getName(); }

  //-------------------------------------
  /**
   *  setChannels
   */
  public void setChannels (String[] pValue) {
    // Stored as given. The registry subscribes once per entry, and null or empty means refresh()
    // registers nothing for this handler.
    mChannels = pValue;
  }

  /**
   *  getChannels
   */
  public String[] getChannels () {
    return mChannels;
  }

  //-------------------------------------
  /**
   *  How many events have happened for this event type
   */
  public long getEventCount () { return mEventCount; }

  //-------------------------------------
  // methods
  //-------------------------------------

  //-------------------------------------
  /**
   *  This method receives the specifed event, counts it and logs its
   *  class (and type for a GenericEvent) when debug logging is on.
   */
  public void sendEvent (Object pEvent) {
    // Counted before logging, so the count does not depend on the debug setting.
    mEventCount++;

    if (isLoggingDebug()) {
      if (pEvent instanceof GenericEvent)
        logDebug ("Event instanceof " + pEvent.getClass().getName() + " - " + ((GenericEvent)pEvent).getType());
      else
        logDebug ("Event instanceof " + pEvent.getClass().getName());
    }
  }

} // end of class
