package atg.service.fluoroscope.listener;

import atg.service.fluoroscope.SensorEvent;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

/**
 * Keeps the sensor events of each request in an EventContext (a request
 * attribute), where the page markers and the admin details pages find
 * them. Events sensed outside a request go to a global context.
 */
public class CachingListener extends SensorListenerImpl {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/fluoroscope/listener/CachingListener.java#2 $$Change: 651448 $";

  int mMaxEventsPerContext = 1000;
  /** The most events kept per context (0: no limit) */
  public void setMaxEventsPerContext(int pMax) { mMaxEventsPerContext = pMax; }
  public int getMaxEventsPerContext() { return mMaxEventsPerContext; }

  EventContext mGlobalEventContext;

  /** The context of the events sensed outside a request */
  public synchronized EventContext getGlobalEventContext() {
    if (mGlobalEventContext == null)
      mGlobalEventContext = new EventContext("global", getMaxEventsPerContext());
    return mGlobalEventContext;
  }

  /**
   * The EventContext of the request, made on first use.
   */
  public EventContext getEventContextForRequest(SensorEvent pEvent, DynamoHttpServletRequest pRequest) {
    if (pRequest == null)
      return getGlobalEventContext();
    synchronized (pRequest) {
      EventContext context = (EventContext) pRequest.getAttribute(EventContext.ATTR_SESSION_EVENT_CONTEXT);
      if (context == null) {
        context = new EventContext(pRequest.getRequestURI(), getMaxEventsPerContext());
        pRequest.setAttribute(EventContext.ATTR_SESSION_EVENT_CONTEXT, context);
      }
      return context;
    }
  }

  /** Keeps events sensed outside a request; request events are kept by their markers */
  public void sensed(SensorEvent pEvent) {
    if (isCurrentlyEnabled() && ServletUtil.getCurrentRequest() == null)
      getGlobalEventContext().addSensorEvent(pEvent);
  }
}
