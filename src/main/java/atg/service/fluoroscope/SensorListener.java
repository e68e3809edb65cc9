package atg.service.fluoroscope;

import java.util.EventListener;

/**
  A listener for SensorEvents, managed by a SensorManager.
*/
public interface SensorListener
  extends EventListener
{
  /**
   * Implicitly public static final, like every interface field.
   */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/fluoroscope/SensorListener.java#2 $$Change: 651448 $";

  /**
   * Return the name of the listener.
   */
  public String getName();

  /**
   * Respond to an event raised by a Sensor.
   *
   * @param pEvent
   */
  public void sensed (SensorEvent pEvent);


  //-------------------------------------
  /**
   * Predicate to determine if this SensorListener is enabled.
   *
   * @return true if enabled; false
   * otherwise.
   */
  public boolean isEnabled ();

  /**
   * Setter for the manually set state of the enabled predicate.
   *
   * @param pEnabled
   */
  public void setEnabled (boolean pEnabled);


  //-----------------------------------------------
  /**
   *
   * Method reconcile :
   *
   * Reconcile the state of the SensorListener given any changes
   * to the SensorManager's set of listeners and sensors.
   *
   * @see Sensor#initialize
   */
  public void reconcile
        ();

  //-----------------------------------------------
  // Initialize the SensorListener with a SensorManager:
  //-------------------------------------
  /**
   * Register the SensorListener with a SensorManager.
   *
   * @param pSensorManager - the managing SensorManager.
   */
  public void initialize(SensorManager pSensorManager);

  // ------------------------------------------------
  /**
   * Return the SensorListeners that must be enabled in order for this
   * listener to be enabled as well.
   **/
  public SensorListener[] getRequiredSensorListeners();

}
