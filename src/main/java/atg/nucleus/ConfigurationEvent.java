package atg.nucleus;

import java.util.EventObject;

/**
 * An event which describes the properties of a
 * particular Configuration that have been changed or
 * deleted.
 */
public class ConfigurationEvent
  extends EventObject
{
  /**
   * Fixed so serialized events stay readable while the serialized fields are unchanged.
   */
  static final long serialVersionUID = 1457992222505777414L;

  //-------------------------------------

  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ConfigurationEvent.java#2 $$Change: 651448 $";

  //-------------------------------------
  // IDs
  //-------------------------------------

  /** The configuration has been changed */
  public static final int UPDATED = 0;

  /** The configuration has been deleted */
  public static final int DELETED = 1;

  //-------------------------------------
  // Properties
  //-------------------------------------

  //---------------------------
  /**
   * What type of update occurred. 
   * @beaninfo
   *  attribute: visualUpdate true
   *        bound: true
   *    preferred: true
   *  description: The type of configuration change which occurred
   */
  private int mId;

  //---------------------------
  /**
   * The path within the originator which changed/deleted.
   * @beaninfo
   *  attribute: visualUpdate false
   *        bound: true
   *    preferred: true
   *  description: The path within the originator this event
   *               refers to
   */
  private String mPath;

  //---------------------------
  /*
   * A flag marking if the property change is originated
   * at deployment or not (inside of Nucleus only)
   * @beaninfo
   * attribute: visualUpdate false
   * bound: true
   * preferred: true
   * hidden: true
   * description: The change is result of deployment process
   */
  private boolean mFromDeployment;

  //-------------------------------------
  /**
   * Construct a new ConfigurationEvent.
   * @param pOriginator The configuration which generated this
   * event.
   * @param pId The type of configuration change.
   * @param pPath The path within the originator which changed
   * @param pFromDeployment true if the change results from deployment
   */
  public ConfigurationEvent(Object pOriginator, int pId, String pPath, 
    boolean pFromDeployment)
  {
    // The originator becomes the event source, returned by getSource().
    super(pOriginator);
    // The id is stored as given; nothing checks it against UPDATED or DELETED.
    mId = pId;
    mPath = pPath;
    // Only the four-argument constructor can set this flag to true.
    mFromDeployment = pFromDeployment;
  }

  //---------------------------
  /**
   * @see #ConfigurationEvent(Object, int, String, boolean)
   */

  public ConfigurationEvent(Object pOriginator, int pId, String pPath)
  {
    // Events made without the flag count as not coming from deployment.
    this(pOriginator, pId, pPath, false);
  }

  //-------------------------------------
  // Attributes
  //-------------------------------------

  //---------------------------
  /**
   * Get the type of configuration change.
   * @see #UPDATED
   * @see #DELETED
   */
  public int getId() { return mId; }

  //---------------------------
  /**
   * Get the path within the originator which changed.
   */
  public String getPath() { return mPath; }

  //---------------------------
  /**
   * Get whether the change is the result of deployment.
   * @nucleus.internal "internal only"
   */
  public boolean getFromDeployment() { return mFromDeployment; }

}
