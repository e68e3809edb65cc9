package atg.nucleus;

import java.util.EventObject;

/**
 *  Represents a notification about changes in component status - it is
 *  either activated or deactivated.  This class represents the event
 *  instance used by the <i>ComponentDeactivated</i> and <i>ComponentActivated</i> events
 *  of the ComponentEventListener.
 *
 */
public class ComponentEvent extends EventObject {
    /**
     * The fixed serial id keeps serialized events compatible. Because mComponent is transient,
     * only the id and path survive serialization.
     */
    static final long serialVersionUID = -7547737738779117435L;

    /**
     * Class version string.
     */
     public static String CLASS_VERSION =
     "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ComponentEvent.java#2 $$Change: 651448 $";

  /**
   *  Event id for the <i>ComponentActivated</i> event.
   */
  public final static int ACTIVATED   = 0;

  /**
   *  Event id for the <i>ComponentDeactivated</i> event.
   */
  public final static int DEACTIVATED = 1;


  /**
   * The event id.
   *
   * @serial
   */
  private int mId;

  /**
   * The component path.
   *
   * @serial
   */
  private String mPath;


  /**
   *   The component itself
   */
  private transient Object mComponent;

  /**
   * Creates a new ComponentEvent object.
   *
   * @param pOriginator The source of this event, usually the ComponentRegistry.
   * @param pComponent The component being activated or deactivated
   * @param id the id for the event, one of {ACTIVATED, DEACTIVATED}.
   * @param pPath The path of the component being activated/deactivated.
   */
  public ComponentEvent(Object pOriginator, Object pComponent, int id, String pPath) {
    // EventObject rejects a null source with IllegalArgumentException.
    super(pOriginator);
    mComponent = pComponent;
    // The id is stored unchecked, so callers must pass ACTIVATED or DEACTIVATED.
    mId = id;
    mPath = pPath;
  }

  /**
   *  Returns the event id for the event, one of ACTIVATED or
   *  DEACTIVATED.
   *  Valid return values are:
   *   <ul>
   *    <li>ComponentEvent.ACTIVATED
   *    <li>ComponentEvent.DEACTIVATED
   *   </ul>
   *
   * @return The id.
   */
  public int getId() {
    return mId;
  }

  /**
   *  Returns the absolute path of the component associated with this event.
   *
   * @return The path of the component associated with this event.
   */
  public String getPath() {
    return mPath;
  }

  /**
   *  Returns the component reported by this event
   *
   * @return The component
   */
  public Object getComponent() {
    // After deserialization this returns null, because the component is not serialized.
    return mComponent;
  }

}
