package atg.service.event;

import java.io.Serializable;

/**
 *
 * This is a bean class that contains an array of configurable actions and an
 * event object.  This object gets bundled up and sent when there is a queued
 * action.
 *
 *   @version $Id: //product/DAS/version/10.0.3/Java/atg/service/event/QueuedAction.java#2 $$Change: 651448 $
 */
public class QueuedAction implements Serializable {

  //-------------------------------------
  // member variables
  //-------------------------------------
  static final long serialVersionUID = 3476159017802960285L;
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/event/QueuedAction.java#2 $$Change: 651448 $";

  /**
   * QueuedActionHandler runs these in array order, each receiving mEvent.
   */
  ConfigurableAction[] mActions;

  /**
   * Passed unchanged to every action.
   */
  Object mEvent;

  //-------------------------------------
  // accessor methods
  //-------------------------------------
  public void setActions (ConfigurableAction[] pValue) {
    // Stored as given, so later changes to the array are seen here.
    mActions = pValue;
  }

  //-------------------------------------
  public ConfigurableAction[] getActions () {
    return mActions;
  }

  //-------------------------------------
  public void setEvent (Object pValue) {
    mEvent = pValue;
  }

  //-------------------------------------
  public Object getEvent () {
    return mEvent;
  }

} // end of class
